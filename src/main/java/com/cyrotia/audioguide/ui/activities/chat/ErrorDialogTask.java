/*
 * Shows a message dialog on the chat activity, pairing the given message with a fixed string
 * chosen by mode. It is built off the UI thread and handed to runOnUiThread by the size checks in
 * ChatMediaHandler.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import com.cyrotia.audioguide.R;

public final class ErrorDialogTask implements Runnable {
    public final int mode;
    public final CustomHolderMessagesActivity activity;
    public final String message;
    
    public ErrorDialogTask(CustomHolderMessagesActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 pair the message with the invalid-video string, and 2 or any other value
        // with the invalid-audio string. ChatMediaHandler passes 0 from its video branch and 1
        // from its audio branch.
        switch (this.mode) {
            case 0: {
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = this.activity;
                String string = chatH.getString(R.string.message_files_invalid_file_video);
                chatH.showMessageDialog(this.message, string);
                return;
            }
            case 1: {
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = this.activity;
                String string = chatH.getString(R.string.message_files_invalid_file_video);
                chatH.showMessageDialog(this.message, string);
                return;
            }
            case 2: {
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = this.activity;
                String string = chatH.getString(R.string.message_files_invalid_file_audio);
                chatH.showMessageDialog(this.message, string);
                return;
            }
            default: {
                String capturedName = CustomHolderMessagesActivity.capturedFileName;
                CustomHolderMessagesActivity chatH = this.activity;
                String string = chatH.getString(R.string.message_files_invalid_file_audio);
                chatH.showMessageDialog(this.message, string);
                return;
            }
        }
    }
}
