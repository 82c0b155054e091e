/*
 * SuspiciousEmail holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class SuspiciousEmail extends TException {

    public SuspiciousEmail(String message) {
        super(message);
    }

    public SuspiciousEmail(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
