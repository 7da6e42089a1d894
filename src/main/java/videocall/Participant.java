package videocall;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStreamTrack;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoTrack;

import rtc.signaling.PeerSession;
import rtc.signaling.RendererHolder;

/**
 * One side of a call: its connection id, peer connection, media tracks and video view.
 */
public class Participant extends RendererHolder {
    public String connectionId;
    public PeerSession peerSession;
    public CameraVideoCapturer videoCapturer;
    public SurfaceTextureHelper textureHelper;
    public MediaStreamTrack audioTrack;
    public VideoTrack videoTrack;
}
