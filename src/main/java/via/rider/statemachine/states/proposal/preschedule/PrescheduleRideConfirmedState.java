package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The prescheduled ride is booked and no confirmation text came with it.
 */
public class PrescheduleRideConfirmedState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
