/*
 * Starts a phone verification: phone number, reason, verification type, rider id and a token join
 * auth and client info in a VerificationBody that getCall sends through startVerification.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.body.VerificationBody;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class StartVerificationRequest extends RiderBaseRequest<VerificationResponse, VerificationBody> {

    public StartVerificationRequest(AuthCredentials auth, String phoneNumber, String reason, VerificationType type,
                                    Long riderId, ClientInfo clientInfo, ResponseListener<VerificationResponse> responseListener,
                                    ErrorListener errorListener, String token) {
        // token is the last constructor parameter, after the listeners; the body instead takes
        // clientInfo second and token last.
        super(new VerificationBody(auth, clientInfo, phoneNumber, reason, type, riderId, token), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<VerificationResponse> getCall() {
        return getViaApi().startVerification(getRequestBody());
    }
}
