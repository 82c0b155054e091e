package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.body.CreateAccountBody;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Creates the rider's account at the end of sign-up. Like CheckNewAccountValidRequest it takes no
 * AuthCredentials: the rider has none before the account exists.
 */
public class CreateAccountRequest extends RiderBaseRequest<CreateAccountResponse, CreateAccountBody> {

    /**
     * signUpType ("email_password", "otp", ...) comes after errorListener at the end of the
     * parameter list, as in the other sign-up requests.
     */
    public CreateAccountRequest(RiderInfo riderInfo,
                                ClientInfo clientInfo,
                                Long cityId,
                                LatLng location,
                                ResponseListener<CreateAccountResponse> responseListener,
                                ErrorListener errorListener, String signUpType) {
        super(new CreateAccountBody(riderInfo, clientInfo, cityId, location, signUpType), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<CreateAccountResponse> getCall() {
        return getViaApi().createAccount(getRequestBody());
    }
}
