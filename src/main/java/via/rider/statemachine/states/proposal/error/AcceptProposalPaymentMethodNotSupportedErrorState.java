package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed because the payment method is not supported for it; an
 * announcement offers another one.
 */
public class AcceptProposalPaymentMethodNotSupportedErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
