/*
 * Callback with a single method that receives an APIError.
 */
package via.rider.callbacks2;

import via.rider.infra.frontend.error.APIError;

public interface ApiErrorCallback {
    void onError(APIError error);
}
