package com.cyrotia.audioguide.ui.activities;

/**
 * Hands a string value over to {@link WebActivityBackOffice2}.
 */
public final class WebBackOfficeRunnable implements Runnable {
    
    public final WebActivityBackOffice2 activity;
    public final String text;
    public final int mode;
    
    public WebBackOfficeRunnable(WebActivityBackOffice2 activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
    }
    
    @Override
    public final void run() {
        // Every mode takes the same path: text goes to onPartnersLoaded unchanged, so the mode value
        // does not change what this runnable does.
        switch(mode) {
            case 0: {
                int defaultValue = WebActivityBackOffice2.initialState;
                activity.onPartnersLoaded(text);
                break;
            }
            default: {
                int defaultValue = WebActivityBackOffice2.initialState;
                activity.onPartnersLoaded(text);
                break;
            }
        }
    }
}
