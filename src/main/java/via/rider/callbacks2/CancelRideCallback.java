/*
 * Receives the result of cancelling a ride: a CancelRideResponse on success, otherwise an
 * APIError.
 */
package via.rider.callbacks2;

import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.error.APIError;

public interface CancelRideCallback {

    void onSuccess(CancelRideResponse response);

    void onError(APIError error);
}
