package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The acceptance of the proposal was refused by the service; the payload's dialog explains why.
 */
public class AcceptProposalAcceptanceRefusedErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
