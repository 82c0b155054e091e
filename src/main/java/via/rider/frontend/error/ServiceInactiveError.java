/*
 * ServiceInactiveError holds a message, or a message plus the server's error code and request id.
 */
package via.rider.frontend.error;

public class ServiceInactiveError extends TException {

    public ServiceInactiveError(String message) {
        super(message);
    }

    public ServiceInactiveError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
