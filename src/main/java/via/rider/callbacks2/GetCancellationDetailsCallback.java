/*
 * Receives cancellation details as a GetCancellationDetailsResponse, or an APIError if they could
 * not be fetched.
 */
package via.rider.callbacks2;

import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;

public interface GetCancellationDetailsCallback {

    void onError(APIError error);

    void onSuccess(GetCancellationDetailsResponse response);
}
