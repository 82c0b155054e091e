/*
 * PreScheduleProposalFailed holds a message, or a message plus the server's error code and request
 * id.
 */
package via.rider.frontend.error;

public class PreScheduleProposalFailed extends TException {

    public PreScheduleProposalFailed(String message) {
        super(message);
    }

    public PreScheduleProposalFailed(String message, String error, String requestId) {
        super(message, error, requestId);
    }
}
