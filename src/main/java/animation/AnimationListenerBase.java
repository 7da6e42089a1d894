package animation;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing; subclasses override the ones they need.
 */
public abstract class AnimationListenerBase implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
