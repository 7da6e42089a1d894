package com.cyrotia.audioguide.ui.activities.chat;

/**
 * Posted to the main thread by ChatSessionActivity.finishOnMainThread: kind 1 releases the call
 * and closes the screen.
 */
public final class ChatSessionRunnable implements Runnable {
    public final ChatSessionActivity activity;
    public final int kind;

    public ChatSessionRunnable(ChatSessionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            activity.releaseResources();
            activity.finish();
        }
    }
}
