package com.cyrotia.audioguide.ui.activities;

import android.content.Intent;

import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;

/**
 * Opens a chat session once permissions are granted. This class does nothing on denial.
 */
public final class ChatSessionOpener extends PermissionRequestListener {
    public final AGActionBarActivity activity;
    public final String chatUserId;
    public final Boolean isOnlyAudio;
    public final String roomId;
    public final String userId;

    public ChatSessionOpener(AGActionBarActivity aGActionBarActivity, String str, String str2, String str3, Boolean bool) {
        this.activity = aGActionBarActivity;
        this.userId = str;
        this.chatUserId = str2;
        this.roomId = str3;
        this.isOnlyAudio = bool;
    }

    @Override // com.cyrotia.audioguide.data.permission.PermissionRequestListener
    public final void onPermissionsGranted() {
        // The base-class grant handling runs before the session screen is started.
        super.onPermissionsGranted();
        AGActionBarActivity aGActionBarActivity = this.activity;
        Intent intent = new Intent(aGActionBarActivity, ChatSessionActivity.class);
        intent.putExtra("userId", this.userId);
        intent.putExtra("chatUserId", this.chatUserId);
        String str = this.roomId;
        // roomId and isOnlyAudio are left out when null, so the chat screen can tell absent from
        // set. userId and chatUserId are always put.
        if (str != null) {
            intent.putExtra("roomId", str);
        }
        Boolean bool = this.isOnlyAudio;
        if (bool != null) {
            intent.putExtra("isOnlyAudio", bool);
        }
        aGActionBarActivity.startActivity(intent);
    }
}
