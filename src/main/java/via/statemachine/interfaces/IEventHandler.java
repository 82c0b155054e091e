package via.statemachine.interfaces;

import java.util.Collections;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateEventPair;
import via.statemachine.exceptions.IllegalEventInStateException;

/**
 * An event handler of the {@link via.statemachine.StateMachine}. The events it takes are listed
 * in its {@link via.statemachine.annotations.AutoEventHandler} annotation; for each of them it has
 * a public method {@code State anyName(State currentState, TheEvent event)} that returns the next
 * state.
 */
public interface IEventHandler {

    /**
     * States in which this handler takes events it lists, beyond the events' own supported states.
     * Where several handlers list the same event, the one with a pair for the current state wins.
     */
    default List<StateEventPair> getHandledStateEventPairs() {
        return Collections.emptyList();
    }

    /**
     * Checks that the event may be handled in the current state: the state is one of the event's
     * supported states and none of its excluded ones, or this handler lists a pair for it.
     *
     * @throws IllegalEventInStateException if not
     */
    default void verifyRequiredState(State currentState, Event event) throws IllegalEventInStateException {
        if (event == null) {
            throw new IllegalEventInStateException(currentState, null, "no event");
        }
        for (StateEventPair pair : getHandledStateEventPairs()) {
            if (pair.matches(currentState, event)) {
                return;
            }
        }
        if (!isSupportedInState(event, currentState)) {
            throw new IllegalEventInStateException(currentState, event, "the event does not support this state");
        }
    }

    /**
     * Whether the state is one of the event's supported current states and none of its excluded
     * ones.
     */
    static boolean isSupportedInState(Event event, State state) {
        if (state == null) {
            return false;
        }
        for (Object excluded : event.getExcludedCurrentStates()) {
            if (((Class<?>) excluded).isInstance(state)) {
                return false;
            }
        }
        for (Object supported : event.getSupportedCurrentStates()) {
            if (((Class<?>) supported).isInstance(state)) {
                return true;
            }
        }
        return false;
    }
}
