/*
 * Immutable holder that pairs an attachment's title and URL with the ImageView showing its icon;
 * every field is set once.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.widget.ImageView;

/**
 * Data class for chat attachments.
 */
public final class ChatAttachment {
    public final String title;
    public final ImageView icon;
    public final String url;

    public ChatAttachment(String title, ImageView icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }
}
