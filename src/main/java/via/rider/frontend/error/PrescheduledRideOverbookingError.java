/*
 * PrescheduledRideOverbookingError holds a message, or a message plus the error code and request
 * id from the server.
 */
package via.rider.frontend.error;

public class PrescheduledRideOverbookingError extends TException {

    public PrescheduledRideOverbookingError(String message) {
        super(message);
    }

    public PrescheduledRideOverbookingError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
