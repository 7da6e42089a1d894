/*
 * Handles clicks on the map controls of a RouteMapFragment, choosing the action by the index given
 * at construction. Index 0 hides the preview card of the hosting HotelInfoRouteActivity, or, if
 * the card is already hidden, clears the selected point of interest. Index 1 zooms in and any
 * other index zooms out. Both zoom branches animate the tapped view and then report the new zoom
 * level back to the fragment through onZoomChanged.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.View;

import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoRouteActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;

public final class MapControlClickListener implements View.OnClickListener {
    public final int index;
    public final RouteMapFragment owner;

    public MapControlClickListener(RouteMapFragment owner, int index){
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view){
        switch (this.index) {
            case 0:
                // The cast assumes the fragment is hosted by a HotelInfoRouteActivity; any other
                // host throws ClassCastException.
                if (((HotelInfoRouteActivity) this.owner.getActivity()).previewCard.getVisibility() == View.VISIBLE) {
                    ((HotelInfoRouteActivity) this.owner.getActivity()).previewCard.setVisibility(View.GONE);
                } else {
                    // The marker is looked up while selectedPoiId still holds the old id, so
                    // clearing the id has to come after the refresh.
                    Marker markerToRefresh = (Marker) this.owner.markersByPoiId.get(this.owner.selectedPoiId);
                    this.owner.refreshMarker(markerToRefresh);
                    this.owner.selectedPoiId = null;
                }

                return;
            case 1:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                ((VtmMapViewAdapter) this.owner.mapView).zoomIn();
                this.owner.onZoomChanged(this.owner.mapView.getZoomLevel());
                break;
            default:
                view.startAnimation(AGActionBarActivity.clickAnimation);
                ((VtmMapViewAdapter) this.owner.mapView).zoomOut();
                this.owner.onZoomChanged(this.owner.mapView.getZoomLevel());
                break;
        }
    }
}
