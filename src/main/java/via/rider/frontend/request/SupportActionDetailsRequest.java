/*
 * Loads details of one support action for a ride. The action id, ride public id and country code
 * travel with auth, rider and client info in a SupportActionDetailsBody sent through
 * getSupportActionDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.SupportActionDetailsBody;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SupportActionDetailsRequest extends RiderBaseRequest<GetSupportActionDetailsResponse, SupportActionDetailsBody> {

    public SupportActionDetailsRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, String actionId, Long ridePublicId, String countryCode,
                                       ResponseListener<GetSupportActionDetailsResponse> responseListener, ErrorListener errorListener) {
        // Same inputs and argument order as ExecuteSupportActionRequest, including clientInfo
        // placed before riderId; only the body type and endpoint differ.
        super(new SupportActionDetailsBody(auth, clientInfo, riderId, actionId, ridePublicId, countryCode), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetSupportActionDetailsResponse> getCall() {
        return getViaApi().getSupportActionDetails(getRequestBody());
    }

}
