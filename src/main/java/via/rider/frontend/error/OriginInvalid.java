/*
 * OriginInvalid holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class OriginInvalid extends TException {

    public OriginInvalid(String message) {
        super(message);
    }

    public OriginInvalid(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
