package via.rider.eventbus.event;

/**
 * The accept proposal response arrived; the ride has this id (null when unknown).
 */
public class AcceptedProposalResponseReceivedEvent {

    private final Long rideId;

    public AcceptedProposalResponseReceivedEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
