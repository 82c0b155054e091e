/*
 * SheetCallback's default methods delegate here: the close-action state is the constant 4 for any
 * callback, slide handling does nothing, and onStateChanged is likewise empty.
 */
package via.rider.callbacks;

import android.view.View;

public final class SheetDefaults {

    public static int getDefaultState(SheetCallback callback) {
        return 4;
    }

    public static void onStateChanged(SheetCallback callback, View bottomSheet, int newState) {
        // Deliberately empty.
    }

    public static void onSlide(SheetCallback callback, View bottomSheet, float slideOffset) {
        // Deliberately empty.
    }
}
