/*
 * Receives either a GetAccountResponse on success or an APIError on failure.
 */
package via.rider.callbacks2;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;

public interface GetAccountCallback {

    void onSuccess(GetAccountResponse response);

    void onError(APIError error);
}
