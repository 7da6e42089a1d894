// Stand-in for WebRTC (org.webrtc, not served; a device and renderer here): lets the call code run without media.
package org.webrtc;

public interface CapturerObserver {
}
