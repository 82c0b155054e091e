/*
 * Loads the rider's account, optionally with retries. The constructor builds an AuthClientBody
 * from auth, rider and client info and sets a retry policy only when withRetry is true. getCall
 * requests the account through getAccount.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetAccountRequest extends RiderBaseRequest<GetAccountResponse, AuthClientBody> {

    public GetAccountRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, boolean withRetry,
                             ResponseListener<GetAccountResponse> responseListener, ErrorListener errorListener) {
        super(new AuthClientBody(auth, riderId, clientInfo), responseListener, errorListener);
        // When withRetry is false no retry policy is set here, so the request keeps whatever
        // policy the base class starts with.
        if (withRetry) {
            int initialDelay = 4;
            int maxAttempts = 7;
            int multiplier = 2;
            // Same values as FeatureTogglesRequest: initial delay 4, max retries 7, multiplier 2.
            setRetryPolicy(RetryPolicy.newBuilder()
                    .withInitialDelay(initialDelay)
                    .withMaxRetries(maxAttempts)
                    .withRetryMultiplier(multiplier)
                    .build());
        }
    }

    @NonNull
    @Override
    protected Call<GetAccountResponse> getCall() {
        return getViaApi().getAccount(getRequestBody());
    }
}
