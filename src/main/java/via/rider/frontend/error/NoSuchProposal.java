/*
 * NoSuchProposal holds a message, or also the server's error code and request id.
 */
package via.rider.frontend.error;

public class NoSuchProposal extends TException {

    public NoSuchProposal(String message) {
        super(message);
    }

    public NoSuchProposal(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
