package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The map moves while the rider sets the destination on the map.
 */
public class SetOnMapDestinationMapMovingState<Payload extends IdleStatePayload> extends SetOnMapDestinationState<Payload> implements MapMovingStateInterface<Payload> {
}
