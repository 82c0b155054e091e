/*
 * Reports the layout of the accepted proposal view: the heights of its top and bottom parts and
 * whether the location button shows, as plain values fixed at construction.
 */
package via.rider.eventbus.event;

/**
 * The accepted proposal view was shown with these heights.
 */
public class ProposalShownEvent {

    /**
     * Heights are stored exactly as given, with no unit conversion or range check here.
     */
    private final int topViewHeight;
    private final int bottomViewHeight;
    private final boolean locationButtonVisible;

    public ProposalShownEvent(int topViewHeight, int bottomViewHeight, boolean locationButtonVisible) {
        this.topViewHeight = topViewHeight;
        this.bottomViewHeight = bottomViewHeight;
        this.locationButtonVisible = locationButtonVisible;
    }

    public int getTopViewHeight() {
        return topViewHeight;
    }

    public int getBottomViewHeight() {
        return bottomViewHeight;
    }

    public boolean isLocationButtonVisible() {
        return locationButtonVisible;
    }
}
