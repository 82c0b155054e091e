/*
 * Fetches feature toggles with retries on failure. The constructor wraps auth, rider and client
 * info and a list of payment method types into a FeatureTogglesBody, then installs a retry policy.
 * getCall sends the body through featureToggle.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.body.FeatureTogglesBody;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class FeatureTogglesRequest extends RiderBaseRequest<FeatureTogglesResponse, FeatureTogglesBody> {
    public FeatureTogglesRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo,
                                 List<PaymentMethodType> countriesToQuery, ResponseListener<FeatureTogglesResponse> responseListener,
                                 ErrorListener errorListener) {
        // The parameter named countriesToQuery is a list of PaymentMethodType and becomes the
        // body's last argument.
        super(new FeatureTogglesBody(auth, riderId, clientInfo, countriesToQuery), responseListener, errorListener);
        int initialDelay = 4;
        int maxAttempts = 7;
        int multiplier = 2;
        // Retry settings are initial delay 4, max retries 7 (from the local maxAttempts) and
        // multiplier 2, the same values GetAccountRequest and ServiceAreaRequest2 use.
        setRetryPolicy(RetryPolicy.newBuilder()
                .withInitialDelay(initialDelay)
                .withMaxRetries(maxAttempts)
                .withRetryMultiplier(multiplier)
                .build());
    }

    @NonNull
    @Override
    protected Call<FeatureTogglesResponse> getCall() {
        return getViaApi().featureToggle(getRequestBody());
    }
}
