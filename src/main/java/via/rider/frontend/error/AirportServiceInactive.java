/*
 * Subclass of TException whose two constructors pass their arguments straight to the superclass.
 */
package via.rider.frontend.error;

public class AirportServiceInactive extends TException {

    public AirportServiceInactive(String message) {
        super(message);
    }

    public AirportServiceInactive(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
