package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed because the credit card is invalid; the rider is led to the
 * payment methods.
 */
public class AcceptProposalCreditCardInvalidErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
