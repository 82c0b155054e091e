package via.rider.statemachine.events;

import java.util.Collections;
import java.util.List;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * An authentication error reported by a request; it may arrive in any state.
 */
public class AuthErrorEvent extends Event<APIError> {

    @Override
    public Class getPayloadClassType() {
        return APIError.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(State.class);
    }
}
