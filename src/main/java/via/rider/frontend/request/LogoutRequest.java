/*
 * Logs the rider out by sending an AuthClientBody built from auth, rider id and client info to the
 * API's logOut method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.LogoutResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class LogoutRequest extends RiderBaseRequest<LogoutResponse, AuthClientBody> {
    public LogoutRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo,
                         ResponseListener<LogoutResponse> responseListener, ErrorListener errorListener) {
        // This body shape matches DriverCallRequest and GetAccountRequest; only the endpoint
        // chosen in getCall tells them apart, so the three must stay in step if AuthClientBody
        // changes.
        super(new AuthClientBody(auth, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<LogoutResponse> getCall() {
        return getViaApi().logOut(getRequestBody());
    }
}
