/*
 * Carries the proposal id of the ride being boarded and a boxed waiting flag.
 */
package via.rider.eventbus.event;

/**
 * The rider boards the accepted ride.
 */
public class BoardRideEvent {

    private final String proposalId;
    /**
     * The flag is a boxed Boolean that may be null, and unboxing a null directly throws a
     * NullPointerException.
     */
    private final Boolean viaVanWaitingForDriver;

    public BoardRideEvent(String proposalId, Boolean viaVanWaitingForDriver) {
        this.proposalId = proposalId;
        this.viaVanWaitingForDriver = viaVanWaitingForDriver;
    }

    public String getProposalId() {
        return proposalId;
    }

    public Boolean isViaVanWaitingForDriver() {
        return viaVanWaitingForDriver;
    }
}
