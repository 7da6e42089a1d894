package com.cyrotia.audioguide.data.graphhopper;

/**
 * Told when the offline routing graph of an area was loaded.
 */
public interface GraphHoperDataLoadedListener {

    void onDataLoaded();

    default void onDataLoadingFinished() {
    }
}
