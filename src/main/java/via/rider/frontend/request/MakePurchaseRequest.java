/*
 * Sends a purchase of a subscription option: the constructor packs credentials, city, client
 * details, option id, auto-renew flag and nonce into a MakePurchaseBody, and getCall posts it
 * through ViaApi.makePurchase, with error parsing inherited from RiderBaseRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.request.body.MakePurchaseBody;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Buys a subscription (pass) option, paid with the given nonce.
 */
public class MakePurchaseRequest extends RiderBaseRequest<MakePurchaseResponse, MakePurchaseBody> {

    /**
     * nonceDetails may be null when the purchase is paid with the rider's stored payment method.
     */
    public MakePurchaseRequest(AuthCredentials auth,
                               Long cityId,
                               long subscriptionId,
                               boolean autoRenew,
                               ClientInfo clientInfo,
                               NonceDetails nonceDetails,
                               ResponseListener<MakePurchaseResponse> responseListener,
                               ErrorListener errorListener) {
        // MakePurchaseBody takes its arguments in a different order from this constructor
        // (clientInfo moves up to third), so keep the two in step when adding a parameter.
        super(new MakePurchaseBody(auth, cityId, clientInfo, subscriptionId, autoRenew, nonceDetails), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<MakePurchaseResponse> getCall() {
        // getRequestBody returns the body built once in the constructor, so every call made from
        // this request sends the same purchase.
        return getViaApi().makePurchase(getRequestBody());
    }
}
