package via.rider.eventbus.event;

/**
 * The current location button was tapped while a proposal is shown.
 */
public class ProposalEvent {
}
