package via.rider.util;

import android.view.View;

import via.rider.statemachine.AnimatedVisibility;

/**
 * Views shown and hidden as the state machine asks (data binding's animatedVisibility).
 */
public class ViewUtils {

    private static final long FADE_DURATION_MS = 200;

    /**
     * Sets the visibility at once, or fades the view in or out towards it when it is an animated
     * one.
     */
    public static void applyAnimatedVisibility(View view, AnimatedVisibility visibility) {
        if (view == null || visibility == null) {
            return;
        }
        int target = visibility.getVisibility();
        view.animate().cancel();
        if (!visibility.isAnimated() || view.getVisibility() == target) {
            view.setAlpha(1f);
            view.setVisibility(target);
            return;
        }
        if (visibility.isVisible()) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(FADE_DURATION_MS);
        } else {
            view.animate().alpha(0f).setDuration(FADE_DURATION_MS).withEndAction(() -> {
                view.setVisibility(target);
                view.setAlpha(1f);
            });
        }
    }
}
