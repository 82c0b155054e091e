/*
 * A TException subtype; its constructors forward a message, optionally with error string and
 * request id.
 */
package via.rider.frontend.error;

public class AccountExistsError extends TException {

    public AccountExistsError(String message) {
        super(message);
    }

    public AccountExistsError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
