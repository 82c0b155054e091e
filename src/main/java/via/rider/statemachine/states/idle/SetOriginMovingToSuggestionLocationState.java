package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * An origin suggestion was picked; the map moves to it.
 */
public class SetOriginMovingToSuggestionLocationState<Payload extends IdleStatePayload> extends SetOriginState<Payload> implements MapMovingStateInterface<Payload> {
}
