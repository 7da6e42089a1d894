package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.provider.MediaStore;
import android.view.View;

import app.monitor.AppState;

import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentRunnable;

import crashlog.FileLogger;

import java.io.File;

/**
 * A background thread with two jobs, told apart by kind: 3 saves the photo of a journal comment
 * (named by its media title) to the device's pictures, then confirms it and hides the comment
 * controls; 4 runs the given job (an image load).
 */
public final class CommentHost extends Thread {

    public final int kind;
    public final Activity activity;
    public final String mediaTitle;
    public final View controls;
    public final Runnable job;
    public final Object request;

    public CommentHost(Activity activity, String mediaTitle, View controls, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.mediaTitle = mediaTitle;
        this.controls = controls;
        this.job = null;
        this.request = null;
    }

    public CommentHost(Runnable job, Object request, Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.job = job;
        this.request = request;
        this.mediaTitle = null;
        this.controls = null;
    }

    @Override
    public void run() {
        if (kind == 4) {
            job.run();
            return;
        }
        File photo = new File(AppState.getStoragePath() + File.separator + "comments", mediaTitle + "-tablet.jpg");
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), photo.getAbsolutePath(), mediaTitle, null);
            activity.runOnUiThread(new SlideShowCommentRunnable(this, 0));
        } catch (Exception e) {
            FileLogger.logErrorWithThrowable("CommentHost", "Exception!!!", e);
        }
        activity.runOnUiThread(new SlideShowCommentRunnable(this, 1));
    }
}
