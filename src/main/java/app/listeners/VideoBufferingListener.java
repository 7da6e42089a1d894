/*
 * Copies each buffering percentage reported by the media player into the view's bufferPercentage,
 * overwriting the previous value.
 */
package app.listeners;

import android.media.MediaPlayer;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

public final class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    public final AspectRatioVideoView view;

    public VideoBufferingListener(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        view.bufferPercentage = percent;
    }
}
