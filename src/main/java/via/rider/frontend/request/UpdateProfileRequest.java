/*
 * Saves changes to the rider's profile: the RiderProfile travels with auth, rider id and client
 * info in an UpdateProfileBody that getCall submits through updateProfile.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.body.UpdateProfileBody;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class UpdateProfileRequest extends RiderBaseRequest<UpdateProfileResponse, UpdateProfileBody> {

    public UpdateProfileRequest(AuthCredentials auth, Long riderId, RiderProfile profile, ClientInfo clientInfo,
                                ResponseListener<UpdateProfileResponse> responseListener, ErrorListener errorListener) {
        // The profile sits between riderId and clientInfo in both the signature and the body, and
        // is passed on without any checks.
        super(new UpdateProfileBody(auth, riderId, profile, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<UpdateProfileResponse> getCall() {
        return getViaApi().updateProfile(getRequestBody());
    }
}
