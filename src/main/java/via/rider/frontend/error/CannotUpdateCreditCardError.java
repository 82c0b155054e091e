/*
 * Subclass of TException adding nothing; one constructor takes a message, the other also an error
 * and request id.
 */
package via.rider.frontend.error;

public class CannotUpdateCreditCardError extends TException {

    public CannotUpdateCreditCardError(String message) {
        super(message);
    }

    public CannotUpdateCreditCardError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
