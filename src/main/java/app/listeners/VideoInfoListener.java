/*
 * Forwards media player info events to the view's optional info listener and always returns true,
 * so every event counts as handled whether or not a listener is set.
 */
package app.listeners;

import android.media.MediaPlayer;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

public final class VideoInfoListener implements MediaPlayer.OnInfoListener {
    public final AspectRatioVideoView view;

    public VideoInfoListener(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (view.onInfoListener != null) {
            view.onInfoListener.onInfo(mp, what, extra);
        }
        return true;
    }
}
