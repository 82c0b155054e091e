/*
 * A distinct TException type with no fields of its own; both constructors delegate message, error
 * and request id upward.
 */
package via.rider.frontend.error;

public class CouldNotGetRiderCurrentRideRouteError extends TException {

    public CouldNotGetRiderCurrentRideRouteError(String message) {
        super(message);
    }

    public CouldNotGetRiderCurrentRideRouteError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
