/*
 * Requests the strings for the enjoy-the-ride screen: credentials, rider id and client info go
 * into an AuthClientBody, and getCall sends it through getEnjoyTheRideScreenStrings.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetEnjoyTheRideScreenStringsRequest extends RiderBaseRequest<GetEnjoyTheRideScreenStringsResponse, AuthClientBody> {

    public GetEnjoyTheRideScreenStringsRequest(AuthCredentials authCredentials,
                                               Long riderId,
                                               ClientInfo clientInfo,
                                               ResponseListener<GetEnjoyTheRideScreenStringsResponse> responseListener,
                                               ErrorListener errorListener) {

        // This constructor matches those of the payment-methods, commuter-benefits and
        // masked-phone requests exactly; across all four, only the API method and the response
        // type differ.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetEnjoyTheRideScreenStringsResponse> getCall() {
        return getViaApi().getEnjoyTheRideScreenStrings(getRequestBody());
    }
}
