/*
 * Declares an event with an APIError payload that lists BaseRiderTripState as its one supported
 * current state, the same class that PersonaChangeResponseEvent lists for its
 * ChoosePersonaResponse payload.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Changing the persona failed.
 */
public class ChangePersonaErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // Matches the Event<APIError> type argument.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
