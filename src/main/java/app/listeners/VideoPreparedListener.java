package app.listeners;

import android.media.MediaPlayer;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

/**
 * Marks the view prepared, fixes the surface to the video size and starts playback if requested.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AspectRatioVideoView view;

    public VideoPreparedListener(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Pause and seeking are allowed from this point on.
        view.currentState = 2;
        view.canPause = view.canSeekBackward = view.canSeekForward = true;

        // The caller's listener runs before seeking and sizing.
        if (view.onPreparedListener != null) {
            view.onPreparedListener.onPrepared(view.mediaPlayer);
        }
        if (view.mediaController != null) {
            view.mediaController.setEnabled(true);
        }
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();

        int seekToPosition = view.seekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
        if (seekToPosition != 0) {
            view.seekTo(seekToPosition);
        }
        // With a known size, playback may have to wait for surfaceChanged, which SurfaceCallback
        // handles.
        if (view.videoWidth != 0 && view.videoHeight != 0) {
            view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);

            if (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (view.targetState == 3) {
                    view.start();
                    if (view.mediaController != null) {
                        view.mediaController.show();
                    }
                } else if (!view.isPlaying() &&
                        (seekToPosition != 0 || view.getCurrentPosition() > 0)) {
                    if (view.mediaController != null) {
                        // Show the media controls when we're paused into a video and make 'em stick.
                        view.mediaController.show(0);
                    }
                }
            }
        } else {
            // We don't know the video size yet, but should start anyway.
            // The video size might be reported to us later.
            if (view.targetState == 3) {
                // Starts without a size; a later size change reaches VideoSizeListener.
                view.start();
            }
        }
    }
}
