/*
 * Carries the state and the event that were refused, with a message naming both classes. The
 * three-argument constructor makes it non-fatal.
 */
package via.statemachine.exceptions;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * An event arrived in a state that does not accept it.
 */
public class IllegalEventInStateException extends StateMachineException {

    /**
     * Both fields are transient, so they are not serialized and the getters return null on a
     * deserialized copy.
     */
    private final transient State state;
    private final transient Event event;

    public IllegalEventInStateException(State state, Event event, String message) {
        this(state, event, message, false);
    }

    public IllegalEventInStateException(State state, Event event, String message, boolean fatal) {
        // A null event or state is written as "null" rather than failing, e.g. "Event null in
        // state …".
        super("Event " + (event != null ? event.getClass().getName() : "null") + " in state "
                + (state != null ? state.getClass().getName() : "null") + ": " + message, fatal);
        this.state = state;
        this.event = event;
    }

    public State getState() {
        return state;
    }

    public Event getEvent() {
        return event;
    }
}
