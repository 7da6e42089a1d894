// Stand-in for ChatKit (com.stfalcon:chatkit fork, not served).
package com.stfalcon.chatkit.commons.models;

/**
 * Marks a message that carries more than text.
 */
public interface MessageContentType extends IMessage {
    interface Image extends IMessage {
        String getImageUrl();
    }
}
