/*
 * Declares an event whose Boolean payload reports the soft keyboard's visibility, with the base
 * State class as its only supported current state.
 */
package via.rider.statemachine.events.activity;

import java.util.Collections;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * The soft keyboard was shown (true) or hidden (false).
 */
public class KeyboardVisibilityChangeEvent extends Event<Boolean> {

    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(State.class);
    }
}
