// Stand-in for WebRTC (org.webrtc, not served; a device and renderer here): lets the call code run without media.
package org.webrtc;

/**
 * Receives one track of the remote side's media.
 */
public class RtpReceiver {
    private final MediaStreamTrack track;

    public RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
