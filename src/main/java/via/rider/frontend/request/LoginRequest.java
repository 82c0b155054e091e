/*
 * Logs a rider in: username, password, an originator id, client info and a location go into a
 * LoginBody, and getCall submits it through login.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.body.LoginBody;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class LoginRequest extends RiderBaseRequest<LoginResponse, LoginBody> {

    public LoginRequest(String username, String password, Long originatorId, ClientInfo clientInfo, LatLng latLng,
                        ResponseListener<LoginResponse> responseListener, ErrorListener errorListener) {
        // The constructor takes no AuthCredentials; the body carries the raw username and
        // password, with latLng passed along as given.
        super(new LoginBody(username, password, originatorId, clientInfo, latLng), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<LoginResponse> getCall() {
        return getViaApi().login(getRequestBody());
    }
}
