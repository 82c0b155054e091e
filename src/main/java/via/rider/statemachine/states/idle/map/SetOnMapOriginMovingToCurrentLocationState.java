package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While setting the origin on the map, the map moves to the rider's current location.
 */
public class SetOnMapOriginMovingToCurrentLocationState<Payload extends IdleStatePayload> extends SetOnMapOriginState<Payload> implements MapMovingStateInterface<Payload> {
}
