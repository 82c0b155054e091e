package via.rider.statemachine.states.proposal.preschedule;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The prescheduling flow starts; its first step is chosen from the flow tracker.
 */
public class StartPrescheduleFlowState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {
}
