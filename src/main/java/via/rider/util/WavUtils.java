package via.rider.util;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.activities.BaseRiderActivity;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.preferences.events.WavToggleEvent;
import via.rider.tracking.AnalyticsTracker;
import via.statemachine.utils.ActionCallback;

/**
 * The rider's WAV (wheelchair accessible vehicle) setting: turned on or off from the account screen
 * (its switch) or the map (the WAV button). The profile is updated on the server
 * (UpdateProfileRequest), then the account is fetched again so the screen shows the WAV info and
 * concessions that follow from it.
 */
public class WavUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(WavUtils.class);

    /**
     * Where the change was made.
     */
    public enum Source {
        ACCOUNT,
        MAP
    }

    /**
     * Sets wav_required of the profile to {@code wavRequired} on the server.
     *
     * @param toggle           the switch that asked for it (disabled while the request runs), if any
     * @param progressCallback told true when the request starts and false when it ends
     * @param profileCallback  the updated profile, if wanted
     * @param accountCallback  the account fetched after the update
     * @param errorCallback    an error of either request
     * @param onFailure        run after a failure (e.g. to put the switch back)
     * @param trackToggle      whether the change is reported to analytics here (the account screen
     *                         reports it itself)
     */
    public static void updateWavToggle(BaseRiderActivity activity, @Nullable View toggle, RiderProfile riderProfile,
                                       ActionCallback<Boolean> progressCallback, boolean wavRequired,
                                       @Nullable ActionCallback<UpdateProfileResponse> profileCallback,
                                       ActionCallback<GetAccountResponse> accountCallback,
                                       ActionCallback<APIError> errorCallback,
                                       @Nullable Runnable onFailure, Source source, boolean trackToggle) {
        logger.debug("updateWavToggle: wavRequired = " + wavRequired + ", source = " + source);
        if (riderProfile == null) {
            logger.error("updateWavToggle: no rider profile");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }
        riderProfile.setWavRequired(wavRequired);
        setToggleEnabled(toggle, false);
        progressCallback.call(true);
        new UpdateProfileRequest(activity.getCredentialsOrLogin(), activity.getCityId(), riderProfile, activity.getClientInfo(),
                updateProfileResponse -> {
                    if (trackToggle) {
                        AnalyticsTracker.getInstance().trackAnalyticsLog(new WavToggleEvent(wavRequired, false));
                    }
                    if (profileCallback != null) {
                        profileCallback.call(updateProfileResponse);
                    }
                    new GetAccountRequest(activity.getCredentialsOrLogin(), activity.getCityId(), activity.getClientInfo(), false,
                            getAccountResponse -> {
                                progressCallback.call(false);
                                setToggleEnabled(toggle, true);
                                accountCallback.call(getAccountResponse);
                            },
                            error -> onError(error, toggle, progressCallback, errorCallback, null)).send();
                },
                error -> onError(error, toggle, progressCallback, errorCallback, onFailure)).send();
    }

    private static void onError(APIError error, @Nullable View toggle, ActionCallback<Boolean> progressCallback,
                                ActionCallback<APIError> errorCallback, @Nullable Runnable onFailure) {
        logger.error("updateWavToggle failed", error);
        progressCallback.call(false);
        setToggleEnabled(toggle, true);
        errorCallback.call(error);
        if (onFailure != null) {
            onFailure.run();
        }
    }

    private static void setToggleEnabled(@Nullable View toggle, boolean enabled) {
        if (toggle != null) {
            toggle.setEnabled(enabled);
        }
    }
}
