/*
 * Schedules the next step of a camera screen once an autofocus pass ends: the activity's handler
 * gets one of that activity's runnables to run 1000 ms later. The actionType picks which activity
 * class the stored activity is cast to, so it must match that class: 0 for the camera screen, 1
 * for the QR scan screen, any other value for the take-photo screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.hardware.Camera;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public final class AutoFocusRestartCallback implements android.hardware.Camera.AutoFocusCallback {
    public final int actionType;
    public final AGActionBarActivity activity;

    public AutoFocusRestartCallback(AGActionBarActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onAutoFocus(boolean flag, Camera camera) {
       // The success flag is not read, so the runnable is posted whether focusing succeeded or
       // failed; an actionType that does not match the activity throws ClassCastException here.
       switch (actionType) {
           default:
               ((HotelInfoTakePhotoActivity)this.activity).handler.postDelayed(((HotelInfoTakePhotoActivity)this.activity).actionListener, 0x3e8 /* 1000 */);
              break;

           case 0:
              ((HotelInfoCameraActivity)this.activity).handler.postDelayed(((HotelInfoCameraActivity)this.activity).uiRunnable, 0x3e8 /* 1000 */);
              break;

           case 1:
              ((HotelInfoQRScanActivity)this.activity).handler.postDelayed(((HotelInfoQRScanActivity)this.activity).pendingScanTask, 0x3e8 /* 1000 */);
              break;
       }
    }
}
