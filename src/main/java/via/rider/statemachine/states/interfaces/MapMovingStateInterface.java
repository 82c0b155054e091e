package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * A state in which the map camera is moving, by the rider's hand or by an animation; the address bubble shows its moving look and geocoding waits for the move to end.
 */
public interface MapMovingStateInterface<Payload> extends StateInterface<Payload> {
}
