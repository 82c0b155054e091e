/*
 * Starts a password reset: username, email, client info and an origination id go into a
 * ForgotPasswordBody, and getCall sends it through forgotPassword.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ForgotPasswordBody;
import via.rider.frontend.response.ForgotPasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ForgotPasswordRequest extends RiderBaseRequest<ForgotPasswordResponse, ForgotPasswordBody> {

    public ForgotPasswordRequest(String username, String email, ClientInfo clientInfo, Long originationId,
                                 ResponseListener<ForgotPasswordResponse> responseListener, ErrorListener errorListener) {
        // Unlike most requests here, no AuthCredentials or rider id is passed; the body holds only
        // username, email, client info and originationId.
        super(new ForgotPasswordBody(username, email, clientInfo, originationId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ForgotPasswordResponse> getCall() {
        return getViaApi().forgotPassword(getRequestBody());
    }
}
