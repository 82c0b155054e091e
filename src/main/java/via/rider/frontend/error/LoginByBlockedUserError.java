/*
 * LoginByBlockedUserError holds a message, or a message plus the server's error code and request
 * id.
 */
package via.rider.frontend.error;

public class LoginByBlockedUserError extends TException {

    public LoginByBlockedUserError(String message) {
        super(message);
    }

    public LoginByBlockedUserError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
