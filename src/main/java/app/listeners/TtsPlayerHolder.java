/*
 * Holds one TTSPlayerView reference, fixed at construction.
 */
package app.listeners;

import com.cyrotia.audioguide.ui.components.TTSPlayerView;

public final class TtsPlayerHolder {
    public final TTSPlayerView playerView;

    public TtsPlayerHolder(TTSPlayerView player) {
        this.playerView = player;
    }
}
