package via.rider.statemachine.events;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.ForceUpdateGoToStoreState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Sent after the store was opened from the force update state.
 */
public class GoToStoreEvent extends Event {

    /**
     * A null payload class marks this event as carrying no payload.
     */

    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ForceUpdateGoToStoreState.class);
    }
}
