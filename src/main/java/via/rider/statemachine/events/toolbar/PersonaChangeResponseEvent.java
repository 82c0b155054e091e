/*
 * Declares an event carrying a ChoosePersonaResponse and lists BaseRiderTripState as its only
 * supported current state; ChangePersonaErrorEvent lists the same state for an APIError payload.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.statemachine.states.BaseRiderTripState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The persona was changed.
 */
public class PersonaChangeResponseEvent extends Event<ChoosePersonaResponse> {

    @Override
    public Class getPayloadClassType() {
        // Keep this class equal to the Event<ChoosePersonaResponse> type argument.
        return ChoosePersonaResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(BaseRiderTripState.class);
    }
}
