package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While choosing the destination, the map moves to an origin taken from a favorite marker.
 */
public class SetDestinationMovingToOriginFavoriteMarkerState<Payload extends IdleStatePayload> extends SetDestinationState<Payload> implements MapMovingStateInterface<Payload> {
}
