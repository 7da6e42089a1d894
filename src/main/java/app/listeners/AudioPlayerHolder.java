package app.listeners;

import com.cyrotia.audioguide.ui.components.AudioPlayerView;

/**
 * Holds a reference to an audio player view.
 */
public final class AudioPlayerHolder {
    /**
     * Set once at construction; the holder carries only this reference.
     */
    public final AudioPlayerView audioPlayer;
    public AudioPlayerHolder(AudioPlayerView audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
}
