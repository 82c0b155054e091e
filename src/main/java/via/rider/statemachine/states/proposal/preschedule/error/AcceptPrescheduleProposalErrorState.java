package via.rider.statemachine.states.proposal.preschedule.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;

/**
 * Booking the prescheduled proposal failed (the payload holds the error).
 */
public class AcceptPrescheduleProposalErrorState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
