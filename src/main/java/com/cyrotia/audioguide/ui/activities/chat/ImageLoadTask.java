/*
 * Runs on a HandlerThread, posts a UiStatusTask to the UI thread and then starts an asynchronous
 * Glide bitmap load of a Uri for the chat activity. The HandlerThread and its name travel on to an
 * ImageLoadListener, which receives the load result.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.net.Uri;
import android.os.HandlerThread;

public final class ImageLoadTask implements Runnable {
    public final int mode;

    public final CustomHolderMessagesActivity activity;
    public final Uri uri;
    public final HandlerThread thread;
    public final String name;
    public ImageLoadTask(CustomHolderMessagesActivity activity, Uri uri, HandlerThread handlerThread, String name, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
        this.thread = handlerThread;
        this.name =name;
    }
    @Override
    public final void run() {
        // Mode 0 posts status 8 and gives the listener mode 1; any other mode posts status 0 and
        // gives the listener mode 0.
        switch (this.mode) {
            case 0: {
                final String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = this.activity;
                Uri uri = this.uri;
                HandlerThread handlerThread = this.thread;
                String name = this.name;
                chatH.runOnUiThread(new UiStatusTask(chatH, 8));
                // submit() returns at once, so the result reaches only the listener, and this task
                // does not quit the thread itself.
                com.bumptech.glide.Glide.with(chatH.appContext).asBitmap().load(uri).listener(new ImageLoadListener(chatH, handlerThread, name, 1)).submit();
                break;
            }
            default: {
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = this.activity;
                Uri uri = this.uri;
                HandlerThread handlerThread = this.thread;
                String name = this.name;
                chatH.runOnUiThread(new UiStatusTask(chatH, 0));
                com.bumptech.glide.Glide.with(chatH.appContext).asBitmap().load(uri).listener(new ImageLoadListener(chatH, handlerThread, name, 0)).submit();
            }
        }
    }
}
