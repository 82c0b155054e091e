package via.rider.statemachine.states.proposal.preschedule.error;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;

/**
 * Requesting the extra passenger types of the prescheduled ride failed.
 */
public class PrescheduleExtraPassengersErrorState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
