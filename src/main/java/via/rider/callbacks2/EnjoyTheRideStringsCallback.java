/*
 * Receives either the enjoy-the-ride screen strings response or an APIError when the request
 * fails.
 */
package via.rider.callbacks2;

import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.infra.frontend.error.APIError;

public interface EnjoyTheRideStringsCallback {

    void onError(APIError error);

    void onSuccess(GetEnjoyTheRideScreenStringsResponse response);
}
