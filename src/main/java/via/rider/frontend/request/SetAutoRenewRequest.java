/*
 * Switches subscription auto-renewal by sending an AutoRenewBody of auth, client info, enabled
 * flag and rider id through setAutoRenewSubscription; the constructor only builds the body and
 * getCall only picks the endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AutoRenewBody;
import via.rider.frontend.response.SetAutoRenewResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SetAutoRenewRequest extends RiderBaseRequest<SetAutoRenewResponse, AutoRenewBody> {

    public SetAutoRenewRequest(AuthCredentials auth, Boolean enabled, Long riderId, ClientInfo clientInfo,
                               ResponseListener<SetAutoRenewResponse> responseListener, ErrorListener errorListener) {
        // The body order differs from this signature: clientInfo moves ahead of enabled, and
        // riderId moves to the end.
        super(new AutoRenewBody(auth, clientInfo, enabled, riderId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<SetAutoRenewResponse> getCall() {
        return getViaApi().setAutoRenewSubscription(getRequestBody());
    }
}
