package com.cyrotia.audioguide.openvidu.models;

/**
 * Body of the start-call request: the chat user who is called.
 */
public class SessionInviteRequest {
    public final String chatUserId;

    public SessionInviteRequest(String chatUserId) {
        this.chatUserId = chatUserId;
    }
}
