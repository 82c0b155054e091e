/*
 * Asks for the payment methods available to a rider: the constructor builds a plain AuthClientBody
 * from credentials, rider id and client info, and getCall sends it through
 * getAvailablePaymentMethods.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetAvailablePaymentMethodsRequest extends RiderBaseRequest<GetAvailablePaymentMethodsResponse, AuthClientBody> {

    public GetAvailablePaymentMethodsRequest(AuthCredentials authCredentials,
                                             Long riderId,
                                             ClientInfo clientInfo,
                                             ResponseListener<GetAvailablePaymentMethodsResponse> responseListener,
                                             ErrorListener errorListener) {

        // AuthClientBody has no field specific to this request; the same three values in the same
        // order also build the bodies of the commuter-benefits, ride-screen-strings and
        // masked-phone requests, so only the API method and response type tell them apart.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetAvailablePaymentMethodsResponse> getCall() {
        return getViaApi().getAvailablePaymentMethods(getRequestBody());
    }
}
