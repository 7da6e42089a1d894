/*
 * Runs the actions behind dialog buttons, plus one call coming from a web page's script, choosing
 * the action by the integer kind fixed at construction. For kind 0 it normalises the city's entry
 * in the "citiesViewMode" preference map and marks the city's lite load as not completed. It then
 * starts the city download on a new background HandlerThread and resets the offline and progress
 * views of the city screen. Kinds 1 and default wrap text and the holder's hotelId in a QRData,
 * set skip-asking in AppData and ask the partner activity to request it. Kind 2 stores a yes
 * answer and then calls loadQrData.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;
import com.cyrotia.audioguide.json.JsonRequestHelper;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.haptics.MultiTypeListener;
import app.prefs.PreferenceStore;
import app.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Dialog button handler. kind chooses the action and the types expected in target, text and extra:
 * 0 starts loading a city; 1 and default request QR data with skip-asking set; 2 records a yes
 * answer and loads partner data. Built with a notice screen instead, it is that page's JavaScript
 * bridge (startSpinner).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; the bridge constructor always stores -1 here, so onClick on
     * such an instance takes the default branch.
     */
    public final int kind;
    public final Object target;
    public final String text;
    public final Object extra;

    /**
     * Handed to the TaskRunnable built in startSpinner with code 24; null when built with the
     * four-argument constructor.
     */
    public final HotelInfoHotelNotificationView2Activity notificationActivity;

    /**
     * Supplies runOnUiThread for startSpinner, because JavaScript interface methods run on a
     * WebView background thread rather than the UI thread.
     */
    public final HotelInfoHotelNotificationView2Activity hostActivity;

    /**
     * Dialog form: the caller must pass target, text and extra of the types its kind casts to, or
     * onClick throws ClassCastException.
     */
    public DialogClickListener(Object target, String text, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.extra = extra;
        this.notificationActivity = null;
        this.hostActivity = null;
    }

    /** The JavaScript bridge of a CUSTOM notice page. */
    public DialogClickListener(HotelInfoHotelNotificationView2Activity notificationActivity, HotelInfoHotelNotificationView2Activity hostActivity) {
        this.kind = -1;
        this.target = null;
        this.text = null;
        this.extra = null;
        this.notificationActivity = notificationActivity;
        this.hostActivity = hostActivity;
    }

    // Called from the page's JavaScript when a link is tapped
    @JavascriptInterface
    public void startSpinner() {
        // With no network the tap does nothing, so no spinner starts for a link that cannot load.
        if (app.monitor.AppState.isNetworkAvailable()) {
            try {
                Activity activity = this.hostActivity;
                activity.runOnUiThread(new TaskRunnable(this.notificationActivity, 24));
            } catch (Exception e) {
                // Any exception, including a null hostActivity, is logged here and not passed back
                // to the page's script.
                crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
            }
        }
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0: {
                HotelInfoHotelAndCityEnterActivity activity = (HotelInfoHotelAndCityEnterActivity) this.target;
                String cityId = this.text;
                View view = (View) this.extra;
                // Map of city id to view mode stored as strings; it is written back below even
                // when nothing changed.
                HashMap map = PreferenceStore.instance.getStringMap("citiesViewMode");
                // reset a missing or non-numeric view mode to the default
                if (map.get(cityId) != null) {
                    try {
                        String mode = (String) map.get(cityId);
                        Objects.requireNonNull(mode);
                        // The parsed number is discarded; the call only validates, e.g. "abc" or
                        // null throws and is reset to "0", while "100" is kept.
                        Integer.parseInt(mode);
                    } catch (Exception e) {
                        map.put(cityId, "0");
                    }
                } else {
                    map.put(cityId, "0");
                }
                PreferenceStore.instance.putJsonMap(map, "citiesViewMode");
                // Cleared before the download is posted, so the lite load counts as unfinished
                // until the download code marks it otherwise.
                JsonRequestHelper.isLoadLiteCompleted.put(cityId, Boolean.FALSE);
                // The task loads the city's light document in the current language.
                Runnable task = () -> JsonRequestHelper.downloadCityBasesAndFiles(cityId, PreferenceStore.instance.getCurrentLanguage());
                String threadName = HotelInfoHotelAndCityEnterActivity.newThreadName();
                // A fresh thread is created for each click; the name comes from the enter
                // activity's generator.
                HandlerThread thread = new HandlerThread(threadName);
                thread.start();
                Looper looper = thread.getLooper();
                new Handler(looper).post(task);
                // Already-posted messages still run before the looper stops, so the download task
                // executes and the thread then ends on its own.
                thread.quitSafely();
                if (view != null) {
                    // Searches the siblings of the clicked view, matching each one by whether its
                    // toString() text contains the given id name.
                    ArrayList collectViews = AGActionBarActivity.collectViews((View) view.getParent());
                    int size = collectViews.size();
                    int index = 0;
                    while (index < size) {
                        Object item = collectViews.get(index);
                        index++;
                        View child = (View) item;
                        if (child instanceof TextView && child.toString().contains("cityOfflineText")) {
                            ((TextView) child).setText(activity.getString(R.string.dest_no));
                            // A matched TextView skips the ImageView test for the same child.
                            continue;
                        }
                        if (child instanceof ImageView && child.toString().contains("cityOfflineImg")) {
                            ((ImageView) child).setImageResource(R.drawable.city_offline);
                        }
                    }
                }
                if (activity.progressText != null) {
                    // The format gets "0" and a literal "%" is appended afterwards, so the label
                    // restarts at zero percent for the new download.
                    String percent = String.format(activity.getString(R.string.percent_format), "0").concat("%");
                    activity.progressText.setText(percent);
                    activity.progressText.invalidate();
                    ImageView offlineImage = activity.offlineImage;
                    if (offlineImage != null) {
                        offlineImage.setImageResource(R.drawable.city_offline);
                    }
                }
                // Runs last so the refresh sees the reset labels and images.
                activity.refreshUi();
                return;
            }
            case 1: {
                MultiTypeListener listener = (MultiTypeListener) this.target;
                // extra must be a QRResponseDataHolder; only its hotelId is used, paired with text
                // as the QRData.
                String hotelId = ((QRResponseDataHolder) this.extra).hotelId;
                QRData qRData = new QRData(this.text, hotelId);
                AppData.getInstance().setSkipAskingAfterScan(true);
                ((HotelInfoParentForLoadPartnerActivity) listener.target).requestQrData(qRData);
                return;
            }
            case 2: {
                // For kind 2, target must be a HotelInfoPartnersHistoryActivity and extra a
                // String, passed as the second argument to loadQrData.
                HotelInfoParentForLoadPartnerActivity partnerActivity = (HotelInfoPartnersHistoryActivity) this.target;
                // The "Yes" answer is stored before loadQrData runs.
                AppData.getInstance().setAnswerYesOrNo("Yes");
                partnerActivity.loadQrData(this.text, (String) this.extra);
                return;
            }
            default: {
                // Same QR request as kind 1, but target is the start-page activity itself rather
                // than a listener wrapping it.
                HotelInfoParentForLoadPartnerActivity partnerActivity = (HotelInfoStartPageLoadPartnerActivity) this.target;
                String hotelId = ((QRResponseDataHolder) this.extra).hotelId;
                QRData qRData = new QRData(this.text, hotelId);
                AppData.getInstance().setSkipAskingAfterScan(true);
                partnerActivity.requestQrData(qRData);
                return;
            }
        }
    }
}
