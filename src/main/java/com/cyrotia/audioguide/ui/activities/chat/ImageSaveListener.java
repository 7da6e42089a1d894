/*
 * Glide request listener that stores a downloaded bitmap as a chat image entry and then winds down
 * its worker thread. On success it saves the bitmap under imageName, builds an IMAGE entry, shows
 * it on the UI thread and, when online, uploads it, then deletes the file at filePath. Load
 * failure and both save outcomes post HideViewToastRunnable to the UI thread and call quitSafely
 * on the HandlerThread.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import crashlog.FileLogger;
import android.graphics.Bitmap;
import android.os.HandlerThread;

import app.dispatch.TaskRunnable;
import app.monitor.AppState;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;

/**
 * Listener for image save operations.
 */
public final class ImageSaveListener implements RequestListener {
    public final CustomHolderMessagesActivity activity;
    public final String imageName;
    public final String filePath;
    public final HandlerThread thread;

    public ImageSaveListener(CustomHolderMessagesActivity activity, HandlerThread thread, String imageName, String filePath) {
        this.activity = activity;
        this.thread = thread;
        this.imageName = imageName;
        this.filePath = filePath;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        FileLogger.error("CustomHolderMessagesActivity", "Exception!!!", e);
        activity.runOnUiThread(new HideViewToastRunnable(this, 0));
        thread.quitSafely();
        // Returning false lets Glide continue its own failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) resource;
        try {
            try {
                // Any exception from saving, building the entry or uploading lands in the catch
                // below, which discards the image and skips deleting filePath.
                CustomHolderMessagesActivity.saveBitmap(activity, bitmap, imageName);
                ChatEntry chatEntry = activity.buildMediaEntry(imageName, 0, "IMAGE", ".jpg");
                // The entry is shown only when ChatMessagesActivity.loadCounter is zero; the
                // upload does not depend on that check.
                if (ChatMessagesActivity.loadCounter.get() == 0) {
                    activity.runOnUiThread(new TaskRunnable(24, this, chatEntry));
                }
                if (AppState.isNetworkAvailable()) {
                    ArrayList<ChatEntry> chatEntries = new ArrayList<>();
                    chatEntries.add(chatEntry);
                    activity.uploadEntries(chatEntries);
                }
            } catch (Exception _e) {
                activity.runOnUiThread(new HideViewToastRunnable(this, 2));
                FileLogger.error("CustomHolderMessagesActivity", "Exception!!!", _e);
                CustomHolderMessagesActivity.discardImage(activity, imageName);
                // The picture file is kept when saving failed.
                return false;
            }
            // Reached only after a successful save; the result of delete is ignored.
            try {
                File pictureFile = new File(filePath);
                pictureFile.delete();
            } catch (Exception ignored) {
            }
        } finally {
            // The finally block also runs after the catch returns, so a failed save posts kind 2
            // and then kind 1.
            activity.runOnUiThread(new HideViewToastRunnable(this, 1));
            thread.quitSafely();
        }
        return false;
    }
}
