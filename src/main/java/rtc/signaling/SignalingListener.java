package rtc.signaling;

/**
 * Listener of the call signalling socket.
 */
public interface SignalingListener {
}
