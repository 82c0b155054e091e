/*
 * TooManyPersonas holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class TooManyPersonas extends TException {

    public TooManyPersonas(String message) {
        super(message);
    }

    public TooManyPersonas(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
