/*
 * Asks the server to validate an external login. The external user id and partner id travel with
 * auth, rider and client info in an ExternalLoginValidateBody, and getCall sends it via
 * getExternalLoginValidate.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ExternalLoginValidateBody;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ExternalLoginValidateRequest extends RiderBaseRequest<ExternalLoginValidateResponse, ExternalLoginValidateBody> {

    public ExternalLoginValidateRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, String externalUserId, String externalPartnerId,
                                        ResponseListener<ExternalLoginValidateResponse> responseListener, ErrorListener errorListener) {
        // Both external ids are Strings in the same order as the signature, so the compiler cannot
        // catch them being swapped.
        super(new ExternalLoginValidateBody(auth, riderId, clientInfo, externalUserId, externalPartnerId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ExternalLoginValidateResponse> getCall() {
        return getViaApi().getExternalLoginValidate(getRequestBody());
    }
}
