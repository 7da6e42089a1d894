/*
 * Performs one action on a dialog button click, selected by mode, with target and payload cast to
 * whatever that mode expects: a language change, a store page, a restart at the hotel start page
 * with a link, a chat room, a GPS position for chat, or a QR response. A target or payload of the
 * wrong type for the mode throws ClassCastException at click time. The which argument is never
 * read, so every button of the dialog takes the same path.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.ui.activities.chat.ChatCommonParentActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.chat.MapActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoParentForLoadPartnerActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadMultiCityActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.text.DecimalFormat;

import app.audio.CommentCallback;
import util.StringUtils;
import app.haptics.MultiTypeListener;
import app.monitor.AppState;
import app.prefs.PreferenceStore;
import app.util.AppUtils2;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    
    /**
     * 0 language change, 1 store page, 2 restart with link, 3 chat room, 4 GPS to chat, 5 QR
     * response through a MultiTypeListener, and any other value QR response on the target
     * directly.
     */
    public final int mode;
    /**
     * Untyped so that one class serves every mode; each branch casts target and payload to its own
     * types.
     */
    public final Object target;
    public final Object payload;
    
    public DialogClickListener3(
            int mode,
            Object target,
            Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(mode) {
            case 0: {
                final AGActionBarActivity activity = (AGActionBarActivity)this.target;
                final String newLang = (String)this.payload;
    
                // Offline, the dialog is dismissed with a toast. Online, it is not dismissed here,
                // and the load activity receives the new language and the stored city id.
                if (AppState.isNetworkAvailable()) {
                    final Intent i = new Intent(activity, HotelInfoStartPageLoadMultiCityActivity.class);
                    i.putExtra("newLang", newLang);
                    i.putExtra("cityId", PreferenceStore.instance.getCityId());
                    activity.startActivity(i);
                }
                else {
                    AGActionBarActivity.showToast(activity.getResources().getString(R.string.no_network_toast));
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                final LinkNavigationActivity activity = (LinkNavigationActivity)this.target;
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                Uri uri = Uri.parse("market://details?id=com.google.android.apps.translate");
                // Used only for the resolve check; the launched intent is built again from
                // whichever URI was chosen and is started from payload, which must be an Activity.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                // fall back to the web store when no market app is installed
                if (intent.resolveActivity(pm) == null) {
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.translate");
                }
                ((Activity)payload).startActivity(new Intent("android.intent.action.VIEW", uri));
                return;
            }
            case 2: {
                final LinkNavigationActivity activity = (LinkNavigationActivity)this.target;
                // The splash flag is set before the start page launches with the parsed link URI;
                // finishAffinity then closes this activity and those below it in the task that
                // share its affinity.
                AppData.getInstance().setSplashForMainPage(true);
                final Intent intent = new Intent(activity, HotelInfoStartPageActivity.class);
                intent.setData(AppUtils2.parseUri((String)this.payload));
                activity.startActivity(intent);
                activity.finishAffinity();
                return;
            }
            case 3: {
                final ChatCommonParentActivity activity = (ChatCommonParentActivity)this.target;
                // The intent's context is the activity's currentActivity, while startActivity is
                // called on the activity itself; payload is the room id.
                final Intent intent = new Intent(activity.currentActivity, CustomHolderMessagesActivity.class);
                intent.putExtra("roomId", (String)this.payload);
                activity.startActivity(intent);
                return;
            }
            case 4: {
                final CommentCallback callback = (CommentCallback)this.target;
                final LatLng location = (LatLng)this.payload;

                // Example: lat 48.8566011 and lng 2.3522219 first give "GPS:48.8566011,2.3522219",
                // and after rounding "GPS:48.8566,2.35222".
                final double lat = location.getLat();
                final double lng = location.getLng();
                StringBuilder sb = new StringBuilder();
                sb.append("GPS:");
                sb = sb.append(lat);
                sb = sb.append(",");
                sb = sb.append(lng);
                String gpsText = sb.toString();
                // shorten the coordinates to five decimals, keeping the raw values on failure
                try {
                    // DecimalFormat follows the default locale, which may write a comma as the
                    // decimal separator; it is swapped for a dot so Double.valueOf can parse the
                    // value.
                    final DecimalFormat df = new DecimalFormat("#.#####");
                    gpsText = "GPS:" + Double.valueOf(df.format(lat).replace(",", ".")) + "," + Double.valueOf(df.format(lng).replace(",", "."));
                }
                catch (Exception exc) {

                }
                {
                    final PreferenceStore pref = PreferenceStore.instance;
                    // The stored value is built from the GPS text, "@@" and the current time in
                    // milliseconds. The callback's owner must be a MapActivity, and it is closed
                    // through onBackPressed.
                    pref.setGpsToChat(StringUtils.builder(gpsText, "@@").append(System.currentTimeMillis()).toString());
                    ((MapActivity)callback.owner).onBackPressed();
                    return;
                }
            }
            // The two QR modes differ only in how the activity is reached: mode 5 unwraps it from
            // a MultiTypeListener's target, while the default casts target directly. Both apply
            // payload as a QRResponseDataHolder.
            case 5: {
                ((HotelInfoParentForLoadPartnerActivity) ((MultiTypeListener) this.target).target).applyQrResponse((QRResponseDataHolder)payload);
                return;
            }
            default: {
                ((HotelInfoStartPageLoadPartnerActivity)target).applyQrResponse((QRResponseDataHolder)payload);
                return;
            }
        }
    }
}
