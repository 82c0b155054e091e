/*
 * Posts a tip for a ride. Credentials, ride id, tip amount, client info, credit card id and nonce
 * details go into a TippingBody, and getCall submits it through ViaApi.getPostRideTipping.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.request.body.TippingBody;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class PostRideTippingRequest extends RiderBaseRequest<TippingResponse, TippingBody>{

    public PostRideTippingRequest(AuthCredentials authCredentials,
                                  Long rideId,
                                  ClientInfo clientInfo,
                                  Integer tipAmount,
                                  Integer creditCardId,
                                  NonceDetails nonceDetails,
                                  ResponseListener<TippingResponse> responseListener,
                                  ErrorListener errorListener) {
        // The body takes tipAmount before clientInfo, unlike this constructor. tipAmount and
        // creditCardId are both Integer, so swapping them would compile and send the card id as
        // the amount.
        super(new TippingBody(authCredentials, rideId, tipAmount, clientInfo, creditCardId, nonceDetails),
                responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<TippingResponse> getCall() {
        return getViaApi().getPostRideTipping(getRequestBody());
    }
}
