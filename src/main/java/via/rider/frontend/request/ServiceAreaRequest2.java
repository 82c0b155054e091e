/*
 * Extends ServiceAreaRequest with retries: it builds a ServiceAreaReq from auth, client info and
 * rider id, hands it to the parent constructor, then sets a retry policy.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ServiceAreaReq;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ServiceAreaRequest2 extends ServiceAreaRequest {

    public ServiceAreaRequest2(AuthCredentials auth, Long riderId, ClientInfo clientInfo,
                               ResponseListener<ServiceAreaResponse> responseListener, ErrorListener errorListener) {
        // getCall is not overridden, so the parent's call is used; note the body takes clientInfo
        // before riderId.
        super(new ServiceAreaReq(auth, clientInfo, riderId), responseListener, errorListener);
        int multiplier = 2;
        int maxAttempts = 7;
        int initialDelay = 4;
        // Initial delay 4, max retries 7, multiplier 2, as in FeatureTogglesRequest.
        setRetryPolicy(RetryPolicy.newBuilder()
                .withRetryMultiplier(multiplier)
                .withMaxRetries(maxAttempts)
                .withInitialDelay(initialDelay)
                .build());
    }

}
