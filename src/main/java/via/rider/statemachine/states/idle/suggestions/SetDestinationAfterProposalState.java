package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * Back from the proposals to choosing the destination; the previous origin and destination are kept.
 */
public class SetDestinationAfterProposalState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> {
}
