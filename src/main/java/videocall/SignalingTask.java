package videocall;

import org.webrtc.VideoCapturer;

/**
 * Ends a call in three steps (ChatSessionActivity.releaseResources): kind 0 leaves the session on
 * the signaling connection, kind 1 (main thread) releases the video views, kind 2 closes the peer
 * connections, stops the camera and releases its capture thread and the EGL contexts.
 */
public final class SignalingTask implements Runnable {
    public final CallSession session;
    public final int kind;

    public SignalingTask(CallSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (session.signaling != null) {
                    session.signaling.leave();
                }
                break;
            case 1:
                session.localRenderer.release();
                session.remoteRenderer.release();
                break;
            default:
                for (Participant p : new Participant[]{session.localParticipant, session.remoteParticipant}) {
                    if (p == null) {
                        continue;
                    }
                    if (p.peerSession != null) {
                        p.peerSession.connection.close();
                    }
                    VideoCapturer capturer = p.videoCapturer;
                    if (capturer != null) {
                        try {
                            capturer.stopCapture();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        capturer.dispose();
                    }
                    if (p.textureHelper != null) {
                        p.textureHelper.dispose();
                    }
                    if (p.eglBase != null) {
                        p.eglBase.release();
                    }
                }
                break;
        }
    }
}
