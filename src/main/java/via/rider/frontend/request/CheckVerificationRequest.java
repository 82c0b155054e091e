/*
 * Submits a verification code check. The constructor collects credentials, client info, phone
 * number, code, token, phone id and captcha into a CheckVerificationBody, and getCall posts it via
 * ViaApi.checkVerification.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.CheckVerificationBody;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CheckVerificationRequest extends RiderBaseRequest<VerificationResponse, CheckVerificationBody> {

    public CheckVerificationRequest(AuthCredentials authCredentials,
                                    String phoneNumber,
                                    String code,
                                    String token,
                                    Long phoneId,
                                    ClientInfo clientInfo,
                                    ResponseListener<VerificationResponse> responseListener,
                                    ErrorListener errorListener, String captcha) {
        // phoneNumber, code and token are all Strings passed in that order, so reordering them
        // would compile but fill the wrong fields. captcha comes last in both signatures, even
        // though the constructor lists it after errorListener.
        super(new CheckVerificationBody(authCredentials, clientInfo, phoneNumber, code, token, phoneId, captcha), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<VerificationResponse> getCall() {
        return getViaApi().checkVerification(getRequestBody());
    }
}
