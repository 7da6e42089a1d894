/*
 * Reacts to a dialog choice for an AGActionBarActivity in one of two modes. Mode 0 maps the chosen
 * key to photo, video or audio capture. Any other mode loads QR data for a hotel partner screen,
 * first sending a device registration when no stored token or user id exists. The meaning of key
 * and extra depends on the mode.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelRequestTask;
import com.cyrotia.mtg.model.hotel.DeviceForm;

import app.monitor.AppState;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final AGActionBarActivity activity;
    /**
     * Mode 0 expects the activity to record audio into here; other modes expect a String that is
     * passed on together with key.
     */
    public final Object extra;
    public final String key;
    public final int mode;

    public DialogChoiceListener(AGActionBarActivity activity, String key, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                // Keys other than photo, video and audio are ignored.
                if ("photo".equals(this.key)) {
                    this.activity.capturePhoto();
                    return;
                } else if ("video".equals(this.key)) {
                    this.activity.captureVideo();
                    return;
                } else if ("audio".equals(this.key)) {
                    this.activity.showAudioRecorder((AGActionBarActivity) this.extra);
                    return;
                } else {
                    return;
                }
            default:
                boolean isEmpty = HotelInfoPreferences.getToken().isEmpty();
                // Both token and user id must be present to load directly; if either is empty the
                // registration request goes first, and otherwise loadQrData runs at once with
                // extra cast to String.
                if (isEmpty || HotelInfoPreferences.getUserId().isEmpty()) {
                    // Every non-zero mode requires the activity to be a
                    // HotelInfoParentForLoadPartnerActivity, or this cast throws.
                    HotelInfoParentForLoadPartnerActivity hotelInfoParentForLoadPartnerActivity = (HotelInfoParentForLoadPartnerActivity) this.activity;
                    String deviceId = AppState.getDeviceId();
                    // Without a device id no registration can be sent, so a load error toast is
                    // shown and nothing loads.
                    if (deviceId == null) {
                        AGActionBarActivity.showToast(hotelInfoParentForLoadPartnerActivity.getString(R.string.rss_load_error));
                        return;
                    }
                    DeviceForm deviceForm = new DeviceForm(deviceId);
                    // Key and extra travel joined by a pipe next to the device form; for example,
                    // key "h1" and extra "42" give "h1|42".
                    hotelInfoParentForLoadPartnerActivity.executeTask(new HotelRequestTask(7), new Object[]{deviceForm, this.key + "|" + this.extra}, "R_A");
                    return;
                }
                ((HotelInfoParentForLoadPartnerActivity) this.activity).loadQrData(this.key, (String) this.extra);
                return;
        }
    }
}
