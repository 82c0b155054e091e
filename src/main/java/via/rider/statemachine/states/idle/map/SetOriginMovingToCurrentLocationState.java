package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While choosing the origin, the map moves to the rider's current location.
 */
public class SetOriginMovingToCurrentLocationState<Payload extends IdleStatePayload> extends SetOriginState<Payload> implements MapMovingStateInterface<Payload> {
}
