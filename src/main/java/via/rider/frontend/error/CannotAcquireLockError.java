/*
 * A catchable TException subtype; both constructors only forward message, error and request id
 * upward.
 */
package via.rider.frontend.error;

public class CannotAcquireLockError extends TException {

    public CannotAcquireLockError(String message) {
        super(message);
    }

    public CannotAcquireLockError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
