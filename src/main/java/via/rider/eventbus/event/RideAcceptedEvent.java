package via.rider.eventbus.event;

/**
 * The proposal was accepted and the ride created. It is the accepted-response event under the
 * name its poster uses, so the searching for a driver screen receives it.
 */
public class RideAcceptedEvent extends AcceptedProposalResponseReceivedEvent {

    public RideAcceptedEvent(Long rideId) {
        super(rideId);
    }
}
