/*
 * MustHaveSubscriptionToAutoRenewError carries a message, or a message with the error code and
 * request id passed on to TException.
 */
package via.rider.frontend.error;

public class MustHaveSubscriptionToAutoRenewError extends TException {

    public MustHaveSubscriptionToAutoRenewError(String message) {
        super(message);
    }

    public MustHaveSubscriptionToAutoRenewError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
