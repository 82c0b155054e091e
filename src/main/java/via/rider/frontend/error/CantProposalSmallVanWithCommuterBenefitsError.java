/*
 * A TException subtype with no extra state; its two constructors hand a message, or a message plus
 * error and request id, to TException.
 */
package via.rider.frontend.error;

public class CantProposalSmallVanWithCommuterBenefitsError extends TException {

    public CantProposalSmallVanWithCommuterBenefitsError(String message) {
        super(message);
    }

    public CantProposalSmallVanWithCommuterBenefitsError(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
