/*
 * Requests the rider's commuter benefits by wrapping credentials, rider id and client info in an
 * AuthClientBody and sending it through getCommuterBenefits.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCommuterBenefitsRequest extends RiderBaseRequest<GetCommuterBenefitsResponse, AuthClientBody> {

    public GetCommuterBenefitsRequest(AuthCredentials authCredentials,
                                      Long riderId,
                                      ClientInfo clientInfo,
                                      ResponseListener<GetCommuterBenefitsResponse> responseListener,
                                      ErrorListener errorListener) {

        // The body has the same shape as the one built for available payment methods; apart from
        // the response type, the API method in getCall is the only difference between the two
        // classes.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetCommuterBenefitsResponse> getCall() {
        return getViaApi().getCommuterBenefits(getRequestBody());
    }
}
