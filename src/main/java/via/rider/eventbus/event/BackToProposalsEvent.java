package via.rider.eventbus.event;

/**
 * The suggested proposal view goes back to the proposals.
 */
public class BackToProposalsEvent {

    private final boolean animate;

    public BackToProposalsEvent(boolean animate) {
        this.animate = animate;
    }

    public boolean shouldAnimate() {
        return animate;
    }
}
