/*
 * Event raised when the response to a WAV setting update arrives. Its payload is the account
 * response, and it names the idle state as the only state it applies to.
 */
package via.rider.statemachine.events.toolbar;

import java.util.Collections;
import java.util.List;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The WAV setting was updated; the payload is the account response.
 */
public class WavToggleUpdateResponseEvent extends Event<GetAccountResponse> {

    @Override
    public Class getPayloadClassType() {
        return GetAccountResponse.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Immutable one-element list, so callers cannot add states to it.
        return Collections.singletonList(IdleState.class);
    }
}
