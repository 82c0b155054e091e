/*
 * NumberOfCreditCardsExceededError holds a message, or a message plus the error code and request
 * id from the server.
 */
package via.rider.frontend.error;

public class NumberOfCreditCardsExceededError extends TException {

    public NumberOfCreditCardsExceededError(String message) {
        super(message);
    }

    public NumberOfCreditCardsExceededError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
