/*
 * Once an animation ends, sets the play button image on the holder returned by the slideshow
 * activity's currentSlide(), choosing the image by the mode fixed at construction; the start and
 * repeat callbacks do nothing.
 */
package com.cyrotia.audioguide.ui.activities;

import android.view.animation.Animation;

import com.cyrotia.audioguide.R;

import crashlog.FileLogger;

public final class PlayButtonAnimationListener implements Animation.AnimationListener {
    /**
     * Mode 0 sets the play image when the animation ends, and any other value sets the
     * button_paufpop image.
     */
    public final int mode;
    public final SlideShowActivity activity;

    public PlayButtonAnimationListener(final SlideShowActivity activity, final int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

        switch (mode) {
            case 0:
                PlayerViewHolder holder = this.activity.currentSlide();

                if (holder != null && holder.playButton != null) {
                    holder.playButton.setImageResource(R.drawable.button_play);
                } else {
                    // Only mode 0 logs a missing holder or button; the other branch skips
                    // silently.
                    FileLogger.logError("SlideShowActivity", "holder=[" + holder + "] ==null OR holder.playBtn==null");
                }

                break;

            default:
                PlayerViewHolder holder2 = this.activity.currentSlide();

                if (holder2 != null && holder2.playButton != null) {
                    holder2.playButton.setImageResource(R.drawable.button_paufpop);
                }

                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
