package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal needs the rider's CPF (tax number), which is missing.
 */
public class AcceptProposalRiderMissingCPFErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
