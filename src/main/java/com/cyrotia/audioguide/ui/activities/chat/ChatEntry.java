package com.cyrotia.audioguide.ui.activities.chat;

/**
 * A row of ChatDBHelper's message table. type is TEXT, IMAGE, AUDIO, VIDEO or GPS; content is the
 * text, the "GPS:lat,lng" string or the media file name. Flags are the strings "true" and "false".
 */
public class ChatEntry {
    public String id;
    public long dateCreated;
    public long dateReceived;
    public long dateReceivedLocal;
    public String content;
    public String type;
    public String duration;
    public String roomId;
    public String senderId;
    public String hotelId;
    public String sent;
    public String mediaSent;
    public String read;
    public String decrypted;
    public String removed;

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getRemoved() {
        return removed;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getText() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public String getIsRemoved() {
        return removed;
    }
}
