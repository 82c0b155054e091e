/*
 * Distinct TException type; both constructors delegate their arguments unchanged to the
 * superclass.
 */
package via.rider.frontend.error;

public class DoubleBookingError extends TException {

    public DoubleBookingError(String message) {
        super(message);
    }

    public DoubleBookingError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
