/*
 * Fetches a popup for the rider using the shared AuthClientBody of credentials, rider id and
 * client info, which getCall sends through ViaApi.getPopup.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPopupRequest extends RiderBaseRequest<GetPopupResponse, AuthClientBody> {

    public GetPopupRequest(AuthCredentials authCredentials,
                           Long riderId,
                           ClientInfo clientInfo,
                           ResponseListener<GetPopupResponse> responseListener,
                           ErrorListener errorListener) {
        // AuthClientBody carries no popup-specific field, so the ViaApi method chosen in getCall
        // is the only thing that sets this request apart from other AuthClientBody requests.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetPopupResponse> getCall() {
        return getViaApi().getPopup(getRequestBody());
    }
}
