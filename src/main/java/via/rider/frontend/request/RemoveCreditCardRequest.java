/*
 * Removes a saved credit card. Credentials, rider id, card id and client info are packed into a
 * RemoveCreditCardBody, and getCall sends it via ViaApi.removeCreditCard, typed to return a
 * DefaultCreditCardResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.RemoveCreditCardBody;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class RemoveCreditCardRequest extends RiderBaseRequest<DefaultCreditCardResponse, RemoveCreditCardBody> {

    /**
     * riderId is a primitive long here, while creditCardId is a boxed Long. A caller passing a
     * null Long rider id therefore gets a NullPointerException on unboxing before this constructor
     * runs.
     */
    public RemoveCreditCardRequest(AuthCredentials authCredentials, long riderId, Long creditCardId, ClientInfo clientInfo,
                                   ResponseListener<DefaultCreditCardResponse> responseListener, ErrorListener errorListener) {
        super(new RemoveCreditCardBody(authCredentials, riderId, creditCardId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DefaultCreditCardResponse> getCall() {
        return getViaApi().removeCreditCard(getRequestBody());
    }
}
