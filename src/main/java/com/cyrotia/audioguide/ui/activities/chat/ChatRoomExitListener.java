/*
 * When a dialog button is pressed, writes exit state for the current user and room to the chat
 * database. If the user owns the room and the option is not 2, the room gets status 1. The user's
 * membership then gets status 1 with the current time. After that, ChatStartActivity is opened,
 * this screen finishes and, with network, startBackgroundThreadAndQuit is called.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.monitor.AppState;
import crashlog.FileLogger;

public final class ChatRoomExitListener implements DialogInterface.OnClickListener {
    public final int option;
    public final CustomHolderMessagesActivity activity;

    public ChatRoomExitListener(CustomHolderMessagesActivity activity, int option) {
        this.activity = activity;
        this.option = option;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            CustomHolderMessagesActivity activity = this.activity;
            // Only the room owner changes the room status
            if (activity.chatRoom.ownerId.equals(activity.currentUser.id)) {
                if (this.option != 2) {
                    activity.chatDb.setChatRoomStatus(activity.chatRoom.roomId, 1L, "false");
                }
            }
            activity.chatDb.setRoomUserStatus(activity.chatRoom.roomId, activity.currentUser.id, System.currentTimeMillis(), 1L, "false");
            Intent intent = new Intent(activity.context, ChatStartActivity.class);
            activity.startActivity(intent);
            activity.finish();

            if (AppState.isNetworkAvailable()) {
                ChatCommonParentActivity.startBackgroundThreadAndQuit();
            }
        } catch (Exception ex) {
            FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", ex);
            AGActionBarActivity.showMessage(this.activity.getResources().getString(R.string.chat_failed_to_delete));
        }
    }
}
