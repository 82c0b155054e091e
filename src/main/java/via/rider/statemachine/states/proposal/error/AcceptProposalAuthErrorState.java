package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed with an authentication error (the payload holds the error).
 */
public class AcceptProposalAuthErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
