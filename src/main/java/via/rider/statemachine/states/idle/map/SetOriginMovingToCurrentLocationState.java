package via.rider.statemachine.states.idle.map;

import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.payload.IdleStatePayload;

/**
 * While choosing the origin, the map moves to the rider's current location: as with the last known location at the
 * map's start, the camera goes to the origin put there (AddressesViewModel), and the pickup's address is found once it stops.
 */
public class SetOriginMovingToCurrentLocationState<Payload extends IdleStatePayload> extends SetOriginLastKnownLocationState<Payload> implements MapMovingStateInterface<Payload> {
}
