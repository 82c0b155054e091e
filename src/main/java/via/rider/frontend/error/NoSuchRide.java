/*
 * NoSuchRide holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class NoSuchRide extends TException {

    public NoSuchRide(String message) {
        super(message);
    }

    public NoSuchRide(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
