package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed: a small van cannot be booked with the chosen extra passengers
 * (child booster).
 */
public class AcceptProposalUnableSmallVanWithCbErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
