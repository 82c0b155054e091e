/*
 * Runs one support action for a ride. The action id, ride public id and country code are combined
 * with auth, rider and client info into an ExecuteSupportActionBody, and getCall sends it through
 * executeSupportAction.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ExecuteSupportActionBody;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ExecuteSupportActionRequest extends RiderBaseRequest<ExecuteSupportActionResponse, ExecuteSupportActionBody> {

    public ExecuteSupportActionRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, String actionId, Long ridePublicId, String countryCode,
                                       ResponseListener<ExecuteSupportActionResponse> responseListener, ErrorListener errorListener) {
        // The body expects clientInfo ahead of riderId, the reverse of this constructor's order;
        // the remaining arguments keep their order.
        super(new ExecuteSupportActionBody(auth, clientInfo, riderId, actionId, ridePublicId, countryCode), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ExecuteSupportActionResponse> getCall() {
        return getViaApi().executeSupportAction(getRequestBody());
    }
}
