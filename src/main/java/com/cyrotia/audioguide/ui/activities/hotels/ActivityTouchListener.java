package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.MotionEvent;
import android.view.View;

/**
 * Kinds 0 and 1 forward touches to the hotel or city gesture detector of
 * HotelInfoHotelAndCityEnterActivity. Kind 6: a touch on the start page's city strip is a manual
 * shift, which stops the scroll hint.
 */
public final class ActivityTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ActivityTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // target must have the type this kind expects, or the cast throws ClassCastException. Any
        // other kind marks the holder's activity as touched and never consumes the event.
        switch (this.kind) {
            case 0:
                return ((HotelInfoHotelAndCityEnterActivity) this.target).gestureDetector.onTouchEvent(motionEvent);
            case 1:
                return ((HotelInfoHotelAndCityEnterActivity) this.target).cityGestureDetector.onTouchEvent(motionEvent);
            case 6:
                ((HotelInfoStartPageActivity) this.target).scrollReady = false;
                return false;
            default:
                ((HotelInfoPoiViewHolder) this.target).activity.paused = true;
                return false;
        }
    }
}
