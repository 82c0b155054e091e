/*
 * PrescheduledRideError holds a message, or a message plus the server's error code and request id.
 */
package via.rider.frontend.error;

public class PrescheduledRideError extends TException {

    public PrescheduledRideError(String message) {
        super(message);
    }

    public PrescheduledRideError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
