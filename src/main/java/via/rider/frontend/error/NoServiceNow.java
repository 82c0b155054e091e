/*
 * NoServiceNow holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class NoServiceNow extends TException {

    public NoServiceNow(String message) {
        super(message);
    }

    public NoServiceNow(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
