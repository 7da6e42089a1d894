/*
 * Adds a hotel id to ChatRoomUser, stored in a field that the overridden getter and setter read
 * and write.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import com.cyrotia.model.chat.ChatRoomUser;

public final class HotelChatUser extends ChatRoomUser {
    public String hotelId;

    @Override
    public final String getHotelId() {
        return this.hotelId;
    }

    @Override
    public final void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }
}
