package animation;

import android.view.animation.Animation;

/**
 * Animation listener that ignores start and repeat; subclasses act when the animation ends.
 */
public abstract class AnimationListenerBase implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
