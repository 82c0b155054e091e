/*
 * Fetches the rider's share configurations by sending a ShareConfigurationsBody of auth, rider id
 * and client info through getShareConfigurations.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ShareConfigurationsBody;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ShareConfigurationsRequest extends RiderBaseRequest<GetShareConfigurationsResponse, ShareConfigurationsBody> {

    public ShareConfigurationsRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo,
                                      ResponseListener<GetShareConfigurationsResponse> responseListener, ErrorListener errorListener) {
        // Takes the same three inputs as AuthClientBody but uses its own body type, declared as
        // the second type argument of RiderBaseRequest.
        super(new ShareConfigurationsBody(auth, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetShareConfigurationsResponse> getCall() {
        // The response arrives typed as GetShareConfigurationsResponse, the first type argument.
        return getViaApi().getShareConfigurations(getRequestBody());
    }
}
