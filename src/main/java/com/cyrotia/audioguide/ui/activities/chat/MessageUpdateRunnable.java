/*
 * UI-thread step posted by MessagePollingTask: kind 0 deletes from the adapter the messages the
 * database marks as removed, and any other kind reloads the chat through refreshChat(false).
 */
package com.cyrotia.audioguide.ui.activities.chat;

import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.util.ArrayList;

/**
 * Runnable to update messages in the activity.
 */
public final class MessageUpdateRunnable implements Runnable {
    public final MessagePollingTask owner;
    public final int kind;

    public MessageUpdateRunnable(MessagePollingTask owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ChatMessagesActivity chatActivity = owner.activity;
                // Reads the removed messages for the room from chatDb on the UI thread before
                // deleting them from the list.
                ArrayList<Message> deleted = chatActivity.chatDb.getRemovedMessagesByRoomId(chatActivity.roomId);
                chatActivity.messagesAdapter.delete(deleted);
                break;
            default:
                MessagePollingTask pollingTask = owner;
                String tag = CustomHolderMessagesActivity.TAG;
                pollingTask.activity.refreshChat(false);
                break;
        }
    }
}
