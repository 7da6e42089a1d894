// Stand-in for WebRTC (org.webrtc, not served; a device and renderer here): lets the call code run without media.
package org.webrtc;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
