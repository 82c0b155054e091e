/*
 * Sends a tipping request: the tip amount and a request type go into a TippingBody with auth,
 * rider and client info, and getCall submits it through getTipping.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.TippingBody;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class TippingRequest extends RiderBaseRequest<TippingResponse, TippingBody> {

    public TippingRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo,
                          Integer tipAmount, Integer requestType, ResponseListener<TippingResponse> responseListener,
                          ErrorListener errorListener) {
        // tipAmount is placed ahead of clientInfo in the body, and the final body argument is
        // always null from this constructor.
        super(new TippingBody(auth, riderId, tipAmount, clientInfo, requestType, null), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<TippingResponse> getCall() {
        return getViaApi().getTipping(getRequestBody());
    }
}
