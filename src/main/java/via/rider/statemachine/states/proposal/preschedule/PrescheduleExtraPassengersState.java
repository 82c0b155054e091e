package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The rider sets the extra passengers of the prescheduled ride.
 */
public class PrescheduleExtraPassengersState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> implements IPrescheduleStepState {
}
