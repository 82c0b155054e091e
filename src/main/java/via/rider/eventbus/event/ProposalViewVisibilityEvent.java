package via.rider.eventbus.event;

/**
 * The accepted proposal view was shown or hidden.
 */
public class ProposalViewVisibilityEvent {

    private final boolean visible;

    public ProposalViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
