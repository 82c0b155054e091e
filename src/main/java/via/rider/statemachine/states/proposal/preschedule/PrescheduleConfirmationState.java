package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.PrescheduleConfirmationStatePayload;

/**
 * The prescheduled ride is booked; its confirmation (title and message of the response) is
 * shown.
 */
public class PrescheduleConfirmationState<Payload extends PrescheduleConfirmationStatePayload> extends PrescheduleState<Payload> {
}
