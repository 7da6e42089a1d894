/*
 * Seek bar callback shared by two targets chosen by kind: kind 0 drives an AudioSeekBar, and any
 * other kind drives a JournalPlaybackActivity. For the audio bar, it forwards each callback to the
 * bar's own seekChangeListener. On release it tells a tap from a drag by how far the progress
 * moved since touch-down, then sends either play/pause or a seek to the bar's SeekControl. For the
 * journal, only progress changes made by the user matter.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.SeekBar;

import com.cyrotia.audioguide.ui.activities.hotels.JournalPlaybackActivity;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public SeekBarListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final Object target = this.target;
        switch (kind) {
            default:
                // Only user drags move the journal. Progress is used directly as the event index,
                // so progress 4 selects event 4, which is then shown.
                if (fromUser) {
                    JournalPlaybackActivity journalPlaybackActivity = (JournalPlaybackActivity)target;

                    journalPlaybackActivity.setCurrentEvent(progress);

                journalPlaybackActivity.showCurrentEvent();

              }
            return;
            case 0:
                AudioSeekBar audioSeekBar = (AudioSeekBar)target;
                final SeekBar.OnSeekBarChangeListener listener = audioSeekBar.seekChangeListener;
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        final Object target = this.target;
        switch (kind) {
            default:
            return;
            case 0:
                AudioSeekBar audioSeekBar = (AudioSeekBar)target;
                // The progress at touch-down is saved after the forwarded callback, so the release
                // handler can measure how far the thumb moved.
                audioSeekBar.touching = true;
                SeekBar.OnSeekBarChangeListener listener = audioSeekBar.seekChangeListener;
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }
                audioSeekBar.pendingProgress = seekBar.getProgress();
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        final Object target = this.target;
        switch (kind) {
            default:
            return;
            case 0:
                AudioSeekBar audioSeekBar = (AudioSeekBar) target;
                audioSeekBar.touching = false;
                SeekBar.OnSeekBarChangeListener listener = audioSeekBar.seekChangeListener;
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }

                // A release within touchIndent of the touch-down value counts as a tap. With
                // pendingProgress 40 and an indent of 5, releasing at 43 toggles playback, while
                // releasing at 60 seeks to 60.
                if ((audioSeekBar.getProgress() >= audioSeekBar.pendingProgress - audioSeekBar.getTouchIndent()) && (audioSeekBar.getProgress() <= audioSeekBar.pendingProgress + audioSeekBar.getTouchIndent())) {
                    // Tap without moving: toggle play/pause.
                    if (audioSeekBar.ready) {
                        // A true ready value means the last tap paused playback. This tap clears
                        // it and resumes, while the else branch pauses and sets it, so taps
                        // alternate.
                        audioSeekBar.ready = false;
                        final SeekControl playPauseListener = audioSeekBar.playPauseListener;
                        if (playPauseListener != null) {
                            playPauseListener.resumePlayback();
                        }
                    } else {
                        final SeekControl playPauseListener = audioSeekBar.playPauseListener;
                        if (playPauseListener != null) {
                            playPauseListener.onPause();
                        }
                        audioSeekBar.ready = true;
                    }
                } else {
                    final SeekControl playPauseListener = audioSeekBar.playPauseListener;
                    if (playPauseListener != null) {
                        playPauseListener.seekTo(seekBar.getProgress());
                    }
                }
                break;
        }
    }
}
