package app.listeners;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final AspectRatioVideoView view;

    public VideoErrorListener(AspectRatioVideoView v) {
        view = v;
    }

    @Override
    public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {

        // Both states go to -1, so the prepare and surface callbacks no longer start playback.
        view.currentState = -1;
        view.targetState = -1;

        if (view.mediaController != null) {
            view.mediaController.hide();
        }

        /* If an error handler has been supplied, use it and finish. */
        if (view.onErrorListener != null) {
            // A handler returning true replaces the default dialog; false still shows it.
            if (view.onErrorListener.onError(view.mediaPlayer, framework_err, impl_err)) {
                return true;
            }
        }

        /* Otherwise, pop up an error dialog so the user knows that
                           * something bad has happened. Only try and pop up the dialog
                           * if we're attached to a window. When we're going away and no
                           * longer have a window, don't bother showing the user an error.
                           */
        if (view.getWindowToken() != null) {
            int messageId;

            Resources r = view.getContext().getResources();
            // Progressive-playback errors get their own message; every other code gets the generic
            // one.
            if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
            } else {
                messageId = android.R.string.VideoView_error_text_unknown;
            }

            // Not cancelable, so the button, which reports completion, is the only way out.
            new AlertDialog.Builder(view.getContext())
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.VideoView_error_button,
                            new DialogClickListener(this, 1))
                    .setCancelable(false)
                    .show();
        }
        // Always true, so MediaPlayer does not also call its completion listener.
        return true;
    }
}
