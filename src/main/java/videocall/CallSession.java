package videocall;

import android.app.Activity;

import org.webrtc.SurfaceViewRenderer;

import rtc.signaling.ChatRoom;

/**
 * A call in progress: the call screen with its two video views, the signaling connection and both
 * participants. The remote participant stays null until the callee has joined.
 */
public class CallSession {
    public final Activity activity;
    public final SurfaceViewRenderer localRenderer;
    public final SurfaceViewRenderer remoteRenderer;
    public ChatRoom signaling;
    public LocalParticipant localParticipant;
    public Participant remoteParticipant;

    public CallSession(Activity activity, SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer) {
        this.activity = activity;
        this.localRenderer = localRenderer;
        this.remoteRenderer = remoteRenderer;
    }
}
