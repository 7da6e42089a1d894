/*
 * Leaves the QR scan screen when an animation finishes, in a way picked by the mode given at
 * construction. Mode 0 clears the screen stack and opens the hotel-and-city entry screen with
 * three boolean extras set to true. Every other mode either opens the visitors screen or hands
 * RESULT_OK back to the caller, and then finishes.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import animation.AnimationListenerBase;

public final class AnimationEndListener2 extends AnimationListenerBase {
    public final int mode;
    public final HotelInfoQRScanActivity activity;

    public AnimationEndListener2(HotelInfoQRScanActivity theActivity, int theMode) {

        super();
        this.mode = theMode;
        this.activity = theActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        HotelInfoQRScanActivity a;
        int m;
        a = activity;
        m = mode;
        switch(m) {
            case 0:
                Intent i;
                Bundle bundle;
                i = new Intent(a, HotelInfoHotelAndCityEnterActivity.class);
                bundle = new Bundle();
                bundle.putBoolean("startGetFullCouchJson", true);
                bundle.putBoolean("hotelContentAutoStart", true);
                bundle.putBoolean("setLastIdToNull", true);
                i.putExtras(bundle);
                // finishAffinity runs before startActivity so that the entry screen starts with
                // none of this task's earlier screens of the same affinity left below it.
                a.finishAffinity();
                a.startActivity(i);
                a.finish();
                break;
            case 1:
            default:
                // getCallingActivity is null when this screen was not started for a result, so no
                // caller is waiting for RESULT_OK.
                if(a.getCallingActivity() == null) {
                    a.openMyVisitors();
                    a.finish();
                } else {
                    a.setResult(Activity.RESULT_OK, new Intent());
                    a.finish();
                }
                break;
        }
    }
}
