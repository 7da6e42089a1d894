/*
 * Handles a dialog button press that sets one user's status in the current chat room and tells the
 * user the outcome. Mode 0 stores status 4 and shows the dismissed message; any other mode stores
 * status 0 and shows the accepted message. Both write through the activity's chatDb with the
 * current time, then call startBackgroundThreadAndQuit only when the network is available.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;

import com.cyrotia.audioguide.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import crashlog.FileLogger;
import app.monitor.AppState;

public final class PartnerDismissListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final CustomHolderMessagesActivity activity;
    public final String userId;

    public PartnerDismissListener(CustomHolderMessagesActivity activity, String userId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (mode) {
            case 0: {
                CustomHolderMessagesActivity customHolderMessagesActivity = activity;
                // getClass() throws NullPointerException here if activity is null, before the try
                // block, so that case is not caught below.
                customHolderMessagesActivity.getClass();
                try {
                    // Arguments are the room id, the user id, a timestamp in epoch milliseconds,
                    // the status code 4 and the string "false".
                    customHolderMessagesActivity.chatDb.setRoomUserStatus(customHolderMessagesActivity.chatRoom.roomId, userId, System.currentTimeMillis(), 4L, "false");
                    AGActionBarActivity.showToast(customHolderMessagesActivity.getResources().getString(R.string.message_user_dismissed));
                    if (AppState.isNetworkAvailable()) {
                        ChatCommonParentActivity.startBackgroundThreadAndQuit();
                    }
                } catch (Exception e) {
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e);
                    AGActionBarActivity.showToast(customHolderMessagesActivity.getResources().getString(R.string.message_file_convertion_exception));
                }
                return;
            }
            default: {
                CustomHolderMessagesActivity customHolderMessagesActivity2 = activity;
                customHolderMessagesActivity2.getClass();
                try {
                    // Same path as mode 0, but the stored status code is 0.
                    customHolderMessagesActivity2.chatDb.setRoomUserStatus(customHolderMessagesActivity2.chatRoom.roomId, userId, System.currentTimeMillis(), 0L, "false");
                    AGActionBarActivity.showToast(customHolderMessagesActivity2.getResources().getString(R.string.message_user_accepted));
                    if (AppState.isNetworkAvailable()) {
                        ChatCommonParentActivity.startBackgroundThreadAndQuit();
                    }
                } catch (Exception e2) {
                    FileLogger.logErrorWithThrowable("CustomHolderMessagesActivity", "Exception!!!", e2);
                    AGActionBarActivity.showToast(customHolderMessagesActivity2.getResources().getString(R.string.message_file_convertion_exception));
                }
                return;
            }
        }
    }
}
