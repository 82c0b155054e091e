/*
 * Receives the result of accepting a proposal: an AcceptProposalResponse on success, otherwise an
 * APIError.
 */
package via.rider.callbacks2;

import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.infra.frontend.error.APIError;

public interface AcceptProposalCallback {

    void onSuccess(AcceptProposalResponse response);

    void onError(APIError error);
}
