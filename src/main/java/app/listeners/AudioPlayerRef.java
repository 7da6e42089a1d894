/*
 * Immutable holder that passes one AudioPlayerView by final reference.
 */
package app.listeners;

import com.cyrotia.audioguide.ui.components.AudioPlayerView;

public final class AudioPlayerRef {
    public final AudioPlayerView audioPlayer;
    public AudioPlayerRef(AudioPlayerView audioPlayer) {
        this.audioPlayer = audioPlayer;
    }
}
