/*
 * Handles the answer to the question of whether the user is inside the hotel. Id 0 sets gpsState
 * to inside by user answer, and any other id sets it to outside. Both clear dialogShown, reset the
 * stored time count to 0, and call loadNewInfo only after the new state is set.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import app.prefs.PreferenceStore;

public final class LocationAnswerClickListener implements DialogInterface.OnClickListener {

    public final int id;
    public final HotelInfoServicesActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.id) {
            case 0:
                HotelInfoServicesActivity hotelInfoServices = this.activity;
                hotelInfoServices.dialogShown = false;
                HotelInfoServicesActivity.gpsState = HotelInfoServicesActivity.GpsState.INSIDE_BY_USER_ANSWER;
                PreferenceStore.instance.setTimeCount(0);
                hotelInfoServices.loadNewInfo();
                return;
            default:
                HotelInfoServicesActivity hotelInfoServices2 = this.activity;
                hotelInfoServices2.dialogShown = false;
                HotelInfoServicesActivity.gpsState = HotelInfoServicesActivity.GpsState.OUTSIDE_BY_USER_ANSWER;
                // Only the outside answer records the prompt time, in milliseconds since the
                // epoch.
                HotelInfoServicesActivity.lastGpsPromptTime = System.currentTimeMillis();
                PreferenceStore.instance.setTimeCount(0);
                hotelInfoServices2.loadNewInfo();
                return;
        }
    }

    public LocationAnswerClickListener(HotelInfoServicesActivity hotelInfoServices, int i) {
        this.id = i;
        this.activity = hotelInfoServices;
    }
}
