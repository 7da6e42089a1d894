/*
 * Dialog button handler that asks the QR scan screen to request the camera permission. The button
 * that was pressed does not change what happens.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.ActivityPermissionListener;

public final class CameraPermissionListener implements DialogInterface.OnClickListener {
    public final HotelInfoQRScanActivity activity;

    public CameraPermissionListener(HotelInfoQRScanActivity theActivity) {
        super();
        this.activity = theActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String stringCamera = Manifest.permission.CAMERA;
        final String[] permissionsAll = {stringCamera};
        ActivityPermissionListener listener;
        
        // The listener receives this handler and the code 3. The activity decides whether a
        // request is actually needed.
        listener = new ActivityPermissionListener(this, 3);
        activity.requestPermissionsIfNeeded(permissionsAll,
                listener);
    }
}
