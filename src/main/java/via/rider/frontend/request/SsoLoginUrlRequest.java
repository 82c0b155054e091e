/*
 * Requests an SSO login URL: rider id, client info and a token go into an SsoLoginUrlBody, and
 * getCall sends it through getSSOLoginUrl.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.SsoLoginUrlBody;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SsoLoginUrlRequest extends RiderBaseRequest<GetSSOLoginUrlResponse, SsoLoginUrlBody> {

    public SsoLoginUrlRequest(Long riderId, ClientInfo clientInfo, String token,
                              ResponseListener<GetSSOLoginUrlResponse> responseListener, ErrorListener errorListener) {
        // There is no AuthCredentials parameter, and the body's first argument is passed as null.
        super(new SsoLoginUrlBody(null, riderId, clientInfo, token), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetSSOLoginUrlResponse> getCall() {
        return getViaApi().getSSOLoginUrl(getRequestBody());
    }
}
