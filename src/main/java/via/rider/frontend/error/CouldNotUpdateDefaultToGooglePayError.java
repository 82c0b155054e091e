/*
 * Subclass of TException; one constructor takes a message, the other adds an error string and
 * request id.
 */
package via.rider.frontend.error;

public class CouldNotUpdateDefaultToGooglePayError extends TException {

    public CouldNotUpdateDefaultToGooglePayError(String message) {
        super(message);
    }

    public CouldNotUpdateDefaultToGooglePayError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
