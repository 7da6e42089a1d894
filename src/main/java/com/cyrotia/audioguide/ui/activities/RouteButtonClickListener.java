/*
 * Handles two route-screen buttons for one POI, chosen by mode. Mode 0 hides the editor controls,
 * shows a timed wait dialog and installs a PositionSelectorImpl that holds this listener. Any
 * other mode removes the POI's map marker and its favourite entry, then hides the controls and
 * refreshes the route.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import app.guide.model.PoiMapItem;

public final class RouteButtonClickListener implements View.OnClickListener {
    public final RouteActivity activity;
    public final PoiMapItem poi;
    public final int mode;

    public RouteButtonClickListener(RouteActivity activity, PoiMapItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.poi = item;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode == 0) {
            RouteActivity routeActivity = this.activity;
            routeActivity.routeEditorPanel.hideControls();
            routeActivity.showTimedDialog(1000, routeActivity.getString(R.string.dest_please_wait_long));
            AppData.getInstance().setPositionSelector(new PositionSelectorImpl(3, this));
        } else {
            RouteActivity routeActivity2 = this.activity;
            RouteMapFragment mapFragment = routeActivity2.mapFragment;
            ((VtmMapViewAdapter) mapFragment.mapView).removeMarker((Marker) mapFragment.markersByPoiId.get(this.poi.poi.getId()));
            mapFragment.markersByPoiId.remove(this.poi.poi.getId());
            mapFragment.mapView.invalidate();
            FavoritesHelper.removeFavoritePoi(this.poi);
            routeActivity2.routeEditorPanel.hideControls();
            routeActivity2.routeEditorPanel.refreshRoute();
        }
    }
}
