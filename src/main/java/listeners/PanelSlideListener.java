package listeners;

import com.cyrotia.audioguide.ui.components.AudioPlayerView;

/**
 * A player view whose seek bar follows the audio player's position.
 */
public final class PanelSlideListener {

    public final AudioPlayerView view;

    public PanelSlideListener(AudioPlayerView view) {
        this.view = view;
    }
}
