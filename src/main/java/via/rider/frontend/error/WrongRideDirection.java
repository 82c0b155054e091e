/*
 * WrongRideDirection holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class WrongRideDirection extends TException {

    public WrongRideDirection(String message) {
        super(message);
    }

    public WrongRideDirection(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
