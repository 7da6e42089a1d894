/*
 * Receives route data for the fast map. Loaded way points are stored on the activity and drawn.
 * Once graph data has loaded, a MultiTypeListener in mode 15 becomes the GraphHopper event
 * listener.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.graphhopper.GraphHoperDataLoadedListener;
import com.cyrotia.audioguide.data.graphhopper.GraphHopperHelper;

import app.haptics.MultiTypeListener;
import app.listeners.RouteDataCallback;

import java.util.ArrayList;

public final class RouteDataListener implements GraphHoperDataLoadedListener, RouteDataCallback {
    public final FastMapActivity activity;

    public RouteDataListener(final FastMapActivity activity) {
        this.activity = activity;
    }

    public void onRoutesLoaded(final ArrayList wayPoints) {
        final FastMapActivity activity = this.activity;

        final ArrayList<String> poiListStream = activity.getIntent().getStringArrayListExtra("poiList");
        final String poiIdStream = activity.getIntent().getStringExtra("poiId");

        // When routes were not requested and the activity was opened with a poiList or poiId
        // extra, the loaded routes are ignored and nothing is drawn.
        if (false == activity.routesRequested) {
            if (poiListStream != null || poiIdStream != null) {
                return;
            }
        }

        activity.routes = wayPoints;
        // The GPS-start toast appears only while GPS is not started, but the routes are drawn
        // either way.
        if (activity.gpsStarted == false) {
            AGActionBarActivity.showToast(activity.getString(R.string.gpsStart) + "...");
        }

        activity.drawLoadedRoutes();
    }

    @Override
    public void onDataLoaded() {
        final boolean rootView = FastMapActivity.running;

        final FastMapActivity activity = this.activity;
        GraphHopperHelper.getInstance().setGraphHopperEventListener(new MultiTypeListener(activity, 15));
    }
}
