package via.rider.eventbus.event;

import via.rider.frontend.entity.intermodal.InterModalData;

/**
 * The rider tapped the inter-modal top view of the ride.
 */
public class RideEvent {

    private final InterModalData interModalData;

    public RideEvent(InterModalData interModalData) {
        this.interModalData = interModalData;
    }

    public InterModalData getInterModalData() {
        return interModalData;
    }
}
