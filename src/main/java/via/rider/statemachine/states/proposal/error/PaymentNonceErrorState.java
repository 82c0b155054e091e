package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The payment verification (payment nonce) of the proposal failed.
 */
public class PaymentNonceErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
