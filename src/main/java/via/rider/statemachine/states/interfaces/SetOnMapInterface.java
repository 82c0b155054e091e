package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * A state in which the rider sets the origin or destination by moving the map under the pin (set on map).
 */
public interface SetOnMapInterface<Payload> extends StateInterface<Payload> {
}
