/*
 * A chat message holding the base message's id, author and text, plus a room-data attachment the
 * constructor leaves null.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;

public final class ChatMessage extends Message {

    public ChatRoomData attachment;

    public ChatMessage(
            String id,
            User user,
            String text) {
        super(id, user, text);
    }
}
