package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

/**
 * For kinds 0 and 1, view must be a JournalPlaybackActivity. For any other kind it must be an
 * AspectRatioVideoView.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
   public final int completionKind;
   public final KeyEvent.Callback view;

   public MediaCompletionListener(KeyEvent.Callback view, int kind) {
      this.completionKind = kind;
      this.view = view;
   }

   @Override
    public final void onCompletion(MediaPlayer player) {
      switch (completionKind) {
      case 0: {
         JournalPlaybackActivity activity = (JournalPlaybackActivity)view;
         activity.pauseView.setVisibility(View.GONE);
         activity.loadingView.setVisibility(View.GONE);
         // Only kind 0 shows the play button again. Kind 1 only hides the pause and loading views.
         activity.playerControls.playView.setVisibility(View.VISIBLE);
         // The progress runnable is posted again 100 ms later, so the progress display updates
         // after playback ends.
         activity.handler.postDelayed(activity.progressRunnable, 100L);
         return;
      }
      case 1: {
         JournalPlaybackActivity activity = (JournalPlaybackActivity)view;
         activity.pauseView.setVisibility(View.GONE);
         activity.loadingView.setVisibility(View.GONE);
         activity.handler.postDelayed(activity.progressRunnable, 100L);
         return;
      }
      default: {
         AspectRatioVideoView videoView = (AspectRatioVideoView)view;
         // mark playback as completed
         videoView.currentState = 5;
         videoView.targetState = 5;
         // The controller is hidden before the view's own completion listener, if any, is told.
         if (videoView.mediaController != null) {
            videoView.mediaController.hide();
         }

         if (videoView.completionListener != null) {
            videoView.completionListener.onCompletion(videoView.mediaPlayer);
         }
      }
      }
   }
}
