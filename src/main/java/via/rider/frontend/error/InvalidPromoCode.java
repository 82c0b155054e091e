/*
 * InvalidPromoCode holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class InvalidPromoCode extends TException {

    public InvalidPromoCode(String message) {
        super(message);
    }

    public InvalidPromoCode(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
