/*
 * Handles the buttons of chat dialogs, and the action code given at construction chooses the
 * effect. Codes 0 and 1 write a new room status to the chat database, refresh the messages screen
 * and, when the network is up, call startBackgroundThreadAndQuit. Any other code opens
 * ChatUserProfileActivity with an id extra. The stored activity is cast to the type each code
 * expects, so codes 0 to 2 need a CustomHolderMessagesActivity and all other codes need a
 * ChatStartActivity, or the cast throws ClassCastException.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.monitor.AppState;
import crashlog.FileLogger;

public final class ChatDialogActionListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ChatCommonParentActivity activity;

    public ChatDialogActionListener(ChatCommonParentActivity currentActivity, int actionType) {
        this.action = actionType;
        this.activity = currentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument, the pressed button, is ignored, so only the action fixed at
        // construction decides what happens.
        int actionParam = this.action;
        switch (actionParam) {
            case 0: {
                CustomHolderMessagesActivity messagesActivity = (CustomHolderMessagesActivity) this.activity;
                try {
                    // Status 0 goes with updateRoomStatus(true). The database write runs first, so
                    // if it fails the screen update is skipped and the catch logs the error and
                    // shows the failed-to-delete message.
                    messagesActivity.chatDb.changeChatRoomStatus(messagesActivity.chatRoom.roomId, 0L, "false");
                    messagesActivity.updateRoomStatus(true);
                    if (AppState.isNetworkAvailable()) {
                        ChatCommonParentActivity.startBackgroundThreadAndQuit();
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", ex);
                    AGActionBarActivity.showMessage(messagesActivity.getResources().getString(R.string.chat_failed_to_delete));
                }
                break;
            }
            case 1: {
                CustomHolderMessagesActivity messagesActivity = (CustomHolderMessagesActivity) this.activity;
                try {
                    // Same steps as action 0, but with status 1 and updateRoomStatus(false).
                    messagesActivity.chatDb.changeChatRoomStatus(messagesActivity.chatRoom.roomId, 1L, "false");
                    messagesActivity.updateRoomStatus(false);
                    if (AppState.isNetworkAvailable()) {
                        ChatCommonParentActivity.startBackgroundThreadAndQuit();
                    }
                } catch (Exception ex) {
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", ex);
                    AGActionBarActivity.showMessage(messagesActivity.getResources().getString(R.string.chat_failed_to_delete));
                }
                break;
            }
            case 2: {
                CustomHolderMessagesActivity messagesActivity = (CustomHolderMessagesActivity) this.activity;
                Intent intent = new Intent(messagesActivity, ChatUserProfileActivity.class);
                String hotelId = messagesActivity.hotelId;
                // The extra is added only when an id exists; with a null hotelId the profile
                // screen starts without it.
                if (hotelId != null) {
                    intent.putExtra("hotelIdExtras", hotelId);
                }
                messagesActivity.startActivity(intent);
                break;
            }
            default: {
                ChatStartActivity startActivity = (ChatStartActivity) this.activity;
                Intent intent = new Intent(startActivity, ChatUserProfileActivity.class);
                // Here the value put under hotelIdExtras comes from pendingInvitationRoomId.
                String hotelId = startActivity.pendingInvitationRoomId;
                if (hotelId != null) {
                    intent.putExtra("hotelIdExtras", hotelId);
                }
                startActivity.startActivity(intent);
                break;
            }
        }
    }
}
