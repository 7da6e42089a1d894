package app.dispatch3.engine;

import android.location.Location;

import androidx.appcompat.widget.PoiListBuilder;

import app.dispatch3.RouteNavigator;
import app.dispatch3.RouteStatus;
import app.guide.model.LocationPoint;
import app.guide.model.PoiMapItem;
import app.layout.SpanSizeProvider;

import com.cyrotia.mtg.model.mobile.LatLng;

import core.NavigationBuffer;

import events.ListEvent;
import events.LocationUpdateListener;

import geo.shape.BoundedShape;
import geo.shape.Shape;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Free walk: on each position it finds the pois within the navigator's threshold, keeps them in
 * the navigator's buffer nearest first and dispatches them in a ListEvent. A poi is in range
 * when the position lies in one of its areas, or, with no areas, within the route state's
 * radius. A notification is due for a poi in range that was not announced before; it counts as
 * announced once the event was dispatched.
 */
public class RouteEngine implements SpanSizeProvider {

    public final RouteNavigator navigator;
    public Location location;
    final HashSet<String> due = new HashSet<String>();

    public RouteEngine(RouteNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onLocation(Location location) {
        this.location = location;
        navigator.controller.dispatch(new LocationUpdateListener(location));
        ArrayList<PoiMapItem> nearby = navigator.state.findNearby(location, navigator.thresholdMeters);
        if (nearby == null) {
            nearby = new ArrayList<PoiMapItem>();
        }
        nearby.sort((a, b) -> Double.compare(distanceTo(a), distanceTo(b)));
        NavigationBuffer buffer = navigator.buffer;
        synchronized (buffer) {
            due.clear();
            for (PoiMapItem item : nearby) {
                if (!buffer.tags.contains(item.poi.getId()) && isInRange(item)) {
                    due.add(item.poi.getId());
                }
            }
            buffer.items.clear();
            buffer.items.addAll(nearby);
        }
        navigator.controller.dispatch(new ListEvent(nearby, this, new PoiListBuilder(buffer, buffer.items)));
        synchronized (buffer) {
            buffer.tags.addAll(due);
        }
    }

    @Override
    public RouteStatus getState() {
        return navigator.controller.status;
    }

    public final double distanceTo(PoiMapItem item) {
        return BoundedShape.distanceMeters(location.getLatitude(), location.getLongitude(), item.getY(), item.getX());
    }

    public final boolean isInRange(PoiMapItem item) {
        if (location == null) {
            return false;
        }
        if (item.areas == null || item.areas.isEmpty()) {
            return distanceTo(item) <= navigator.state.marked;
        }
        LocationPoint here = new LocationPoint(new LatLng(location.getLatitude(), location.getLongitude()));
        for (Object area : item.areas) {
            if (((Shape) area).contains(here)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while a notification is due for the poi: it came into range and was not announced.
     */
    public final boolean isNotified(PoiMapItem item) {
        return due.contains(item.poi.getId());
    }
}
