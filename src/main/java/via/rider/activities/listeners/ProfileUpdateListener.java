package via.rider.activities.listeners;

import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

/**
 * The outcome of a profile update (UpdateProfileRequest).
 */
public interface ProfileUpdateListener {

    void onSuccess(UpdateProfileResponse updateProfileResponse);

    void onError(APIError error);
}
