/*
 * TimerTask that, on each run, posts a DispatchRunnable built from itself to the activity's UI
 * thread. Its public text and progress bar therefore stay reachable from that runnable.
 */
package com.cyrotia.audioguide.ui.activities;

import android.widget.ProgressBar;

import app.tasks2.DispatchRunnable;

import java.util.TimerTask;

public final class ProgressTimerTask extends TimerTask {
    public final AGActionBarActivity activity;
    public final String text;
    public final ProgressBar progressBar;

    public ProgressTimerTask(AGActionBarActivity activityRef, String title, ProgressBar p) {
        this.activity = activityRef;
        this.text = title;
        this.progressBar = p;
    }

    @Override
    public final void run() {
        // run() executes on the Timer's background thread, so any view work has to be posted to
        // the UI thread.
        this.activity.runOnUiThread(new DispatchRunnable(this, 10));
    }
}
