package via.rider.eventbus.event;

/**
 * The rider tapped to confirm the selected proposal.
 */
public class ConfirmProposalClickEvent {
}
