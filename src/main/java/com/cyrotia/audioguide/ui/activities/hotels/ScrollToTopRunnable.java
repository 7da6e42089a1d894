/*
 * Scrolls the activity's scrollView to its top with fullScroll(FOCUS_UP) when run; every action
 * value takes the same path, so action does not change the result.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class ScrollToTopRunnable implements Runnable {
    public final int action;
    public final HotelInfoInformationActivity activity;

    public ScrollToTopRunnable(HotelInfoInformationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                activity.scrollView.fullScroll(View.FOCUS_UP);
                break;
            }
            default: {
                activity.scrollView.fullScroll(View.FOCUS_UP);
                break;
            }
        }
    }
}
