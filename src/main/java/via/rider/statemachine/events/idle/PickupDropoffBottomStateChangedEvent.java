package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The pickup/dropoff bottom sheet changed state; the payload is the bottom sheet state.
 */
public class PickupDropoffBottomStateChangedEvent extends Event<Integer> {

    @Override
    public Class getPayloadClassType() {
        return Integer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
