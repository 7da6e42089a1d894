/*
 * Opens ChatSessionActivity once the needed permissions are granted, passing the user, chat user,
 * room and audio-only values captured at construction as intent extras.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;

public final class ChatSessionOpener extends PermissionRequestListener {
    public final AGActionBarActivity activity;
    public final String chatUserId;
    public final Boolean isOnlyAudio;
    public final String roomId;
    public final String userId;

    public ChatSessionOpener(AGActionBarActivity activity, String userId, String chatUserId, String roomId, Boolean isOnlyAudio) {
        this.activity = activity;
        this.userId = userId;
        this.chatUserId = chatUserId;
        this.roomId = roomId;
        this.isOnlyAudio = isOnlyAudio;
    }

    @Override // com.cyrotia.audioguide.data.permission.PermissionRequestListener
    public final void onPermissionsGranted() {
        // The parent's handling runs before the chat screen starts.
        super.onPermissionsGranted();
        AGActionBarActivity activity = this.activity;
        Intent intent = new Intent(activity, ChatSessionActivity.class);
        intent.putExtra("userId", this.userId);
        intent.putExtra("chatUserId", this.chatUserId);
        String roomId = this.roomId;
        // A null roomId or isOnlyAudio leaves that extra out, so the chat screen finds it absent
        // rather than set to null.
        if (roomId != null) {
            intent.putExtra("roomId", roomId);
        }
        Boolean isOnlyAudio = this.isOnlyAudio;
        if (isOnlyAudio != null) {
            intent.putExtra("isOnlyAudio", isOnlyAudio);
        }
        activity.startActivity(intent);
    }
}
