package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Objects;

import via.rider.infra.utils.ListUtils;

/**
 *  Utility for getting keyboard visibility info.
 *  Create {@link KeyboardListener} implementation to register on {@link KeyboardVisibilityUtils}.
 */
public class KeyboardVisibilityUtils {

    /**
     * Shared by every registered view: each layout callback notifies all listeners here, not only
     * the one added with it.
     */
    private static ArrayList<KeyboardListener> listeners = new ArrayList<>();

    /**
     * One process-wide state, so a change is reported once across all observers, and layouts that
     * keep the same state are ignored.
     */
    private static boolean keyboardVisible = false;

    public interface KeyboardListener {

        /**
         * Indicates keyboard visibility.
         *
         * @param visible – {@code boolean} value indicating keyboard visibility state.
         * @param height – height of the visible display frame.
         * @return {@code boolean} value. Means whether to remove the listener.
         */
        boolean onKeyboardVisibilityChanged(boolean visible, int height);

    }

    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi/160 is the dp scale; for example, 100dp at 480dpi gives 300px.
        return valueInDp * (metrics.densityDpi / 160f);
    }

    private static View getContentView(Activity activity) {
        // Uses the first child of the activity's content frame; the activity must already have set
        // its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Determine if keyboard is visible
     *
     * @param activity – instance from which the method is called.
     * @return {@code boolean} is keyboard open.
     */
    public static boolean isKeyboardOpen(Activity activity) {
        final Rect visibleBounds = new Rect();
        final View contentView = getContentView(activity);
        int defaultKeyboardHeightDP = 100;
        int evstimatedKeyboardHeight = Math.round(
                dpToPx(activity, defaultKeyboardHeightDP)
        );
        contentView.getWindowVisibleDisplayFrame(visibleBounds);
        // Root view height minus visible frame height; a difference above 100dp counts as an open
        // keyboard.
        int heightDiff = contentView.getRootView().getHeight() - visibleBounds.height();

        return heightDiff > evstimatedKeyboardHeight;
    }

    /**
     * Add keyboard listener.
     *
     * @param activity – instance from which the method is called.
     * @param listener – check {@link KeyboardListener}
     */
    public static void addKeyboardListener(Activity activity, KeyboardListener listener) {
        registerListener(getContentView(activity), listener);
    }

    /**
     * Register keyboard visibility changes listener.
     *
     * @param listener {@link KeyboardListener}
     */
    private static void registerListener(View activity, KeyboardListener listener) {
        Objects.requireNonNull(activity, "Parameter:activity must not be null");
        Objects.requireNonNull(listener, "Parameter:listener must not be null");

        listeners.add(listener);

        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            private final Rect visibleBounds = new Rect();
            private final int threshold = Math.round(
                    dpToPx(activity.getContext(), 100f)
            );

            @Override public void onGlobalLayout() {
                // Keyboard visibility check
                activity.getWindowVisibleDisplayFrame(visibleBounds);
                int heightDiff = activity.getRootView().getHeight() - visibleBounds.height();
                boolean isOpen = heightDiff > threshold;
                if (isOpen == keyboardVisible) return;
                keyboardVisible = isOpen;

                // Calling listeners
                if (!ListUtils.isEmpty(listeners)) {
                    // Removals wait until the loop ends, because removing during the for-each
                    // would throw ConcurrentModificationException.
                    ArrayList<KeyboardListener> removedListeners = new ArrayList<>();
                    for (KeyboardListener keyboardListener: listeners) {
                        // The height passed is the visible frame height, not the keyboard height.
                        if ( keyboardListener.onKeyboardVisibilityChanged(isOpen, visibleBounds.height()))
                        {
                            removedListeners.add(keyboardListener);
                        }
                    }
                    if (!ListUtils.isEmpty(removedListeners) ) {
                        for (KeyboardListener listener : removedListeners) {
                            listeners.remove(listener);
                        }
                    }
                    if (!listeners.contains(listener)) {
                        activity.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }

        };
        activity.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        activity.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            private boolean paused = false;

            @Override public void onViewAttachedToWindow(View v) {
                if (!paused) return;
                paused = false;
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
                v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                paused = listeners.remove(listener);
                if (!paused) {
                    v.removeOnAttachStateChangeListener(this);
                }
            }

        });
    }

    /**
     * Add keyboard listener to a view
     *
     * @param view – view to which apply the listener.
     * @param listener – check {@link KeyboardListener}
     */
    public static void addKeyboardListenerToView(View view, KeyboardListener listener) {
        // Observes the view's root, so any view inside the window can be passed.
        registerListener(view.getRootView(), listener);
    }

}
