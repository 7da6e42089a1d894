/*
 * Handles clicks in HotelInfoHotelNotificationView2Activity. Id 0 goes back or goes home depending
 * on returnBackOnClose, and any other id always goes back through the back-press dispatcher.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class NotificationViewClickListener implements View.OnClickListener {

    public final int id;
    public final HotelInfoHotelNotificationView2Activity activity;

    public NotificationViewClickListener(HotelInfoHotelNotificationView2Activity hotelInfoHotelNotificationView2Activity, int i) {
        this.id = i;
        this.activity = hotelInfoHotelNotificationView2Activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.id) {

            case 0:
                HotelInfoHotelNotificationView2Activity hotelInfoHotelNotificationView2Activity = activity;
                // When returnBackOnClose is true the screen goes back; otherwise goHome is called
                // with a null argument.
                if (hotelInfoHotelNotificationView2Activity.returnBackOnClose) {
                    hotelInfoHotelNotificationView2Activity.getOnBackPressedDispatcher().onBackPressed();
                    return;
                } else {
                    hotelInfoHotelNotificationView2Activity.goHome(null);
                    return;
                }

            default:
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                return;
        }
    }
}
