/*
 * Runs one of three jobs chosen by mode: 1 closes a menu popup, 0 asks the service for a journal
 * page and opens it, and any other value waits until the network looks stable. doInBackground does
 * the waiting or the request off the UI thread, and onPostExecute then acts on the result on the
 * UI thread, posting a ResultEvent on EventBus for every mode except 0. payload is read only in
 * onPostExecute, and the type it must have depends on the mode.
 */
package com.cyrotia.utils.hotels;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.PopupWindow;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.ui.activities.WebActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;

import app.ui.dialog.DialogManagerHolder;
import app.task.EventBus;
import app.task.ResultEvent;
import app.monitor.AppState;
import app.hotels.listeners.MenuPopup;
import util.StringUtils;
import app.util.AppUtils2;

import java.util.HashMap;
import java.util.Map;

public final class MultiModeAsyncTask extends AsyncTask {

    public Object payload;
    public final int mode;

    /**
     * Leaves payload null, so a caller must set it before the task finishes: to a
     * HotelInfoPOIGridActivity for mode 0, which opens the page or shows the error, and to a
     * String for the waiting mode.
     */
    public MultiModeAsyncTask(final int mode) {
        this.mode = mode;
    }

    /**
     * Always uses mode 1, with the popup that onPostExecute dismisses.
     */
    public MultiModeAsyncTask(final MenuPopup payload) {
        this.mode = 1;
        this.payload = payload;
    }

    @Override
    public Object doInBackground(final Object[] args) {
        switch (mode) {
            case 1:
                final MenuPopup[] popups = (MenuPopup[]) args;
                // This mode does no background work. The popup is closed in onPostExecute, on the
                // UI thread where window changes must run.
                return "Executed TaskClosePopup";
            case 0:
                // The first argument is the id to look up. The request body also carries the
                // stored user id, and the stored token is set on the helper before sending.
                final String id = ((String[]) args)[0];
                final Map<String, String> reqEntity = new HashMap<>();
                reqEntity.put("id", id);
                reqEntity.put("userId", HotelInfoPreferences.getUserId());
                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                return HttpRequestHelper.sendPostRequest("https://service.example/rest/admin/getgojournal", reqEntity);
            default:
                final String[] params = (String[]) args;
                int cKey = 0;
                // This loop ends through the return below, or when an interrupt cuts the current
                // sleep short, so cancelling with interruption stops the loop.
                while (true) {
                    try {
                        Thread.sleep(2000L);
                    } catch (final InterruptedException ex) {
                        // Restores the interrupt flag that the catch cleared, and returning null
                        // ends the task.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                    // poll every two seconds until the network has been available on enough checks
                    if (AppState.isNetworkAvailable()) {
                        // The counter rises on each check that finds the network and falls, never
                        // below zero, on each that does not. Checks of up, down, up, up give 1, 0,
                        // 1, 2, so the task ends after about eight seconds.
                        if (++cKey >= 2) {
                            return "Executed TaskWaitForNetwork";
                        }
                    } else {
                        if (cKey > 0) {
                            cKey--;
                        }
                    }
                }
        }
    }

    @Override
    public void onPostExecute(final Object result) {
        switch (mode) {
            case 1:
                final String strRes = (String) result;
                final MenuPopup cp = (MenuPopup) payload;

                if (cp != null) {
                    final PopupWindow window = cp.window;
                    if (window != null) {
                        window.dismiss();
                    }
                }
                EventBus.bus.post(new ResultEvent(strRes));
                break;
            case 0:
                final ResponseData resData = (ResponseData) result;
                if (resData.getCode() == 200) {
                    // The page opens only when the body field rez reads "1". Any other value shows
                    // the error dialog, and a code other than 200 does nothing at all.
                    final boolean resAnswer = resData.getBody().get("rez").toString().equals("1");
                    final Context activity = (HotelInfoPOIGridActivity) payload;
                    if (resAnswer) {
                        // The key from the same body is appended to the page path, so key abc
                        // gives a URL ending in gopage/abc.
                        final String url = "https://service.example/rest/auth/gopage/" + resData.getBody().get("key");
                        final Intent intent;
                        // The URL goes to WebActivity under the extra key_url when AppData says to
                        // use the embedded browser, and otherwise to whatever app handles
                        // ACTION_VIEW for it.
                        if (AppData.useEmbededBrowser(url)) {
                            intent = new Intent(activity, WebActivity.class);
                            intent.putExtra("key_url", url);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, AppUtils2.parseUri(url));
                        }
                        activity.startActivity(intent);
                    } else {
                        final Dialog errorDialog = DialogManagerHolder.instance.createOneButtonDialog(activity,
                                activity.getString(R.string.error_title),
                                activity.getString(R.string.error_go_journal),
                                activity.getString(R.string.action_ok),
                                new DialogButtonListener(0));
                        // The user must press OK to close the error, because touching outside the
                        // dialog does not cancel it.
                        errorDialog.setCanceledOnTouchOutside(false);
                        errorDialog.show();
                    }
                }
                break;
            default:
                final String text = (String) result;
                // The posted text is built from the result, a "-" and the payload, which must be a
                // String in this mode.
                EventBus.bus.post(new ResultEvent(StringUtils.builder(text, "-").append((String) payload).toString()));
        }
    }
}
