package via.rider.statemachine.states.proposal.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Accepting the proposal failed because of the voucher code.
 */
public class AcceptProposalVoucherCodeErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {
}
