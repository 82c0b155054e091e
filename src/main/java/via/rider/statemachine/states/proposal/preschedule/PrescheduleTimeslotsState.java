package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The rider chooses the time of the ride from the timeslots.
 */
public class PrescheduleTimeslotsState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> implements IPrescheduleStepState {
}
