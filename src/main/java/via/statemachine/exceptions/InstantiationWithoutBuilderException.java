package via.statemachine.exceptions;

/**
 * A state or event was created directly instead of through its Builder.
 */
public class InstantiationWithoutBuilderException extends StateMachineException {

    public InstantiationWithoutBuilderException(String message, boolean fatal) {
        super(message, fatal);
    }
}
