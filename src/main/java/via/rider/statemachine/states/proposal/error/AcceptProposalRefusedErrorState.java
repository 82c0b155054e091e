package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The ride was refused when accepting the proposal; the rider may try again or cancel.
 */
public class AcceptProposalRefusedErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
