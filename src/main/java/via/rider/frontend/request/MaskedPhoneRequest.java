/*
 * Requests a masked phone number for the rider: credentials, rider id and client info are wrapped
 * in an AuthClientBody, and getCall sends it through getMaskedPhone.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class MaskedPhoneRequest extends RiderBaseRequest<MaskedPhoneResponse, AuthClientBody> {

    public MaskedPhoneRequest(AuthCredentials authCredentials,
                              Long riderId,
                              ClientInfo clientInfo,
                              ResponseListener<MaskedPhoneResponse> responseListener,
                              ErrorListener errorListener) {

        // No ride id is part of the body, so the request is tied only to the rider id and
        // credentials, not to a particular ride.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<MaskedPhoneResponse> getCall() {
        return getViaApi().getMaskedPhone(getRequestBody());
    }
}
