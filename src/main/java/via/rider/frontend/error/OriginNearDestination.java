/*
 * OriginNearDestination holds a message, or a message plus the server's error code and request id.
 */
package via.rider.frontend.error;

public class OriginNearDestination extends TException {

    public OriginNearDestination(String message) {
        super(message);
    }

    public OriginNearDestination(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
