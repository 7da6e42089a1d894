/*
 * Maps CLOSED to case 1 and STABLE to case 2 by ordinal, and leaves all other states at 0.
 */
package rtc.signaling;

import org.webrtc.PeerConnection;

// Ordinal lookup table for switches over signaling states.
public abstract class PeerStateMap {
    public static final int[] $SwitchMap$org$webrtc$PeerConnection$SignalingState = new int[PeerConnection.SignalingState.values().length];

    static {
        // Each constant is set in its own try, so one absent at runtime leaves only its slot at 0.
        try {
            $SwitchMap$org$webrtc$PeerConnection$SignalingState[PeerConnection.SignalingState.CLOSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$org$webrtc$PeerConnection$SignalingState[PeerConnection.SignalingState.STABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
