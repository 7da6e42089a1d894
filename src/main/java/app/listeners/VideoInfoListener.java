package app.listeners;

import android.media.MediaPlayer;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

/**
 * Forwards info events to the view's listener.
 */
public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final AspectRatioVideoView view;

    public VideoInfoListener(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
        if (view.onInfoListener != null) {
            view.onInfoListener.onInfo(mp, arg1, arg2);
        }
        // Always reports the event as handled, whether or not a listener is set.
        return true;
    }
}
