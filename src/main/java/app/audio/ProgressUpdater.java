/*
 * A Runnable with two modes, both working on the AudioPlayer it was given. Mode 0 polls playback:
 * while the MediaPlayer is playing, it writes the current position into the seek bar of each
 * pending listener and reposts itself through the player's handler every 100 ms. Polling stops
 * once playback stops or the MediaPlayer throws. Any other mode pauses the player and reports the
 * position and playing flag to the RouteController.
 */
package app.audio;

import android.media.MediaPlayer;

import crashlog.FileLogger;
import app.dispatch3.RouteController;
import events.ActivityStartedEvent;
import listeners.PanelSlideListener;

import com.cyrotia.audioguide.ui.components.AudioSeekBar;

import java.util.ArrayList;

public final class ProgressUpdater implements Runnable {

    public final int mode;
    public final AudioPlayer player;

    public ProgressUpdater(AudioPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AudioPlayer audioPlayer = this.player;
                try {
                    MediaPlayer mediaPlayer = audioPlayer.player;
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        ArrayList items = audioPlayer.pendingItems;
                        if (items != null) {
                            int size = items.size();
                            int index = 0;
                            while (index < size) {
                                Object item = items.get(index);
                                index++;
                                PanelSlideListener listener = (PanelSlideListener) item;
                                MediaPlayer current;
                                int currentPosition;
                                // The position is 0 while the player is preparing or has no
                                // MediaPlayer.
                                if ((PlayerState) audioPlayer.state != PlayerState.Preparing
                                        && (current = audioPlayer.player) != null) {
                                    currentPosition = current.getCurrentPosition();
                                } else {
                                    currentPosition = 0;
                                }
                                AudioSeekBar seekBar = listener.view.seekBar;
                                // Bars the user is dragging are left alone, so polling does not
                                // fight the touch.
                                if (!seekBar.touching) {
                                    seekBar.setProgress(currentPosition);
                                }
                            }
                        }
                        // Poll the playback position again shortly.
                        audioPlayer.handler.postDelayed(this, 100L);
                    }
                } catch (IllegalStateException e) {
                    FileLogger.error("AudioPlayerConsumer",
                            "EXCEPTION THAT SHOULDN'T BE! DEVELOPERS, PLEASE FIX THE CODE!!! (look at shutdown() method's code, please.)",
                            e);
                }
                return;
            }
            default: {
                AudioPlayer audioPlayer = this.player;
                audioPlayer.pause();
                // The position and playing flag are read after pause() has returned.
                RouteController.getInstance().dispatch(
                        new ActivityStartedEvent(audioPlayer.player.getCurrentPosition(), audioPlayer.isPlaying()));
                return;
            }
        }
    }
}
