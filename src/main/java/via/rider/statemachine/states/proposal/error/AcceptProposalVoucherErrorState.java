package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed because of the voucher; the rider is led to the promo codes or
 * the payment methods.
 */
public class AcceptProposalVoucherErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
