package via.rider.eventbus.event;

/**
 * The rider navigates back from the scheduler.
 */
public class NavigateBackEvent {

    private final boolean animate;

    public NavigateBackEvent(boolean animate) {
        this.animate = animate;
    }

    public boolean shouldAnimate() {
        return animate;
    }
}
