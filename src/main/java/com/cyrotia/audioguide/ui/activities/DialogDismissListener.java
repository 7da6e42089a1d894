/*
 * Dismiss listener that branches on the code given at construction; codes 0, 1 and 2 and every
 * other value each only read one static field of a chat or navigation activity into a local
 * variable that is then discarded, so dismissing takes no further action.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatUser;
import com.cyrotia.audioguide.ui.activities.chat.ChatUserProfileActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    
    public final int code;
    
    public DialogDismissListener(int code){
        this.code = code;
    }
    
    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (code) {
            case 0:
                int noneValue = LinkNavigationActivity.NONE;
                break;
            case 1:
                ChatUser currentUser = ChatStartActivity.currentUser;
                break;
            case 2:
                int initialFlag = ChatUserProfileActivity.gFlag;
                break;
            default:
                String chatId = CustomHolderMessagesActivity.openChatId;
                break;
        }
    }
}
