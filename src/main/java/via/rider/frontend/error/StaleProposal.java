/*
 * StaleProposal holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class StaleProposal extends TException {

    public StaleProposal(String message) {
        super(message);
    }

    public StaleProposal(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
