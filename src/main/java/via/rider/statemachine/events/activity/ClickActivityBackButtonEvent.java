package via.rider.statemachine.events.activity;

import java.util.Collections;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * The activity's back button was pressed; the handlers decide per state what back means.
 */
public class ClickActivityBackButtonEvent extends Event {

    /**
     * A null payload class marks this event as carrying no payload.
     */

    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(State.class);
    }
}
