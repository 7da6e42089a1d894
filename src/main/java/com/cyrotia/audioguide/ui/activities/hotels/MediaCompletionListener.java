/*
 * Handles the end of media playback, chosen by completionKind. Kinds 0 and 1 act on a
 * JournalPlaybackActivity: they hide its video view and preview image and post the playback ticker
 * again. Any other kind acts on an AspectRatioVideoView: it records the completed state, hides the
 * media controller if one is present and forwards the event to the view's own completion listener.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
   public final int completionKind;
   /**
    * Typed as KeyEvent.Callback so that both an activity and a view can be passed; the actual type
    * must match completionKind, or the cast throws ClassCastException.
    */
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
         activity.videoView.setVisibility(View.GONE);
         activity.previewImage.setVisibility(View.GONE);
         // Only kind 0 (a video) shows the map again. Kind 1 (audio) only hides the media views.
         activity.mapFragment.getView().setVisibility(View.VISIBLE);
         // The next playback tick is posted 100 ms later, so playback goes on after the media ends.
         activity.playbackHandler.postDelayed(activity.playbackTicker, 100L);
         return;
      }
      case 1: {
         JournalPlaybackActivity activity = (JournalPlaybackActivity)view;
         activity.videoView.setVisibility(View.GONE);
         activity.previewImage.setVisibility(View.GONE);
         activity.playbackHandler.postDelayed(activity.playbackTicker, 100L);
         return;
      }
      default: {
         AspectRatioVideoView videoView = (AspectRatioVideoView)view;
         // mark playback as completed
         videoView.currentState = 5;
         videoView.targetState = 5;
         if (videoView.mediaController != null) {
            videoView.mediaController.hide();
         }

         // The forwarded call passes the view's own mediaPlayer field rather than the player
         // argument received here.
         if (videoView.onCompletionListener != null) {
            videoView.onCompletionListener.onCompletion(videoView.mediaPlayer);
         }
      }
      }
   }
}
