package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.ViewTreeObserver;

public final class InfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final HotelInfoInformationActivity activity;

    public InfoLayoutListener(HotelInfoInformationActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on layout passes of the tree until scrollView is set, then removes itself. The scroll is
     * posted so it happens after the current layout, and is skipped while scrollView is null.
     */
    @Override
    public final void onGlobalLayout() {
        HotelInfoInformationActivity activity = this.activity;
        View scrollView = activity.scrollView;
        if (scrollView != null) {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            scrollView.post(new ScrollToTopRunnable(activity, 0));
        }
    }
}
