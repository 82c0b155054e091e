/*
 * Asks the server to resend the email verification message. It sends only the shared
 * AuthClientBody of credentials, rider id and client info through ViaApi.resendEmailVerification.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ResendEmailVerificationRequest extends RiderBaseRequest<ResendEmailVerificationResponse, AuthClientBody> {

    public ResendEmailVerificationRequest(AuthCredentials authCredentials,
                                          Long riderId,
                                          ClientInfo clientInfo,
                                          ResponseListener<ResendEmailVerificationResponse> responseListener,
                                          ErrorListener errorListener) {
        // No email address is passed. The body carries only rider identity and client info, the
        // same three fields used by GetPopupRequest and GetRecurringPreScheduledRideRequest.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ResendEmailVerificationResponse> getCall() {
        return getViaApi().resendEmailVerification(getRequestBody());
    }
}
