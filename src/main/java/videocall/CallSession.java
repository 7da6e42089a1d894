package videocall;

import com.cyrotia.audioguide.ui.activities.chat.ChatSessionActivity;

import rtc.signaling.ChatRoom;

/**
 * A call in progress: the screen, the signaling connection and both participants. The remote
 * participant stays null until the callee has joined.
 */
public class CallSession {
    public final ChatSessionActivity activity;
    public ChatRoom signaling;
    public LocalParticipant localParticipant;
    public Participant remoteParticipant;

    public CallSession(ChatSessionActivity activity) {
        this.activity = activity;
    }
}
