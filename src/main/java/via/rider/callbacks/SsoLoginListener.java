/*
 * Delivers the SSO login URL response on success, which is annotated non-null, or an APIError on
 * failure.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;

import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.error.APIError;

public interface SsoLoginListener {
    void onSsoUrlLoaded(@NonNull GetSSOLoginUrlResponse response);
    void onSsoError(APIError error);
}
