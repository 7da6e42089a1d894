/*
 * Reacts to the end of an animation on the camera or take-photo screen, as chosen by actionType.
 * Type 0 and any value other than 1 only set the screen's cancelEnabled flag once the animation is
 * over; type 1 leaves the camera screen for the offers list.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.view.animation.Animation;

import animation.AnimationListenerBase;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class CameraAnimationListener extends AnimationListenerBase {
    public final int actionType;
    public final AGActionBarActivity activity;

    public CameraAnimationListener(AGActionBarActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (actionType) {
            case 0:
                ((HotelInfoCameraActivity) activity).cancelEnabled = true;
                break;
            case 1:
                HotelInfoCameraActivity cameraActivity = (HotelInfoCameraActivity) activity;
                // The camera is released before the next activity starts; FLAG_ACTIVITY_CLEAR_TOP
                // brings back an offers list already on the task stack and closes the activities
                // above it instead of stacking a new copy.
                cameraActivity.releaseCamera();
                cameraActivity.startActivity((new Intent(cameraActivity,
                        HotelInfoOffersListActivity.class)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            default:
                ((HotelInfoTakePhotoActivity) activity).cancelEnabled = true;
                break;
        }
    }
}
