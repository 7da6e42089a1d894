package videocall;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

import rtc.signaling.PeerSession;

/**
 * One side of a call: its connection id, peer connection and media tracks.
 */
public class Participant {
    public String connectionId;
    public PeerSession peerSession;
    public CameraVideoCapturer videoCapturer;
    public MediaStreamTrack audioTrack;
    public VideoTrack videoTrack;
}
