package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/**
 * Accepting the proposal failed; the searching for a driver screen closes.
 */
public class AcceptedProposalErrorEvent {

    private final APIError error;

    public AcceptedProposalErrorEvent(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}
