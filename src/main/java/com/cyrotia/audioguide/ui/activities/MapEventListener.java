/*
 * Forwards map update events to the owning RouteMapFragment and its RouteActivity. Scale changes
 * report the new zoom level. Move and rotate events switch tracking mode to NONE. Rotate events
 * also store the bearing in AppData.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.TrackingMode;

import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.map.Map;

public final class MapEventListener implements Map.UpdateListener {
    public final RouteMapFragment owner;

    public MapEventListener(RouteMapFragment routeMapFragment) {
        this.owner = routeMapFragment;
    }

    @Override
    public final void onMapEvent(Event event, MapPosition mapPosition) {
        if (event.equals(Map.SCALE_EVENT)) {
            this.owner.onZoomChanged(mapPosition.getZoomLevel());
        } else if (event.equals(Map.MOVE_EVENT)) {
            RouteActivity routeActivity = this.owner.activity;
            // The owner's activity field can be null, and then the tracking mode is left
            // unchanged.
            if (routeActivity != null) {
                routeActivity.updateTrackingMode(TrackingMode.NONE);
            }
        } else if (event.equals(Map.ROTATE_EVENT)) {
            AppData.getInstance().setSavedBearing(mapPosition.getBearing());
            RouteActivity routeActivity = this.owner.activity;
            if (routeActivity != null) {
                routeActivity.updateTrackingMode(TrackingMode.NONE);
            }
        }
    }
}
