package app.dispatch3.engine;

import android.location.Location;

import app.dispatch3.AdvancedRouteNavigator;

import com.cyrotia.mtg.model.mobile.LatLng;

import events.ErrorEvent;

/**
 * Off the route: kind 0 reports leaving the route with an ErrorEvent; both kinds hand back to
 * the segment phase once the next waypoint is within the off-route distance again.
 */
public final class ActionHandler extends RouteEngine {

    public final AdvancedRouteNavigator advanced;
    public final int kind;
    public boolean left;

    public ActionHandler(AdvancedRouteNavigator navigator, int kind) {
        super(navigator);
        this.advanced = navigator;
        this.kind = kind;
    }

    @Override
    public void onLocation(Location location) {
        if (left) {
            left = false;
            if (kind == 0) {
                advanced.controller.dispatch(new ErrorEvent());
            }
        }
        PhaseEngine phase = advanced.phaseEngine;
        LatLng[] points = phase.waypoints();
        if (phase.next < points.length && PhaseEngine.distance(location, points[phase.next]) <= advanced.offRouteMeters) {
            advanced.engine = advanced.segmentHandler;
        }
        super.onLocation(location);
    }
}
