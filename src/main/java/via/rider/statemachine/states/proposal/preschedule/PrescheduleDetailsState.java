package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The rider enters the details of the prescheduled ride (travel reason and the like).
 */
public class PrescheduleDetailsState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> implements IPrescheduleStepState {
}
