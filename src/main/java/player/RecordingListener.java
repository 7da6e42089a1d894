package player;

/**
 * Told by the audio recorder when a recording starts and ends. A reset (back to the idle state)
 * and a cancel are only of interest to some listeners.
 */
public interface RecordingListener {

    void onRecordingStarted();

    void onRecordingFinished();

    default void onRecordingReset() {
    }

    default void onRecordingCancelled() {
    }
}
