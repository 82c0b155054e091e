/*
 * Distinct TException type; constructors pass a message, or a message with error string and
 * request id, to the superclass.
 */
package via.rider.frontend.error;

public class CannotRemoveLastCreditCardError extends TException {

    public CannotRemoveLastCreditCardError(String message) {
        super(message);
    }

    public CannotRemoveLastCreditCardError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
