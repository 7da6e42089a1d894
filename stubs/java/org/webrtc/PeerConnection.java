// Stand-in for WebRTC (org.webrtc, not served; a device and renderer here): lets the call code run without media.
package org.webrtc;

/**
 * A peer without a network: offers and answers are made at once with an empty media description,
 * and setting a description moves the signaling state as the offer/answer exchange does. A remote
 * offer's media lines ("m=audio", "m=video") become receivers of a track each.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    private SignalingState state = SignalingState.STABLE;
    private SessionDescription local;
    private SessionDescription remote;
    private final java.util.List<RtpReceiver> receivers = new java.util.ArrayList<>();

    public SignalingState signalingState() {
        return state;
    }

    public SessionDescription getLocalDescription() {
        return local;
    }

    public SessionDescription getRemoteDescription() {
        return remote;
    }

    public java.util.List<RtpReceiver> getReceivers() {
        return receivers;
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, "v=0\r\n"));
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (remote == null) {
            observer.onCreateFailure("no remote offer");
            return;
        }
        observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, "v=0\r\n"));
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        local = sdp;
        state = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
        observer.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remote = sdp;
        state = sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
        for (String line : sdp.type == SessionDescription.Type.OFFER ? sdp.description.split("\r\n") : new String[0]) {
            if (line.startsWith("m=")) {
                String id = "remote" + receivers.size();
                receivers.add(new RtpReceiver(line.startsWith("m=video") ? new VideoTrack(id) : new AudioTrack(id)));
            }
        }
        observer.onSetSuccess();
    }

    public void close() {
        state = SignalingState.CLOSED;
    }
}
