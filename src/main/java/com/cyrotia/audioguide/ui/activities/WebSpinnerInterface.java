/*
 * Exposes startSpinner to JavaScript running in a WebView. When the network is available, it posts
 * a TaskRunnable for the web activity onto the UI thread, because JavaScript interface methods are
 * not called on the UI thread.
 */
package com.cyrotia.audioguide.ui.activities;

import android.webkit.JavascriptInterface;
import app.monitor.AppState;
import app.tasks.TaskRunnable;
import crashlog.FileLogger;

public final class WebSpinnerInterface {
    public final WebActivityForHtmlCustomNode activity;
    public final WebActivityForHtmlCustomNode webActivity;

    public WebSpinnerInterface(WebActivityForHtmlCustomNode webActivity, WebActivityForHtmlCustomNode activity) {
        this.webActivity = webActivity;
        this.activity = activity;
    }

    @JavascriptInterface
    public void startSpinner() {
        if (AppState.isNetworkAvailable()) {
            try {
                this.activity.runOnUiThread(new TaskRunnable(this.webActivity, 22));
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("WebActivityForCustomNode", "Exception!!!", e);
            }
        }
    }
}
