/*
 * Adds no fields to TException; constructors forward either a message alone or message, error and
 * request id.
 */
package via.rider.frontend.error;

public class CannotDeleteCreditCardError extends TException {

    public CannotDeleteCreditCardError(String message) {
        super(message);
    }

    public CannotDeleteCreditCardError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
