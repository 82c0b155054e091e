package via.rider.statemachine.states.proposal.preschedule.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;

/**
 * The validation of the prescheduled ride failed.
 */
public class PrescheduleValidateErrorState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
