package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * A destination suggestion was picked; the map moves to it.
 */
public class SetDestinationMovingToSuggestionLocationState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> implements MapMovingStateInterface<Payload> {
}
