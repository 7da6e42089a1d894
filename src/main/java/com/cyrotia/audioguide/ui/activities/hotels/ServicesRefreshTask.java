/*
 * Sets readiness flags on the services activity once it runs: modes 0 and 1 both set onCreateDone,
 * and any other mode sets poiListenersReady.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

public final class ServicesRefreshTask implements Runnable {

    public final int mode;

    public final HotelInfoServicesActivity activity;

    public ServicesRefreshTask(HotelInfoServicesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.activity.onCreateDone = true;
                return;
            case 1:
                this.activity.onCreateDone = true;
                return;
            default:
                // Only this flag changes here; onCreateDone is left as it was.
                this.activity.poiListenersReady = true;
                return;
        }
    }
}
