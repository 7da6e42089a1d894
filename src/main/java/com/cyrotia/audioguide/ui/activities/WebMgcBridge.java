/*
 * Exposes startMgc to JavaScript in a WebView and moves the work onto the activity's UI thread.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import crashlog.FileLogger;
import app.tasks.TaskRunnable;

public final class WebMgcBridge {
    public final Activity activity;

    public WebMgcBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void startMgc() {
        try {
            // Methods marked JavascriptInterface are called on a background thread, so the task is
            // posted with runOnUiThread; a failure to post is logged and not passed back to the
            // page.
            this.activity.runOnUiThread(new TaskRunnable(this, 18));
        } catch (Exception e) {
            int i = GotoMgcKotlinActivity.DEFAULT_VALUE;
            FileLogger.logErrorWithThrowable("GotoMgcKotlinActivity", "Exception!!!", e);
        }
    }
}
