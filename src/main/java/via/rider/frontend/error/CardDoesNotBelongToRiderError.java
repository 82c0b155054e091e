/*
 * A catchable TException subtype; constructors forward a message alone, or with an error string
 * and request id.
 */
package via.rider.frontend.error;

public class CardDoesNotBelongToRiderError extends TException {

    public CardDoesNotBelongToRiderError(String message) {
        super(message);
    }

    public CardDoesNotBelongToRiderError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
