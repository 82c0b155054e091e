/*
 * InvalidPersonaEmail holds a message, or also the error code and request id sent by the server.
 */
package via.rider.frontend.error;

public class InvalidPersonaEmail extends TException {

    public InvalidPersonaEmail(String message) {
        super(message);
    }

    public InvalidPersonaEmail(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
