package via.rider.statemachine;

import android.view.View;

/**
 * Visibility of a view as the state machine asks for it: a plain View visibility, or one that is
 * reached through an animation.
 */
public enum AnimatedVisibility {
    VISIBLE(View.VISIBLE, false),
    INVISIBLE(View.INVISIBLE, false),
    GONE(View.GONE, false),
    ANIMATE_VISIBLE(View.VISIBLE, true),
    ANIMATE_INVISIBLE(View.INVISIBLE, true),
    ANIMATE_GONE(View.GONE, true);

    private final int mVisibility;
    private final boolean mAnimated;

    AnimatedVisibility(int visibility, boolean animated) {
        mVisibility = visibility;
        mAnimated = animated;
    }

    /**
     * The View visibility (View.VISIBLE, View.INVISIBLE or View.GONE) the view ends with.
     */
    public int getVisibility() {
        return mVisibility;
    }

    public boolean isAnimated() {
        return mAnimated;
    }

    public boolean isVisible() {
        return mVisibility == View.VISIBLE;
    }

    /**
     * The non-animated value for a View visibility.
     */
    public static AnimatedVisibility fromVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return VISIBLE;
            case View.INVISIBLE:
                return INVISIBLE;
            default:
                return GONE;
        }
    }

    /**
     * The animated value for a View visibility.
     */
    public static AnimatedVisibility animatedFromVisibility(int visibility) {
        switch (visibility) {
            case View.VISIBLE:
                return ANIMATE_VISIBLE;
            case View.INVISIBLE:
                return ANIMATE_INVISIBLE;
            default:
                return ANIMATE_GONE;
        }
    }
}
