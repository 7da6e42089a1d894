/*
 * Runs the download of a chat video or voice attachment when the user confirms the download dialog
 * built in MessageViewHolder. The constructor captures everything the download needs. onClick
 * passes it to MessagesHistoryActivity.downloadFile, along with the room's cipher key and a media
 * label.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.view.View;

import app.prefs.PreferenceStore;

public final class MediaDialogClickListener implements DialogInterface.OnClickListener {

    public final int                     mediaType;
    public final MessagesHistoryActivity activity;
    public final ChatMessage             chatMessage;
    public final View                    anchorView;
    public final String                  mediaUrl;
    public final String                  messageId;

    public MediaDialogClickListener(MessagesHistoryActivity activity, ChatMessage chatMessage, View v, String videoUrl, String messageId, int mediaType) {
        this.mediaType = mediaType;
        this.activity = activity;
        this.chatMessage = chatMessage;
        this.anchorView = v;
        this.mediaUrl = videoUrl;
        this.messageId = messageId;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The pressed button index is not consulted. A mediaType of 0 downloads as "VIDEO" and any
        // other value downloads as "AUDIO". In both cases the key comes from the stored
        // "cipherKeys" map under the attachment's roomId.
        switch (this.mediaType) {
            case (0):
                MessagesHistoryActivity.downloadFile(this.activity, this.anchorView, this.mediaUrl, this.messageId, this.chatMessage.attachment.imageUrl, (String) PreferenceStore.instance.getStringMap("cipherKeys").get(this.chatMessage.attachment.roomId), "VIDEO", this.chatMessage.attachment.status);
                break;
            default:
                MessagesHistoryActivity.downloadFile(this.activity, this.anchorView, this.mediaUrl, this.messageId, this.chatMessage.attachment.imageUrl, (String) PreferenceStore.instance.getStringMap("cipherKeys").get(this.chatMessage.attachment.roomId), "AUDIO", this.chatMessage.attachment.status);
                break;
        }
    }
}
