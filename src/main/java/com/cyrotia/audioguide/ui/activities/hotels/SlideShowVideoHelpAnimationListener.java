/*
 * Swaps the play button icon of the video help slideshow's current page when an animation ends,
 * with animationType choosing the icon. Type 0 shows play and logs an error naming the holder when
 * the holder or its play button is missing; any other type shows replay and does nothing in that
 * case. Start and repeat callbacks have no effect, nor do the four empty private methods.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.animation.Animation;

import com.cyrotia.audioguide.R;
import crashlog.FileLogger;

public final class SlideShowVideoHelpAnimationListener implements Animation.AnimationListener {
    public final int animationType;
    public final SlideShowVideoHelpActivity activity;

    public SlideShowVideoHelpAnimationListener(SlideShowVideoHelpActivity activity, int animationType) {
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
               PlayerViewHolder videoviewholder = activity.currentPageHolder();

               if (videoviewholder != null && videoviewholder.playButton != null) {
                  videoviewholder.playButton.setImageResource(R.drawable.ic_action_replay2);
               }
               break;

            case 0:
            {
                // currentPageHolder is asked at animation end, so the icon goes to whatever page
                // is current then, which may differ from the one shown when the animation began.
                PlayerViewHolder holder = activity.currentPageHolder();
                if (holder != null && holder.playButton != null)
                    holder.playButton.setImageResource(R.drawable.ic_action_play2);
                else
                    FileLogger.logError("SlideShowVideoHelpActivity", (new StringBuilder("holder=[")).append(holder).append("] ==null OR holder.playBtn==null").toString());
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
