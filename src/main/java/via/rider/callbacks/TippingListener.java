/*
 * Delivers a tipping response on success, or an APIError when loading fails.
 */
package via.rider.callbacks;

import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.error.APIError;

public interface TippingListener {
    void onTippingLoaded(TippingResponse response);
    void onTippingError(APIError error);
}
