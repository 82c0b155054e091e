/*
 * Holds the bottom and top map paddings the sheet asks for, plus whether its top view is shown.
 * All three are set once in the constructor and only read afterwards.
 */
package via.rider.eventbus.event;

/**
 * The accepted proposal sheet asks for these map paddings.
 */
public class BottomPaddingEvent {

    private final int bottomPadding;
    private final int topPadding;
    /**
     * The flag is passed on as given; nothing here ties it to topPadding.
     */
    private final boolean topViewShown;

    public BottomPaddingEvent(int bottomPadding, int topPadding, boolean topViewShown) {
        this.bottomPadding = bottomPadding;
        this.topPadding = topPadding;
        this.topViewShown = topViewShown;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public boolean isTopViewShown() {
        return topViewShown;
    }
}
