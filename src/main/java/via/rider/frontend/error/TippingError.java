/*
 * TippingError holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class TippingError extends TException {

    public TippingError(String message) {
        super(message);
    }

    public TippingError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
