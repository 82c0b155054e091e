/*
 * Fetches the details of one past ride. Credentials, client info, an auth session id and a local
 * ride id form a RideHistoryDetailsBody, which getCall sends through ViaApi.getRideHistoryDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.RideHistoryDetailsBody;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetRideHistoryDetailsRequest extends RiderBaseRequest<RideHistoryDetailsResponse, RideHistoryDetailsBody> {

    public GetRideHistoryDetailsRequest(AuthCredentials authCredentials,
                                        Long authSessionId,
                                        Long localRideId,
                                        ClientInfo clientInfo,
                                        ResponseListener<RideHistoryDetailsResponse> responseListener,
                                        ErrorListener errorListener) {
        // The body wants clientInfo second, ahead of authSessionId, unlike this constructor's
        // order. authSessionId and localRideId are both Long, so those two must not be swapped.
        super(new RideHistoryDetailsBody(authCredentials, clientInfo, authSessionId, localRideId),
                responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<RideHistoryDetailsResponse> getCall() {
        return getViaApi().getRideHistoryDetails(getRequestBody());
    }
}
