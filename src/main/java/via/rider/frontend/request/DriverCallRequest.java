/*
 * Sends the rider's driver-call request: the constructor packs auth, rider id and client info into
 * an AuthClientBody, and getCall hands that body to the API's driverCall method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class DriverCallRequest extends RiderBaseRequest<DriverCallResponse, AuthClientBody> {

    public DriverCallRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo,
                             ResponseListener<DriverCallResponse> responseListener, ErrorListener errorListener) {
        // The same AuthClientBody shape is reused by the account and logout requests; only the
        // endpoint chosen in getCall differs.
        super(new AuthClientBody(auth, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DriverCallResponse> getCall() {
        return getViaApi().driverCall(getRequestBody());
    }
}
