/*
 * Fetches the rider's configuration using the shared AuthClientBody and
 * ViaApi.getRiderConfigurations, with a retry policy added only on the app start-up path.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetRiderConfigurationsRequest extends RiderBaseRequest<GetRiderConfigurationResponse, AuthClientBody> {

    public GetRiderConfigurationsRequest(AuthCredentials authCredentials,
                                         Long riderId,
                                         ClientInfo clientInfo,
                                         ResponseListener<GetRiderConfigurationResponse> responseListener,
                                         ErrorListener errorListener, boolean isAppOnInitFlow) {
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);

        // A custom retry policy is set only when isAppOnInitFlow is true: initial delay 1, up to 5
        // retries, multiplier 2. If the multiplier scales each successive delay, the waits run 1,
        // 2, 4, 8, 16. Otherwise this class sets no policy.
        if (isAppOnInitFlow) {
            setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(1).withMaxRetries(5).withRetryMultiplier(2).build());
        }
    }

    @NonNull
    @Override
    protected Call<GetRiderConfigurationResponse> getCall() {
        return getViaApi().getRiderConfigurations(getRequestBody());
    }
}
