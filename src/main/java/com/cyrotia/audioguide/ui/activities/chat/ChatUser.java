package com.cyrotia.audioguide.ui.activities.chat;

/**
 * A row of ChatDBHelper's user table. Flags are the strings "true" and "false", as stored.
 */
public class ChatUser {
    public String id;
    public String nickname;
    public String customNickname;
    public long dateCreated;
    public String me;
    public String publicKey;
    public String sent;
    public String firstName;
    public String lastName;
    public String company;
    public String adminByHotelId;
    public String pushEnabled;
    public String pushEnabledRoomIds;
    public String language;
    public String email;
    public String emailEnabledRoomIds;

    public String getNickName() {
        return nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCompanyName() {
        return company;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    /**
     * The row's sent flag: "false" while the server has not got the user's last change.
     */
    public String getPushFlag() {
        return sent;
    }
}
