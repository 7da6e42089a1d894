package com.cyrotia.audioguide.ui.activities.chat;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends the fade of a chat slide's controls: kind 0 (the video started) hides them, kind 1 (the
 * video paused) keeps them shown.
 */
public final class SlideShowAnimationListener implements Animation.AnimationListener {

    public final SlideShowChatActivity activity;
    public final int kind;

    public SlideShowAnimationListener(SlideShowChatActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.getCurrentPage().container.setVisibility(kind == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
