package app.dispatch3.engine;

import android.location.Location;

import app.dispatch3.AdvancedRouteNavigator;
import app.guide.model.RouteInfo;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.DirectionsStep;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Waypoint;

import geo.shape.BoundedShape;

import java.util.List;

/**
 * Progress along the selected route: the route's waypoints and the index of the next one. Until
 * startEngine sets the start handler, location updates go to it through this engine.
 */
public final class PhaseEngine extends RouteEngine {

    public final AdvancedRouteNavigator advanced;
    public int next;

    public PhaseEngine(AdvancedRouteNavigator navigator) {
        super(navigator);
        this.advanced = navigator;
    }

    @Override
    public void onLocation(Location location) {
        advanced.startHandler.onLocation(location);
    }

    public LatLng[] waypoints() {
        Object route = AppData.getInstance().getSelectedRoute();
        if (route instanceof RouteInfo) {
            LatLng[] points = ((RouteInfo) route).getWaypointLocations();
            if (points != null) {
                return points;
            }
        }
        return new LatLng[0];
    }

    /**
     * The first directions step from waypoint index on, or null when the route has none.
     */
    public DirectionsStep stepAt(int index) {
        Object route = AppData.getInstance().getSelectedRoute();
        if (!(route instanceof RouteInfo) || ((RouteInfo) route).route == null) {
            return null;
        }
        List<Waypoint> list = ((RouteInfo) route).route.getWaypoints();
        if (list == null || index >= list.size()) {
            return null;
        }
        for (int i = index; i < list.size(); i++) {
            Waypoint waypoint = list.get(i);
            if (waypoint.getRouteStop() == null || waypoint.getRouteStop().getLeg() == null) {
                continue;
            }
            DirectionsStep[] steps = waypoint.getRouteStop().getLeg().getSteps();
            if (steps != null && steps.length > 0) {
                return steps[0];
            }
        }
        return null;
    }

    public static double distance(Location location, LatLng point) {
        return BoundedShape.distanceMeters(location.getLatitude(), location.getLongitude(), point.getLat(), point.getLng());
    }
}
