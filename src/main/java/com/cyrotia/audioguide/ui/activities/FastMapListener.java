/*
 * Receives progress and zoom callbacks for a FastMapActivity, keeping a reference to it, and does
 * nothing when the zoom level changes.
 */
package com.cyrotia.audioguide.ui.activities;

public final class FastMapListener implements app.listeners.ProgressListener, app.listeners.ZoomChangeListener {
    
    public final FastMapActivity activity;
    
    public FastMapListener(FastMapActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onZoomChanged(final float zoomLevel) {
        // zoom changes need no handling here
    }
}
