/*
 * Permission callback for media capture. On a grant, mode 0 asks the stored activity for photo
 * capture and any other mode asks it for video capture, passing the second activity along. On a
 * denial, either mode shows the no-camera-permission toast.
 */
package com.cyrotia.audioguide.ui.activities;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;

public final class MediaCapturePermissionListener extends PermissionRequestListener {
    public final AGActionBarActivity activity;
    public final AGActionBarActivity otherActivity;
    public final int mode;

    public MediaCapturePermissionListener(AGActionBarActivity activity, AGActionBarActivity otherActivity, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.otherActivity = otherActivity;
    }

    /**
     * Both modes give the same result on denial, so the mode only matters once permission is
     * granted.
     */
    @Override
    public final void onPermissionsDenied() {
        switch (this.mode) {
            case 0:
                AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.noCameraPermission));
                break;
            default:
                AGActionBarActivity.showToast(this.activity.getResources().getString(R.string.noCameraPermission));
                break;
        }
    }

    @Override
    public final void onPermissionsGranted() {
        switch (this.mode) {
            case 0:
                this.activity.handleMediaCapture("photo", this.otherActivity);
                break;
            default:
                this.activity.handleMediaCapture("video", this.otherActivity);
                break;
        }
    }
}
