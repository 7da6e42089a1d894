/*
 * Handles taps on the map screen's controls, with the behaviour fixed by the action code given at
 * construction: 0 resets rotation, 1 centres on the user, 2 zooms in and any other value zooms
 * out.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.mtg.model.mobile.LatLng;

import app.monitor.AppState;

public final class MapControlsClickListener implements View.OnClickListener {

    public final int action;
    public final MapActivity activity;

    public MapControlsClickListener(MapActivity activity, int id) {
        this.action = id;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only the rotation reset plays no click animation.
        switch (action) {
            case 0:
                activity.mapView.setMapRotation(0.0f);
                break;

            case 1:
                v.startAnimation(AGActionBarActivity.clickAnimation);

                // The live position is tried first and then the last known location; with neither,
                // a toast reports missing location data and the map stays put.
                LatLng myPos = AppState.instance.getPosition();

                if (null == myPos) {
                    myPos = AppState.instance.getLastLocation();
                }

                if (null == myPos) {
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_loc_data));
                } else {
                    ((VtmMapViewAdapter) activity.mapView).centerMapOn(myPos);
                }
                break;

            case 2:
                v.startAnimation(AGActionBarActivity.clickAnimation);
                ((VtmMapViewAdapter) activity.mapView).zoomIn();
                activity.mapView.getZoomLevel();
                break;

            default:
                v.startAnimation(AGActionBarActivity.clickAnimation);
                ((VtmMapViewAdapter) activity.mapView).zoomOut();
                activity.mapView.getZoomLevel();
                break;
        }
    }
}
