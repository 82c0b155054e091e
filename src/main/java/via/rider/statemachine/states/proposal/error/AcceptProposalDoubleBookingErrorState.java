package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed because the rider already has a ride at that time.
 */
public class AcceptProposalDoubleBookingErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
