package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.ViewTreeObserver;

public final class InfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HotelInfoInformationActivity activity;

    public InfoLayoutListener(HotelInfoInformationActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on every layout pass of the tree. The scroll is posted so it happens after the current
     * layout, and is skipped while scrollView is null.
     */
    @Override
    public final void onGlobalLayout() {
        HotelInfoInformationActivity activity = this.activity;
        View scrollView = activity.scrollView;
        if (scrollView != null) {
            scrollView.post(new ScrollToTopRunnable(activity, 0));
        }
    }
}
