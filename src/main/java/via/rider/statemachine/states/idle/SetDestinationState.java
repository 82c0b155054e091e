package via.rider.statemachine.states.idle;

import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The origin is set and the rider chooses the destination; the origin is shown read-only above
 * the destination suggestions.
 */
public class SetDestinationState<Payload extends IdleStatePayload> extends IdleState<Payload> {
}
