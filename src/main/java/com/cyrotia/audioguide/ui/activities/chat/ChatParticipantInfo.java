/*
 * Holds one chat participant's details. Two instances are equal when their ids are equal, ignoring
 * the other fields, and hashCode follows id.
 */
package com.cyrotia.audioguide.ui.activities.chat;

public final class ChatParticipantInfo {
    public String id;
    public String imageUrl;
    public String name;
    public String role;
    public Long timestamp;

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof ChatParticipantInfo && id.equals(((ChatParticipantInfo) obj).id);
    }

    @Override
    public final int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
