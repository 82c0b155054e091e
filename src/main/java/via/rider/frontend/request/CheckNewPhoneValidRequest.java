/*
 * Checks whether a new phone number is acceptable for an account. Credentials, client info, auth
 * session id, password and phone details go into a CheckNewPhoneValidBody. getCall sends it
 * through ViaApi.checkNewPhoneValid, whose reply type is NewPhoneValidResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.request.body.CheckNewPhoneValidBody;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CheckNewPhoneValidRequest extends RiderBaseRequest<NewPhoneValidResponse, CheckNewPhoneValidBody> {

    public CheckNewPhoneValidRequest(AuthCredentials authCredentials, Long authSessionId, ClientInfo clientInfo,
                                     String password, PhoneDetails phoneDetails,
                                     ResponseListener<NewPhoneValidResponse> responseListener,
                                     ErrorListener errorListener) {
        // The body constructor takes clientInfo before authSessionId, the reverse of this
        // constructor's order. Their types differ, so a swap would not compile.
        super(new CheckNewPhoneValidBody(authCredentials, clientInfo, authSessionId, password, phoneDetails),
                responseListener,
                errorListener);
    }

    @NonNull
    @Override
    protected Call<NewPhoneValidResponse> getCall() {
        return getViaApi().checkNewPhoneValid(getRequestBody());
    }
}
