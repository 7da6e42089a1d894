/*
 * Mirrors the surface lifecycle into the video view. Creation stores the holder and opens the
 * video, a size change records the surface size and may start playback, and destruction drops the
 * holder, hides the controller and releases the player.
 */
package app.listeners;

import android.view.SurfaceHolder;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final AspectRatioVideoView view;

    public SurfaceCallback(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               int w, int h) {
        view.surfaceWidth = w;
        view.surfaceHeight = h;
        // Playback starts here only when the target state is 3 and the surface matches the video
        // size. A pending non-zero seek position is applied first.
        boolean isValidState =  (view.targetState == 3);
        boolean hasValidSize = (view.videoWidth == w && view.videoHeight == h);
        if (view.mediaPlayer != null && isValidState && hasValidSize) {
            if (view.seekWhenPrepared != 0) {
                view.seekTo(view.seekWhenPrepared);
            }
            view.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        view.surfaceHolder = holder;
        view.openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // after we return from this we can't use the surface any more
        view.surfaceHolder = null;
        if (view.mediaController != null) view.mediaController.hide();
        view.release(true);
    }
}
