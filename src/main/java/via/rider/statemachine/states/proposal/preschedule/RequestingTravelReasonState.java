package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The travel reasons of a prescheduled business ride are requested.
 */
public class RequestingTravelReasonState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
