/*
 * Click handler for the notification view screen: mode 0 calls onBackPressed when the activity's
 * closeReturnsBack is set and goHome otherwise, while every other mode always calls onBackPressed.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class LayoutReadyListener implements View.OnClickListener {

    public final int mode;

    public final HotelInfoHotelNotificationViewActivity activity;

    public LayoutReadyListener(HotelInfoHotelNotificationViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                HotelInfoHotelNotificationViewActivity activity = this.activity;
                if (activity.closeReturnsBack) {
                    activity.onBackPressed();
                } else {
                    // The null argument stands for the clicked view, so goHome must accept it
                    // without a view.
                    activity.goHome(null);
                }
                return;
            }
            default:
                this.activity.onBackPressed();
                return;
        }
    }
}
