/*
 * Receives route results: a path of points with distance and time, a failure, or finished data
 * loading.
 */
package com.cyrotia.audioguide.data.graphhopper;

import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.ArrayList;

public interface GraphHoperEventListener {
    void onPathCalculated(final ArrayList<LatLng> pathMap, double distanse, long time);
    void onPathCalculatedWithErrors();
    void onDataLoadingFinished();
}
