package player;

/** Told by the audio recorder when a recording starts, ends with a file, or is dropped. */
public interface RecordingListener {
    void onRecordingStarted();

    void onRecordingFinished();

    void onRecordingCancelled();
}
