/*
 * Submits a password change. The constructor places credentials, rider id, old and new password
 * and client info in a ChangePasswordBody, and getCall sends it through ViaApi.changePassword.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ChangePasswordBody;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ChangePasswordRequest extends RiderBaseRequest<ChangePasswordResponse, ChangePasswordBody> {

    public ChangePasswordRequest(AuthCredentials authCredentials,
                                 Long riderId,
                                 String oldPassword,
                                 String newPassword,
                                 ClientInfo clientInfo,
                                 ResponseListener<ChangePasswordResponse> responseListener,
                                 ErrorListener errorListener) {
        // oldPassword and newPassword are both Strings and sit side by side, so the compiler
        // cannot catch a swap; this order must match ChangePasswordBody's constructor.
        super(new ChangePasswordBody(authCredentials, riderId, oldPassword, newPassword, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ChangePasswordResponse> getCall() {
        return getViaApi().changePassword(getRequestBody());
    }
}
