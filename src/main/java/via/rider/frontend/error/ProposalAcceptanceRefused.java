/*
 * ProposalAcceptanceRefused holds a message, or a message plus the server's error code and request
 * id.
 */
package via.rider.frontend.error;

public class ProposalAcceptanceRefused extends TException {

    public ProposalAcceptanceRefused(String message) {
        super(message);
    }

    public ProposalAcceptanceRefused(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
