package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelRequestTask;
import com.cyrotia.mtg.model.hotel.DeviceForm;

import app.monitor.AppState;

/**
 * Mode 0 serves the media choice dialog, with key naming the medium. Any other mode serves the
 * hotel QR flow, where activity must be a HotelInfoParentForLoadPartnerActivity.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final AGActionBarActivity activity;
    public final Object extra;
    public final String key;
    public final int mode;

    public DialogChoiceListener(AGActionBarActivity aGActionBarActivity, String str, Object obj, int i) {
        this.mode = i;
        this.activity = aGActionBarActivity;
        this.key = str;
        this.extra = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Keys other than photo, video and audio close the dialog with no action.
                if ("photo".equals(this.key)) {
                    LazySodiumAndroid lazySodiumAndroid = AGActionBarActivity.sodium;
                    this.activity.capturePhoto();
                    return;
                } else if ("video".equals(this.key)) {
                    LazySodiumAndroid lazySodiumAndroid2 = AGActionBarActivity.sodium;
                    this.activity.captureVideo();
                    return;
                } else if ("audio".equals(this.key)) {
                    LazySodiumAndroid lazySodiumAndroid3 = AGActionBarActivity.sodium;
                    // For "audio", extra must be an AGActionBarActivity.
                    this.activity.showAudioRecorder((AGActionBarActivity) this.extra);
                    return;
                } else {
                    return;
                }
            default:
                // getToken and getUserId must not return null, since isEmpty is called on their
                // results.
                boolean isEmpty = HotelInfoPreferences.getToken().isEmpty();
                Object obj = this.extra;
                AGActionBarActivity aGActionBarActivity = this.activity;
                // Without both a token and a user id, the device is registered first. key and
                // extra are sent joined by "|": key "abc" with extra "42" gives "abc|42", and a
                // null extra becomes the text "null".
                if (isEmpty || HotelInfoPreferences.getUserId().isEmpty()) {
                    HotelInfoParentForLoadPartnerActivity hotelInfoParentForLoadPartnerActivity = (HotelInfoParentForLoadPartnerActivity) aGActionBarActivity;
                    String deviceId = AppState.getDeviceId();
                    // With no device id, no request is made and the user only sees a toast.
                    if (deviceId == null) {
                        AGActionBarActivity.showToast(hotelInfoParentForLoadPartnerActivity.getString(2131887310));
                        return;
                    }
                    DeviceForm deviceForm = new DeviceForm(deviceId);
                    hotelInfoParentForLoadPartnerActivity.executeTask(new HotelRequestTask(7), new Object[]{deviceForm, this.key + "|" + obj}, "R_A");
                    return;
                }
                ((HotelInfoParentForLoadPartnerActivity) aGActionBarActivity).loadQrData(this.key, (String) obj);
                return;
        }
    }
}
