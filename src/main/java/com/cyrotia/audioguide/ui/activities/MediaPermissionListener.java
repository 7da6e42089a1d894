/*
 * Permission callback that does different work by mode. Mode 0 starts capture for a media type
 * keyword once permissions resolve. Any other mode opens the download-space dialog on the
 * hotel-and-city entry screen after a grant. The callback field plays a different role in each
 * case: in mode 0 it is the activity handed to the audio recorder, and in other modes it is the
 * view handed to the dialog together with mediaType. The casts throw if the caller pairs the wrong
 * objects with a mode.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.KeyEvent;
import android.view.View;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;
import location2.LocationTracker;

public final class MediaPermissionListener extends PermissionRequestListener {
    public final KeyEvent.Callback callback;
    public final AGActionBarActivity activity;
    public final String mediaType;
    public final int mode;

    public MediaPermissionListener(AGActionBarActivity activity, String mediaType, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.mediaType = mediaType;
        this.callback = callback;
    }

    @Override
    public final void onPermissionsDenied() {
        switch (this.mode) {
            case 0:
                // Only photo, video and audio start anything. Any other value, including null,
                // falls through without action, because the literal is on the left of equals.
                String mediaType = this.mediaType;
                if ("photo".equals(mediaType)) {
                    this.activity.capturePhoto();
                    return;
                } else if ("video".equals(mediaType)) {
                    this.activity.captureVideo();
                    return;
                } else if ("audio".equals(mediaType)) {
                    this.activity.showAudioRecorder((AGActionBarActivity) this.callback);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onPermissionsGranted() {
        switch (this.mode) {
            case 0:
                // Location updates restart with a 60000 ms (one minute) interval before capture
                // begins on a grant.
                LocationTracker.instance.restartLocationUpdates(60000L);
                if ("photo".equals(this.mediaType)) {
                    this.activity.capturePhoto();
                    return;
                } else if ("video".equals(this.mediaType)) {
                    this.activity.captureVideo();
                    return;
                } else if ("audio".equals(this.mediaType)) {
                    this.activity.showAudioRecorder((AGActionBarActivity) this.callback);
                    return;
                } else {
                    return;
                }
            default:
                if (HotelInfoHotelAndCityEnterActivity.cityEntryEnabled) {
                    ((HotelInfoHotelAndCityEnterActivity) this.activity).showDownloadSpaceDialog((View) this.callback, this.mediaType);
                    return;
                } else {
                    ((HotelInfoHotelAndCityEnterActivity) this.activity).showDownloadSpaceDialog((View) this.callback, this.mediaType);
                    return;
                }
        }
    }
}
