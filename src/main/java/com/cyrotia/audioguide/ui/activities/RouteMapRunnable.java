/*
 * Runs one of two route-screen tasks, chosen by mode. Mode 0 checks whether the current location
 * lies inside the bounding box of the destination's first map area. It stores the result in the
 * activity's outOfBounds flag, matches the map hint's visibility to it and reposts the activity's
 * hintRunnable after 5000 ms. Any other mode copies the map rotation onto the compass view.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.mtg.model.mobile.BoundingBox;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.MapArea;
import app.monitor.AppState;

import java.util.List;

public final class RouteMapRunnable implements Runnable {
    public final RouteActivity activity;
    public final int mode;

    public RouteMapRunnable(RouteActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.mode == 0) {
            RouteActivity routeActivity = this.activity;
            if (routeActivity.mapHint != null) {
                // Starts as out of bounds, and only a known position inside the box clears the
                // flag, so disabled location, no fix or no map area all count as outside.
                this.activity.outOfBounds = true;
                if (AppState.instance.isLocationEnabled()) {
                    LatLng position = AppState.instance.getPosition();
                    if (position == null) {
                        position = AppState.instance.getPosition();
                    }
                    if (position != null) {
                        List<MapArea> maps = AppData.getInstance().getDestination().getMaps();
                        if (!(maps == null || maps.size() <= 0 || maps.get(0) == null)) {
                            BoundingBox box = maps.get(0).getBoundingBox();
                            // Bounds are inclusive: a position exactly on an edge, for example a
                            // longitude equal to east, counts as inside.
                            if (!(position.getLng() > box.getEast() || position.getLng() < box.getWest() || position.getLat() > box.getNorth() || position.getLat() < box.getSouth())) {
                                this.activity.outOfBounds = false;
                            }
                        }
                    }
                }
                // Visibility is changed only when the bounds result disagrees with what is shown.
                if (this.activity.outOfBounds && routeActivity.mapHint.getVisibility() == View.VISIBLE) {
                    // Being outside hides the hint; being inside shows it again, whether it was
                    // GONE or INVISIBLE.
                    this.activity.mapHint.setVisibility(View.GONE);
                } else if (!this.activity.outOfBounds && (routeActivity.mapHint.getVisibility() == View.GONE || this.activity.mapHint.getVisibility() == View.INVISIBLE)) {
                    this.activity.mapHint.setVisibility(View.VISIBLE);
                }
            }
            // The repost happens even when mapHint is null, which keeps the 5000 ms hintRunnable
            // cycle going.
            this.activity.handler.postDelayed(this.activity.hintRunnable, 5000);
        } else {
            this.activity.compassView.setRotation(this.activity.mapFragment.mapView.getMapRotation());
        }
    }
}
