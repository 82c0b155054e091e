/*
 * PrescheduledRideStatusError holds a message, or a message plus the error code and request id
 * from the server.
 */
package via.rider.frontend.error;

public class PrescheduledRideStatusError extends TException {

    public PrescheduledRideStatusError(String message) {
        super(message);
    }

    public PrescheduledRideStatusError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
