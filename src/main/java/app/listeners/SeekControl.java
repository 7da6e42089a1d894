/*
 * Playback commands that a seek bar sends on a tap or at the end of a drag.
 */
package app.listeners;

public interface SeekControl {
    void resumePlayback();
    void onPause();
    void seekTo(int position);
}
