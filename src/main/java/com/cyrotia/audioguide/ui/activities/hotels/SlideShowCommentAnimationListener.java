/*
 * Updates the play button of the slideshow's current video page when an animation ends, picked by
 * animationType. Type 0 sets the play icon and logs an error when there is no current page holder
 * or it has no play button; any other type sets the replay icon and skips silently in that case.
 * Start and repeat events do nothing, and the four private methods are empty.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.animation.Animation;

import com.cyrotia.audioguide.R;
import crashlog.FileLogger;

public final class SlideShowCommentAnimationListener implements Animation.AnimationListener {
    public final int animationType;
    public final SlideShowCommentActivity activity;

    public SlideShowCommentAnimationListener(SlideShowCommentActivity activity, int animationType) {
        this.animationType = animationType;
        this.activity = activity;
    }

    private void dismissAnimation(Animation animation) {
    }

    private void pauseAnimation(Animation animation) {
    }

    private void resumeAnimation(Animation animation) {
    }

    private void showAnimation(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (animationType) {
            default:
               // The holder is fetched when the animation ends, not when the listener is made, so
               // the icon goes to the page shown at that moment.
               VideoViewHolder videoviewholder = activity.adapter.getCurrentPageView();

               if (videoviewholder != null && videoviewholder.playButton != null) {
                  videoviewholder.playButton.setImageResource(R.drawable.ic_action_replay2);
               }
               break;

            case 0:
            {
                VideoViewHolder holder = activity.adapter.getCurrentPageView();
                if (holder != null && holder.playButton != null)
                    holder.playButton.setImageResource(R.drawable.ic_action_play2);
                else
                    FileLogger.logError("SlideShowCommentActivity", (new StringBuilder("holder=[")).append(holder).append("] ==null OR holder.playBtn==null").toString());
                break;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
       switch (animationType) {
           case 0:
                break;
       }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
       switch (animationType) {
           case 0:
                break;
       }
    }
}
