package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.view.ViewTreeObserver;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int action;
    public final HotelInfoPOIBusinessActivity activity;

    // Action 0 waits until the body text is measured, then removes itself and posts a task
    // on the UI thread; any other action removes itself and scrolls the ScrollView to the top.
    public LayoutListener(HotelInfoPOIBusinessActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        switch(action){
            case 0:{
                // A layout pass can report height 0 before the text is measured; the listener
                // stays registered and may run several times until a positive height arrives.
                if(this.activity.bodyText.getMeasuredHeight() > 0){
                    // Removed before posting so that later layout passes do not post the task
                    // again.
                    this.activity.bodyText.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    ((Activity)this.activity.bodyText.getContext()).runOnUiThread( new HotelRunnableTask(this, 2) );
                }

                break;
            }
            default:{
                // Removed first so this runs once and the layout caused by scrolling does not call
                // it again.
                this.activity.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // scroll back to the top position
                this.activity.scrollView.smoothScrollTo(0, 0);
            }
        }
    }
}
