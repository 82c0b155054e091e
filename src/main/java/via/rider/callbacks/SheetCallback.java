package via.rider.callbacks;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Callback for bottom sheet state and slide events.
 */
public interface SheetCallback {

    /**
     * Callback for when the bottom sheet enters a new state.
     * @param bottomSheet The bottom sheet view.
     * @param newState The new state.
     */
    void onStateChanged(@NonNull View bottomSheet, int newState);

    /**
     * Defines which state should perform an action, such as closing the keyboard.
     * @return The state used to perform an action.
     */
    default int getStateToPerformCloseAction() {
        return SheetDefaults.getDefaultState(this);
    }

    /**
     * Callback for when the bottom sheet slides.
     * @param bottomSheet The bottom sheet view.
     * @param slideOffset The new offset of this bottom sheet.
     */
    default void onSlide(@NonNull View bottomSheet, float slideOffset) {
        SheetDefaults.onSlide(this, bottomSheet, slideOffset);
    }
}
