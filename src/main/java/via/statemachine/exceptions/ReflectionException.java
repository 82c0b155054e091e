package via.statemachine.exceptions;

/**
 * A state, event or handler method could not be reached through reflection.
 */
public class ReflectionException extends StateMachineException {

    public ReflectionException(String message, Throwable cause, boolean fatal) {
        super(message, cause, fatal);
    }
}
