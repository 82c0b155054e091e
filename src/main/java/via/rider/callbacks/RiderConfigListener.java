/*
 * Delivers the loaded rider configuration response, or the APIError when the load fails.
 */
package via.rider.callbacks;

import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.error.APIError;

public interface RiderConfigListener {
    void onConfigLoaded(GetRiderConfigurationResponse response);
    void onConfigError(APIError error);
}
