/*
 * Sets a FastMapActivity's tracking mode to NONE, taking the activity from a FastMapListener2
 * holder; both switch branches do the same thing, so the mode value does not change the result.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.data.map.TrackingMode;

public final class FastMapTrackingTask implements Runnable {

    /**
     * Only its activity field is read.
     */
    public final FastMapListener2 holder;
    public final int mode;

    public FastMapTrackingTask(FastMapListener2 holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FastMapActivity.setTrackingMode(holder.activity, TrackingMode.NONE);
                break;
            default:
                FastMapActivity.setTrackingMode(holder.activity, TrackingMode.NONE);
                break;
        }
    }
}
