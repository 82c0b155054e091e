/*
 * Event carrying the first pickup/dropoff bottom sheet state as an Integer, declared for IdleState
 * only. PickupDropoffBottomStateChangedEvent carries later changes with the same payload type.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The pickup/dropoff bottom sheet got its first state.
 */
public class PickupDropoffBottomStateInitEvent extends Event<Integer> {

    @Override
    public Class getPayloadClassType() {
        return Integer.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
