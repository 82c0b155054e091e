/*
 * OriginDestinationInSameAirport carries a message, or a message with the error code and request
 * id passed to TException.
 */
package via.rider.frontend.error;

public class OriginDestinationInSameAirport extends TException {

    public OriginDestinationInSameAirport(String message) {
        super(message);
    }

    public OriginDestinationInSameAirport(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
