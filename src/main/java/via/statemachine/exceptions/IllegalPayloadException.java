package via.statemachine.exceptions;

/**
 * A payload that does not fit the state or event it is given to.
 */
public class IllegalPayloadException extends StateMachineException {

    public IllegalPayloadException(String message, boolean fatal) {
        super(message, fatal);
    }
}
