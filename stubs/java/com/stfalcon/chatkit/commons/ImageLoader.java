// Stand-in for ChatKit (com.stfalcon:chatkit fork, not served).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

/**
 * Loads an avatar or a message image into a view. mode is "message" for message images, null for
 * avatars; payload is the holder's getPayloadForImageLoader value.
 */
public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload, String mode, String messageId);
}
