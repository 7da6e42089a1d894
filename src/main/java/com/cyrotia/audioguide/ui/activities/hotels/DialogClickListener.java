package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.tasks.TaskRunnable;

public final class DialogClickListener {

    public final HotelInfoHotelNotificationView2Activity notificationActivity;

    public final HotelInfoHotelNotificationView2Activity hostActivity;

    public DialogClickListener(HotelInfoHotelNotificationView2Activity notificationActivity, HotelInfoHotelNotificationView2Activity hostActivity) {
        this.notificationActivity = notificationActivity;
        this.hostActivity = hostActivity;
    }

    // Called from the page's JavaScript when a link is tapped
    @JavascriptInterface
    public void startSpinner() {
        // Offline, a link tap does nothing here and no UI work is posted.
        if (app.monitor.AppState.isNetworkAvailable()) {
            try {
                Activity activity = this.hostActivity;
                // WebView bridge calls do not run on the UI thread, so the task has to be posted
                // with runOnUiThread.
                activity.runOnUiThread(new TaskRunnable(this.notificationActivity, 24));
            } catch (Exception e) {
                crashlog.FileLogger.logErrorWithThrowable("HotelInfoHotelNotificationView2Activity", "Exception!!!", e);
            }
        }
    }
}
