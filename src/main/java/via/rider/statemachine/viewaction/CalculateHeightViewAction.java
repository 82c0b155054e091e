package via.rider.statemachine.viewaction;

import android.view.View;

/**
 * Asks the activity to place the map's floating buttons (current location, trip support, ticket
 * toggle) above the bottom views. One mode applies: above the address sheet's peek height, above
 * the bottom sheet's height, or only the given margin; with none, the buttons go back down.
 */
public class CalculateHeightViewAction {
    private final int margin;
    private final boolean peekHeight;
    private final boolean marginOnly;
    private final boolean bottomSheetHeight;

    public CalculateHeightViewAction(int margin, boolean peekHeight, boolean marginOnly, boolean bottomSheetHeight) {
        this.margin = margin;
        this.peekHeight = peekHeight;
        this.marginOnly = marginOnly;
        this.bottomSheetHeight = bottomSheetHeight;
    }

    /**
     * The margin is the view's height as last measured (0 for no view).
     */
    public CalculateHeightViewAction(View view, boolean peekHeight, boolean marginOnly, boolean bottomSheetHeight) {
        this(view != null ? view.getMeasuredHeight() : 0, peekHeight, marginOnly, bottomSheetHeight);
    }

    public int getMargin() {
        return margin;
    }

    public boolean isPeekHeight() {
        return peekHeight;
    }

    public boolean isMarginOnly() {
        return marginOnly;
    }

    public boolean isBottomSheetHeight() {
        return bottomSheetHeight;
    }
}
