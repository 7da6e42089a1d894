/*
 * Defers an action to the host activity's UI thread. postAction picks a task code from mode, wraps
 * this dispatcher and that code in a DispatchRunnable, and posts it.
 */
package com.cyrotia.audioguide.ui.activities;

import app.tasks2.DispatchRunnable;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoBeaconItemsGridActivity;

/**
 * Posts a DispatchRunnable to the UI thread. Mode 0 uses task code 9 and any other mode code 21.
 */
public final class MainThreadDispatcher {
    public final AGActionBarActivity activity;
    public final int mode;

    public MainThreadDispatcher(AGActionBarActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void postAction() {
        switch (this.mode) {
            case 0:
                this.activity.runOnUiThread(new DispatchRunnable(this, 9));
                return;
            // Any non-zero mode casts the activity to HotelInfoBeaconItemsGridActivity, so such a
            // dispatcher must be built with that activity or the cast throws ClassCastException.
            default:
                ((HotelInfoBeaconItemsGridActivity) this.activity).runOnUiThread(new DispatchRunnable(this, 21));
                return;
        }
    }
}
