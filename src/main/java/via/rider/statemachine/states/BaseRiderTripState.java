package via.rider.statemachine.states;

import via.statemachine.State;

/**
 * Base of every state of the rider's trip: idle (choosing origin and destination), proposal,
 * and the legacy ride states. The map view uses it as the parent class of states that are not
 * idle.
 */
public abstract class BaseRiderTripState<Payload> extends State<Payload> {

    /**
     * Whether the service areas are drawn on the map while this state is current. Only the states
     * in which the rider picks an origin or destination show them.
     */
    public boolean showServiceAreas() {
        return false;
    }
}
