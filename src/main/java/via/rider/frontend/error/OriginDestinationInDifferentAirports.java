/*
 * OriginDestinationInDifferentAirports carries a message, or a message with the error code and
 * request id passed straight to TException.
 */
package via.rider.frontend.error;

public class OriginDestinationInDifferentAirports extends TException {

    public OriginDestinationInDifferentAirports(String message) {
        super(message);
    }

    public OriginDestinationInDifferentAirports(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
