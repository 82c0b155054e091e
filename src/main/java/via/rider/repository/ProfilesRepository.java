package via.rider.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.managers.HeartBeatManager;
import via.rider.util.ProfileUtils;

/**
 * Switches the rider's active profile (persona) on the server.
 */
public class ProfilesRepository {

    /**
     * Tracks the switch and asks the server to make the chosen profile the active one; once it
     * accepts, that profile is the current one.
     */
    public void changePersona(@NonNull AuthCredentials credentials, Long cityId, ClientInfo clientInfo,
                              @Nullable PersonaInfo activePersona, @NonNull PersonaInfo chosenPersona,
                              AccessFromScreenEnum accessFromScreen,
                              ResponseListener<ChoosePersonaResponse> responseListener, ErrorListener errorListener) {
        ProfileUtils.trackPersonaSwitch(activePersona, chosenPersona, accessFromScreen,
                HeartBeatManager.getInstance().getRideStatus());
        new ChoosePersonaRequest(credentials, cityId, clientInfo, chosenPersona.getPersonaId(), response -> {
            ProfileUtils.updateCurrentPersona(response);
            responseListener.onResponse(response);
        }, errorListener).send();
    }
}
