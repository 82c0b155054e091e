/*
 * InvalidPersona holds a message, or also the error code and request id from the server.
 */
package via.rider.frontend.error;

public class InvalidPersona extends TException {

    public InvalidPersona(String message) {
        super(message);
    }

    public InvalidPersona(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
