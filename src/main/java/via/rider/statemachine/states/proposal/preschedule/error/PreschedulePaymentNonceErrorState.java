package via.rider.statemachine.states.proposal.preschedule.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;

/**
 * The payment verification (payment nonce) of the prescheduled proposal failed.
 */
public class PreschedulePaymentNonceErrorState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
