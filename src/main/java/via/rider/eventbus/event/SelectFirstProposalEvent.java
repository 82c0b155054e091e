package via.rider.eventbus.event;

/**
 * The rider asked to select the first proposal.
 */
public class SelectFirstProposalEvent {
}
