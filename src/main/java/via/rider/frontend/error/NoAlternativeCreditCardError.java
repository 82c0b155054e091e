/*
 * NoAlternativeCreditCardError holds a message, or a message plus the error code and request id
 * from the server.
 */
package via.rider.frontend.error;

public class NoAlternativeCreditCardError extends TException {

    public NoAlternativeCreditCardError(String message) {
        super(message);
    }

    public NoAlternativeCreditCardError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
