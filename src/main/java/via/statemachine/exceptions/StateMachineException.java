package via.statemachine.exceptions;

/**
 * Base of the state machine's errors. A fatal one is rethrown by the machine; a non-fatal one
 * (an event that does not fit the current state, a bad payload …) is logged and the event is
 * dropped, leaving the current state as it is.
 */
public class StateMachineException extends RuntimeException {

    private final boolean fatal;

    public StateMachineException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public StateMachineException(String message, Throwable cause, boolean fatal) {
        super(message, cause);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
