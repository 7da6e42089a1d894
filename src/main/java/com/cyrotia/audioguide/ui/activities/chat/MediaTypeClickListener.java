/*
 * Dialog click handler that sends a chosen media file to the current chat room through
 * CustomHolderMessagesActivity.sendMedia, tagged VIDEO for type 0 and AUDIO for any other type.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.DialogInterface;
import android.view.ViewGroup;

import app.prefs.PreferenceStore;

/**
 * Listener for media type selection click.
 */
public final class MediaTypeClickListener implements DialogInterface.OnClickListener {
    public final CustomHolderMessagesActivity activity;
    public final ViewGroup container;
    public final String caption;
    public final String fileName;
    public final int type;

    public MediaTypeClickListener(
            CustomHolderMessagesActivity activity, ViewGroup container, String caption, String fileName, int type) {
        this.activity = activity;
        this.container = container;
        this.caption = caption;
        this.fileName = fileName;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                // Both branches pass the room's imageUrl as the device id and the room's cipher
                // key, looked up by roomId in the cipherKeys preference map; only the media tag
                // differs.
                String deviceId = activity.chatRoom.imageUrl;
                String cipherKey = (String) PreferenceStore.instance.getStringMap("cipherKeys").get(activity.chatRoom.roomId);
                CustomHolderMessagesActivity.sendMedia(activity, container, caption, fileName, deviceId, cipherKey, "VIDEO");
                break;
            default:
                deviceId = activity.chatRoom.imageUrl;
                cipherKey = (String) PreferenceStore.instance.getStringMap("cipherKeys").get(activity.chatRoom.roomId);
                CustomHolderMessagesActivity.sendMedia(activity, container, caption, fileName, deviceId, cipherKey, "AUDIO");
                break;
        }
    }
}
