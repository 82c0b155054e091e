package mvvm.base.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import via.statemachine.utils.ActionCallback;

/**
 * The animation a view plays when its state changes, with what to do just before it starts and
 * once it has ended (either may be null).
 */
public class SwapAnimationResult {

    private final Animator animator;
    private final ActionCallback<Object> onStart;
    private final ActionCallback<Object> onEnd;

    public SwapAnimationResult(Animator animator, ActionCallback<Object> onStart, ActionCallback<Object> onEnd) {
        this.animator = animator;
        this.onStart = onStart;
        this.onEnd = onEnd;
    }

    public Animator getAnimator() {
        return animator;
    }

    public ActionCallback<Object> getOnStart() {
        return onStart;
    }

    public ActionCallback<Object> getOnEnd() {
        return onEnd;
    }

    /**
     * Runs the start callback, then the animation; the end callback runs when it ends (at once
     * when there is no animation).
     */
    public void start() {
        if (onStart != null) {
            onStart.call(null);
        }
        if (animator == null) {
            if (onEnd != null) {
                onEnd.call(null);
            }
            return;
        }
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    onEnd.call(null);
                }
            });
        }
        animator.start();
    }
}
