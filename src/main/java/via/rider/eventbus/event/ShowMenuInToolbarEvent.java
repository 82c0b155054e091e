package via.rider.eventbus.event;

/**
 * Whether the toolbar shows its menu, and whether the change animates.
 */
public class ShowMenuInToolbarEvent {

    private final boolean visible;
    private final boolean animate;

    public ShowMenuInToolbarEvent(boolean visible, boolean animate) {
        this.visible = visible;
        this.animate = animate;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean shouldAnimate() {
        return animate;
    }
}
