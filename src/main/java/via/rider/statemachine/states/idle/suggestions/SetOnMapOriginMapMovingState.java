package via.rider.statemachine.states.idle.suggestions;

import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * The map moves while the rider sets the origin on the map.
 */
public class SetOnMapOriginMapMovingState<Payload extends IdleStatePayload> extends SetOnMapOriginState<Payload> implements MapMovingStateInterface<Payload> {
}
