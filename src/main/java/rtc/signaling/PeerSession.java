package rtc.signaling;

import org.webrtc.PeerConnection;

/**
 * The peer connection that carries one participant's media.
 */
public class PeerSession {
    public final PeerConnection connection;

    public PeerSession(PeerConnection connection) {
        this.connection = connection;
    }
}
