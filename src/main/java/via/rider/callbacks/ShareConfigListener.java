/*
 * Delivers the share configuration response, or a plain Throwable on failure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.GetShareConfigurationsResponse;

public interface ShareConfigListener {
    void onShareConfigLoaded(GetShareConfigurationsResponse response);
    void onShareConfigError(Throwable t);
}
