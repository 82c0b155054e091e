/*
 * RideStatusError holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class RideStatusError extends TException {

    public RideStatusError(String message) {
        super(message);
    }

    public RideStatusError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
