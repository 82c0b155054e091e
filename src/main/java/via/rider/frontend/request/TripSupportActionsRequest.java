/*
 * Fetches support actions for one trip: language, ride id and a version number are added to auth,
 * rider and client info in a TripSupportActionsBody, which getCall sends through
 * getTripSupportActionsList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.TripSupportActionsBody;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class TripSupportActionsRequest extends RiderBaseRequest<TripSupportActionsResponse, TripSupportActionsBody> {

    public TripSupportActionsRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, String language, long rideId,
                                      int version, ResponseListener<TripSupportActionsResponse> responseListener, ErrorListener errorListener) {
        // rideId and version are primitives, so they can never be null, unlike the boxed riderId;
        // the body takes clientInfo before riderId.
        super(new TripSupportActionsBody(auth, clientInfo, riderId, language, rideId, version), responseListener, errorListener);

    }


    @NonNull
    @Override
    protected Call<TripSupportActionsResponse> getCall() {
        return getViaApi().getTripSupportActionsList(getRequestBody());
    }
}
