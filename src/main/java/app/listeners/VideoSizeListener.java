/*
 * Reads the new video size from the player, not from the callback's arguments, and stores it in
 * the view.
 */
package app.listeners;

import android.media.MediaPlayer;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final AspectRatioVideoView view;

    public VideoSizeListener(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        // Only when both dimensions are non-zero is the surface fixed to that size and a layout
        // requested; a zero size leaves both unchanged.
        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
            view.requestLayout();
        }
    }
}
