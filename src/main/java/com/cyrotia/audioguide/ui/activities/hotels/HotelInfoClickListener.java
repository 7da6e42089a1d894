/*
 * Handles two navigation clicks for HotelInfoInformationActivity: action 0 calls goHome with a
 * null view, and any other action goes through the back-pressed dispatcher as a Back press would.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

public final class HotelInfoClickListener implements View.OnClickListener {
    public final HotelInfoInformationActivity activity;
    public final int action;

    public HotelInfoClickListener(HotelInfoInformationActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(this.action) {
            case 0:
                this.activity.goHome(null);
                return;
            default:
                this.activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
