/*
 * Scrolls a horizontal scroll view by a quarter of the screen width on each click: left when
 * direction is 0, right for any other value.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.widget.HorizontalScrollView;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class ScrollArrowClickListener implements View.OnClickListener {
    public final int direction;
    public final HorizontalScrollView scrollView;

    public ScrollArrowClickListener(HorizontalScrollView scrollView, int direction) {
        this.direction = direction;
        this.scrollView = scrollView;
    }

    @Override
    public final void onClick(View v) {
        switch (direction) {
            case 0: {
                int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;
                // Example: a 1080 px wide screen gives -270 px, a quarter screen to the left;
                // integer division drops any remainder.
                int scrollAmount = -1 * (screenWidth / 4);
                scrollView.smoothScrollBy(scrollAmount, 0);
                break;
            }
            default: {
                int screenWidth = AGActionBarActivity.displayMetrics.widthPixels;
                int scrollAmount = screenWidth / 4;
                scrollView.smoothScrollBy(scrollAmount, 0);
                break;
            }
        }
    }
}
