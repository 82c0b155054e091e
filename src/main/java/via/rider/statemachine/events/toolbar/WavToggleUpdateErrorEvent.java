/*
 * Declares an event with an APIError payload that lists IdleState as its one supported current
 * state, the same state that ClickToolbarWavButtonEvent lists.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Updating the WAV setting failed.
 */
public class WavToggleUpdateErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // An immutable one-element list; callers cannot add states to it.
        return Collections.singletonList(IdleState.class);
    }
}
