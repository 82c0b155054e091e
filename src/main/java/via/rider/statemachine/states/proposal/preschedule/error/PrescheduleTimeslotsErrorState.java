package via.rider.statemachine.states.proposal.preschedule.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;

/**
 * Requesting the timeslots (or their methods) of the prescheduled ride failed.
 */
public class PrescheduleTimeslotsErrorState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
