/*
 * Declares an event carrying the clicked origin SerializableSuggestion, accepted only in
 * IdleState.
 */
package via.rider.statemachine.events.idle;

import java.util.Collections;
import java.util.List;

import via.rider.model.SerializableSuggestion;
import via.rider.statemachine.states.idle.IdleState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Add-to-favorite was clicked on an origin suggestion.
 */
public class ClickAddOriginSuggestionToFavoriteEvent extends Event<SerializableSuggestion> {

    @Override
    public Class getPayloadClassType() {
        // Returns the class the payload is declared as, matching the Event<SerializableSuggestion>
        // type argument so the two stay in step.
        return SerializableSuggestion.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(IdleState.class);
    }
}
