/*
 * TException subtype; constructors forward a message alone, or with error and request id.
 */
package via.rider.frontend.error;

public class DestinationInvalid extends TException {

    public DestinationInvalid(String message) {
        super(message);
    }

    public DestinationInvalid(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
