/*
 * Holds one chat room's details, with getters for some of them. Equality and hashCode depend only
 * on roomId, so the other fields can differ between equal rooms. The view, like and status counts
 * start at zero.
 */
package com.cyrotia.audioguide.ui.activities.chat;

public final class ChatRoomData {
    public String roomId;
    public String sessionId;
    public String ownerId;
    public String displayName;
    public Long timestamp;
    public String description;
    public String title;
    public String imageUrl;
    public String subtitle;
    public String note;
    public String url;
    public int viewCount = 0;
    public int likeCount = 0;
    public int status = 0;

    public final Long getTimestamp() {
        return timestamp;
    }

    public final String getTitle() {
        return title;
    }

    public final String getRoomId() {
        return roomId;
    }

    /**
     * The room id again, under the name the REST payloads and the template code call.
     */
    public final String getRoomId2() {
        return roomId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final int getViewCount() {
        return viewCount;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ChatRoomData && roomId.equals(((ChatRoomData) obj).roomId);
    }

    @Override
    public final int hashCode() {
        // A null roomId hashes to 0. Equal rooms share a roomId and therefore a hash.
        return roomId == null ? 0 : roomId.hashCode();
    }

    public final int getLikeCount() {
        return likeCount;
    }
}
