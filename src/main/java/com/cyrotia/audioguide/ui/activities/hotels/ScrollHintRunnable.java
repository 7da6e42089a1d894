package com.cyrotia.audioguide.ui.activities.hotels;

import android.os.Handler;
import android.widget.HorizontalScrollView;

/**
 * The start page's scroll hint: while no one has touched or shifted the city strip and the
 * orientation is the one the hint started in, the strip is nudged a quarter of its width to the
 * right and, 700 ms later, back.
 */
public final class ScrollHintRunnable implements Runnable {
    public final HotelInfoStartPageActivity activity;
    public final HorizontalScrollView scrollView;
    public final Handler handler;
    public final int orientation;
    public boolean back;

    public ScrollHintRunnable(HotelInfoStartPageActivity activity, HorizontalScrollView scrollView, Handler handler, int orientation) {
        this.activity = activity;
        this.scrollView = scrollView;
        this.handler = handler;
        this.orientation = orientation;
    }

    @Override
    public void run() {
        if (scrollView == null || !activity.scrollReady || activity.isFinishing()
                || activity.getResources().getConfiguration().orientation != orientation) {
            return;
        }
        int shift = scrollView.getWidth() / 4;
        scrollView.smoothScrollBy(back ? -shift : shift, 0);
        if (!back) {
            back = true;
            handler.postDelayed(this, 700L);
        }
    }
}
