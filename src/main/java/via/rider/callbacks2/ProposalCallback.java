package via.rider.callbacks2;

import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.frontend.error.APIError;

public interface ProposalCallback {

    void onSuccess(ProposalResponse response);

    /**
     * Errors arrive through onProposalError, not onError, unlike the other response callbacks in this
     * package.
     */
    void onProposalError(APIError error);
}
