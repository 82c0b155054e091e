package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The extra passenger types of a prescheduled ride are requested.
 */
public class RequestingExtraPassengersState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
