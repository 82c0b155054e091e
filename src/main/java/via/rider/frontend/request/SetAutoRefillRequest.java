/*
 * Turns auto refill on or off: the enabled flag and nonce details are packed with auth, rider and
 * client info into an AutoRefillBody, which getCall sends through setAutoRefill.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.request.body.AutoRefillBody;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SetAutoRefillRequest extends RiderBaseRequest<SetAutoRefillResponse, AutoRefillBody> {

    public SetAutoRefillRequest(AuthCredentials auth, Long riderId, Boolean enabled, ClientInfo clientInfo,
                                NonceDetails nonceDetails, ResponseListener<SetAutoRefillResponse> responseListener,
                                ErrorListener errorListener) {
        // enabled is a boxed Boolean and nonceDetails is passed through as given; the body
        // receives enabled before clientInfo, matching the signature.
        super(new AutoRefillBody(auth, riderId, enabled, clientInfo, nonceDetails), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<SetAutoRefillResponse> getCall() {
        return getViaApi().setAutoRefill(getRequestBody());
    }
}
