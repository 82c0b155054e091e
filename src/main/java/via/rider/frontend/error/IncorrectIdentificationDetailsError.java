/*
 * IncorrectIdentificationDetailsError wraps a message, or a message with the server's error code
 * and request id.
 */
package via.rider.frontend.error;

public class IncorrectIdentificationDetailsError extends TException {

    public IncorrectIdentificationDetailsError(String message) {
        super(message);
    }

    public IncorrectIdentificationDetailsError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
