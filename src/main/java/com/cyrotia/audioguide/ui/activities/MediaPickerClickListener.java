/*
 * Handles a choice in a media dialog for one media type. Mode 0 requests permissions and continues
 * in a MediaPermissionListener in mode 0; any other mode starts a capture straight away.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;


public final class MediaPickerClickListener implements DialogInterface.OnClickListener {
    public final AGActionBarActivity hostActivity;
    public final String mediaType;
    public final AGActionBarActivity callerActivity;

    public final int mode;

    public MediaPickerClickListener(final AGActionBarActivity callerActivity, final String mediaType, final AGActionBarActivity hostActivity, final int mode) {
        this.mode = mode;
        this.hostActivity = callerActivity;
        this.mediaType = mediaType;
        this.callerActivity = hostActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The dialog's which index is ignored; only the mode set at construction picks the action.
        switch (mode) {
            case 0:
                onClickMediaBrowser();
                break;
            default:
                onClickCamera();
                break;
        }
    }

    public void onClickMediaBrowser() {
        AGActionBarActivity host = hostActivity;
        // The browser path waits on the permission request, and the permission listener receives
        // the media type and the other activity.
        host.requestPermissionsIfNeeded(
                AGActionBarActivity.locationPermissions,
                new MediaPermissionListener(host, mediaType, callerActivity, 0));
    }

    public void onClickCamera() {
        final String mediaType = this.mediaType;
        final AGActionBarActivity hostActivity = this.hostActivity;
        // Only "photo", "video" and "audio" start anything; for any other type the camera choice
        // does nothing. Audio opens the recorder and passes callerActivity to it.
        if ("photo".equals(mediaType)) {
            hostActivity.capturePhoto();

        } else if ("video".equals(mediaType)) {
            hostActivity.captureVideo();

        } else if ("audio".equals(mediaType)) {
            hostActivity.showAudioRecorder(callerActivity);
        }
    }
}
