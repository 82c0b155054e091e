package via.rider.components;

import android.view.animation.Animation;

/** An AnimationListener whose callbacks do nothing unless overridden. */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
        // not needed by default
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // not needed by default
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // not needed by default
    }
}
