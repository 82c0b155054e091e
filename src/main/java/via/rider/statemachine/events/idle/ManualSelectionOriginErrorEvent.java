/*
 * Event carrying the APIError from a failed origin manual-selection request, declared for
 * IdleState only; it mirrors the destination error event.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The origin manual selection request failed.
 */
public class ManualSelectionOriginErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        // Kept equal to the Event<APIError> type argument.
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
