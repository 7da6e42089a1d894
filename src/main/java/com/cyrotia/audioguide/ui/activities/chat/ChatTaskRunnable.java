package com.cyrotia.audioguide.ui.activities.chat;

import android.os.HandlerThread;

import crashlog.FileLogger;

/**
 * Chat sync steps: kind 0 runs on its own HandlerThread a full sync (fetch the new messages, send
 * the unsent ones) and ends the thread; kind 2, on the main thread, rebuilds the chat home list
 * once a sync has ended.
 */
public final class ChatTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ChatTaskRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            HandlerThread thread = (HandlerThread) target;
            try {
                new ChatMessagesFetchTask().call();
                if (!ChatRoomKeyManager.keysLoaded) {
                    new ChatUploadTask(null).call();
                }
            } catch (Exception e) {
                FileLogger.logErrorWithThrowable("ChatCommonParentActivity", "Exception!!!", e);
            } finally {
                thread.quitSafely();
            }
        } else {
            ChatStartActivity.refreshChatList((ChatStartActivity) target);
        }
    }
}
