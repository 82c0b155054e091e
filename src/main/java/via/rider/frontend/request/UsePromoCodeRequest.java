/*
 * Sends a use-promo-code request made of auth, rider id, a String originationId and client info in
 * a UsePromoCodeBody, which getCall submits through usePromoCode.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.UsePromoCodeBody;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class UsePromoCodeRequest extends RiderBaseRequest<UsePromoCodeResponse, UsePromoCodeBody> {

    public UsePromoCodeRequest(AuthCredentials authCredentials, Long riderId, String originationId, ClientInfo clientInfo,
                               ResponseListener<UsePromoCodeResponse> responseListener, ErrorListener errorListener) {
        // No separate code parameter exists; originationId is a String here, while
        // ForgotPasswordRequest takes a Long originationId, so the two are not interchangeable.
        super(new UsePromoCodeBody(authCredentials, riderId, originationId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<UsePromoCodeResponse> getCall() {
        return getViaApi().usePromoCode(getRequestBody());
    }
}
