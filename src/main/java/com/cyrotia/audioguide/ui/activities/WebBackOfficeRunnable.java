package com.cyrotia.audioguide.ui.activities;

/**
 * Hands a string value over to {@link WebActivityBackOffice2}.
 */
public final class WebBackOfficeRunnable implements Runnable {
    
    public final WebActivityBackOffice2 activity;
    public final String v;
    public final int mode;
    
    public WebBackOfficeRunnable(WebActivityBackOffice2 activity, String v, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.v = v;
    }
    
    @Override
    public final void run() {
        // Every mode takes the same path: v goes to handleMessage unchanged, so the mode value
        // does not change what this runnable does.
        switch(mode) {
            case 0: {
                int defaultValue = WebActivityBackOffice2.initialState;
                activity.onPartnersLoaded(v);
                break;
            }
            default: {
                int defaultValue = WebActivityBackOffice2.initialState;
                activity.onPartnersLoaded(v);
                break;
            }
        }
    }
}
