/*
 * Distinct TException type; one constructor takes a message, the other adds error and request id.
 */
package via.rider.frontend.error;

public class AccountInactiveError extends TException {

    public AccountInactiveError(String message) {
        super(message);
    }

    public AccountInactiveError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
