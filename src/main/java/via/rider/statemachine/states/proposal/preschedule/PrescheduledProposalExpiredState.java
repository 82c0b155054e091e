package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The selected prescheduled proposal expired; the rider may request proposals again or go back.
 */
public class PrescheduledProposalExpiredState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
