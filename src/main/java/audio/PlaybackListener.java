package audio;

/** Told when the player it listens to has finished playing. */
public interface PlaybackListener {
    void onPlaybackFinished();
}
