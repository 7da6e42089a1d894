// Stand-in for WebRTC (org.webrtc, not served; a device and renderer here): lets the call code run without media.
package org.webrtc;

/**
 * Two cameras, "front" and "back", whose capturers record nothing.
 */
public class Camera2Enumerator implements CameraEnumerator {
    public Camera2Enumerator(android.content.Context context) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{"front", "back"};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return "front".equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler handler) {
        return new Camera2Capturer(deviceName);
    }

    /** Records nothing; switching takes the other camera. */
    public static class Camera2Capturer implements CameraVideoCapturer {
        public String cameraName;

        Camera2Capturer(String cameraName) {
            this.cameraName = cameraName;
        }

        @Override
        public void switchCamera(CameraSwitchHandler switchHandler) {
            cameraName = "front".equals(cameraName) ? "back" : "front";
        }

        @Override
        public void initialize(SurfaceTextureHelper helper, android.content.Context context, CapturerObserver observer) {
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
        }

        @Override
        public void stopCapture() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
