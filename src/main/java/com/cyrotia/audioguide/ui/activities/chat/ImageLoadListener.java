/*
 * Handles Glide image-load results in three modes chosen by type. Types 0 and 1, from the first
 * constructor, serve a CustomHolderMessagesActivity loading on a HandlerThread. On success the
 * bitmap is copied, saved under key, turned into an IMAGE entry and uploaded when the network is
 * up; on failure it is logged. In both outcomes a UI runnable is posted and the thread is quit.
 * Type 2, from the second constructor, serves a JournalViewHolder: a failed load is retried as a
 * bitmap and a ready drawable is handed to the UI thread. Every callback returns false, so Glide
 * still goes on to its normal target handling.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;

import app.hotels.adapters.BitmapSaveListener;
import app.hotels.adapters.JournalViewHolder;
import app.hotels.adapters.PartnerHistoryAdapter;
import crashlog.FileLogger;
import app.dispatch.TaskRunnable;
import app.monitor.AppState;
import app.prefs.PreferenceStore;

import java.util.ArrayList;

public final class ImageLoadListener implements com.bumptech.glide.request.RequestListener {

    public final String key;
    public final Object activity;
    public final Object thread;
    public final int type;

    public ImageLoadListener(CustomHolderMessagesActivity activity, HandlerThread thread, String key, int type) {
        this.type = type;
        this.activity = activity;
        this.thread = thread;
        this.key = key;
    }

    /**
     * The second argument is stored as key, the model loaded again on retry, and the third is
     * stored in thread; type is always 2 here.
     */
    public ImageLoadListener(JournalViewHolder owner, String type, String key) {
        this.type = 2;
        this.activity = owner;
        this.key = type;
        this.thread = key;
    }

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        switch (type) {
            case 0: {
                FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                Runnable hideImageView = new HideViewRunnable(this, 1);
                ((CustomHolderMessagesActivity)this.activity).runOnUiThread(hideImageView);
                ((HandlerThread)this.thread).quitSafely();
                break;
            }
            case 1: {
                FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                Runnable hideProgress = new HideProgressRunnable(this, 0);
                ((CustomHolderMessagesActivity)this.activity).runOnUiThread(hideProgress);
                ((HandlerThread)this.thread).quitSafely();
                break;
            }
            default: {
                PartnerHistoryAdapter adapter = ((JournalViewHolder)this.activity).adapter;
                // The retry runs only while the adapter reports itself connected; otherwise the
                // failure is dropped.
                if (adapter.connected) {
                    com.bumptech.glide.Glide.with(adapter.activity).asBitmap().load(this.key).listener(new BitmapSaveListener(this)).submit();
                }
            }
        }
        // Returning false leaves the target's own failure handling in place.
        return false;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        switch (type) {
            case 0: {
                Bitmap originalBitmap = (Bitmap) resource;
                try {
                    // Copying with the same config and mutability gives saveBitmap a separate
                    // object from the one Glide handed in.
                    Bitmap bitmapCopy = originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable());
                    CustomHolderMessagesActivity.saveBitmap((CustomHolderMessagesActivity) this.activity, bitmapCopy, key);
                    ChatEntry imageEntry = ((CustomHolderMessagesActivity) this.activity).buildMediaEntry(this.key, 0, "IMAGE", ".jpg");
                    // The entry is posted to the UI as TaskRunnable 22 only while the shared load
                    // counter is zero.
                    if (ChatMessagesActivity.loadCounter.get() == 0) {
                        Runnable backupLoaded = new TaskRunnable(22, this, imageEntry);
                        ((CustomHolderMessagesActivity) this.activity).runOnUiThread(backupLoaded);
                    }
                    // Uploads only when the network is available; otherwise the entry stays saved
                    // locally.
                    if (AppState.isNetworkAvailable()) {
                        ArrayList<ChatEntry> images = new ArrayList<>();
                        images.add(imageEntry);
                        ((CustomHolderMessagesActivity) this.activity).uploadEntries(images);
                    }
                } catch (Exception e) {
                    // On any failure the error is posted as TaskRunnable 23, logged, and the saved
                    // image under key is discarded.
                    Runnable uiFunction = new TaskRunnable(23, this, e);
                    ((CustomHolderMessagesActivity) this.activity).runOnUiThread(uiFunction);
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                    CustomHolderMessagesActivity.discardImage((CustomHolderMessagesActivity) this.activity, this.key);
                } finally {
                    // Runs on success and on failure, so the loading view is always hidden and the
                    // HandlerThread always ends.
                    Runnable hideImageView = new HideViewRunnable(this, 0);
                    ((CustomHolderMessagesActivity) this.activity).runOnUiThread(hideImageView);
                    ((HandlerThread) this.thread).quitSafely();
                }
                break;
            }
            case 1: {
                Bitmap originalBitmap = (Bitmap) resource;
                try {
                    // Same steps as type 0, with TaskRunnable codes 25 and 26 and a
                    // HideProgressRunnable in place of HideViewRunnable.
                    Bitmap bitmapCopy = originalBitmap.copy(originalBitmap.getConfig(), originalBitmap.isMutable());
                    CustomHolderMessagesActivity.saveBitmap((CustomHolderMessagesActivity) this.activity, bitmapCopy, key);
                    ChatEntry imageEntry = ((CustomHolderMessagesActivity) this.activity).buildMediaEntry(this.key, 0, "IMAGE", ".jpg");
                    if (ChatMessagesActivity.loadCounter.get() == 0) {
                        Runnable backupLoaded = new TaskRunnable(25, this, imageEntry);
                        ((CustomHolderMessagesActivity) this.activity).runOnUiThread(backupLoaded);
                    }
                    if (AppState.isNetworkAvailable()) {
                        ArrayList<ChatEntry> images = new ArrayList<>();
                        images.add(imageEntry);
                        ((CustomHolderMessagesActivity) this.activity).uploadEntries(images);
                    }
                } catch (Exception e) {
                    Runnable uiFunction = new TaskRunnable(26, this, e);
                    ((CustomHolderMessagesActivity) this.activity).runOnUiThread(uiFunction);
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                    CustomHolderMessagesActivity.discardImage((CustomHolderMessagesActivity) this.activity, this.key);
                } finally {
                    Runnable hideProgress = new HideProgressRunnable(this, 1);
                    ((CustomHolderMessagesActivity) this.activity).runOnUiThread(hideProgress);
                    ((HandlerThread) this.thread).quitSafely();
                }
                break;
            }
            default: {
                // For type 2 the resource is cast to Drawable and passed as TaskRunnable 6 to the
                // adapter activity's UI thread; failures are only logged.
                Drawable imageBitmap = (Drawable) resource;
                try {
                    ((JournalViewHolder) this.activity).adapter.activity.runOnUiThread(new TaskRunnable(6, this, imageBitmap));
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("BeaconActivity", "Exception!!!", e);
                }
            }
        }
        return false;
    }
}
