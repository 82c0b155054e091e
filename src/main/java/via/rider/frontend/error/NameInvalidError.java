/*
 * NameInvalidError holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class NameInvalidError extends TException {

    public NameInvalidError(String message) {
        super(message);
    }

    public NameInvalidError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
