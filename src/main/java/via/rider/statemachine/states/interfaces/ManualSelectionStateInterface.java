package via.rider.statemachine.states.interfaces;

import via.statemachine.StateInterface;

/**
 * A state in which the rider picks the origin or destination from a manual selection list (stops of a zone).
 */
public interface ManualSelectionStateInterface<Payload> extends StateInterface<Payload> {
}
