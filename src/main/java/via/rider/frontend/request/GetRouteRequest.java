/*
 * Fetches the route for a ride option. Credentials, auth session id, ride option id and client
 * info form a RouteBody, and getCall sends it via ViaApi.getRoute. Every instance gets its own
 * retry policy.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.RouteBody;
import via.rider.frontend.response.GetRouteResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetRouteRequest extends RiderBaseRequest<GetRouteResponse, RouteBody> {

    public GetRouteRequest(AuthCredentials authCredentials,
                           Long authSessionId,
                           String rideOptionId,
                           ClientInfo clientInfo,
                           ResponseListener<GetRouteResponse> responseListener,
                           ErrorListener errorListener) {

        super(new RouteBody(authCredentials, authSessionId, rideOptionId, clientInfo),
                responseListener,
                errorListener);
        // This is set unconditionally after super: initial delay 3, multiplier 2, at most 3
        // retries. If each delay is the previous one times the multiplier, the waits are 3, 6, 12.
        setRetryPolicy(RetryPolicy.newBuilder().withInitialDelay(3).withRetryMultiplier(2).withMaxRetries(3).build());
    }

    @NonNull
    @Override
    protected Call<GetRouteResponse> getCall() {
        return getViaApi().getRoute(getRequestBody());
    }
}
