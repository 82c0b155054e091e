/*
 * PrescheduledRideTimeslotError holds a message, or a message plus the error code and request id
 * from the server.
 */
package via.rider.frontend.error;

public class PrescheduledRideTimeslotError extends TException {

    public PrescheduledRideTimeslotError(String message) {
        super(message);
    }

    public PrescheduledRideTimeslotError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
