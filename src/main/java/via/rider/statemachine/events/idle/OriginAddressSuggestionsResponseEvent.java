/*
 * Event delivering origin address suggestions to IdleState, wrapped in an
 * AddressSuggestionResponseEventPayload.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.payload.AddressSuggestionResponseEventPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Origin suggestions arrived for the input text.
 */
public class OriginAddressSuggestionsResponseEvent extends Event<AddressSuggestionResponseEventPayload> {

    @Override
    public Class getPayloadClassType() {
        // Kept equal to the Event type argument so the declared payload class and the generic type
        // agree.
        return AddressSuggestionResponseEventPayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // IdleState is the only state this event lists.
        return Collections.singletonList(IdleState.class);
    }
}
