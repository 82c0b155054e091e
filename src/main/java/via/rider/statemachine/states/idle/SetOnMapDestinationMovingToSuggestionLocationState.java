package via.rider.statemachine.states.idle;

import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While setting the destination on the map, a suggestion was picked; the map moves to it.
 */
public class SetOnMapDestinationMovingToSuggestionLocationState<Payload extends IdleStatePayload> extends SetOnMapDestinationState<Payload> implements MapMovingStateInterface<Payload> {
}
