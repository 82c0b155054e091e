/*
 * Adds a persona for the authenticated user: the constructor builds an AddPersonaBody from
 * credentials, persona info, the firstTimePersonaCreation value and client info, then gives the
 * request its own retry policy, and getCall sends the body through addPersonaRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.request.body.AddPersonaBody;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Creates a request to add a persona to a user.
 */
public class AddPersonaRequest extends RiderBaseRequest<AddPersonaResponse, AddPersonaBody> {

    public AddPersonaRequest(AuthCredentials authCredentials,
                             PersonaInfo personaInfo,
                             Long firstTimePersonaCreation,
                             ClientInfo clientInfo,
                             ResponseListener<AddPersonaResponse> addPersonaResponseResponseListener,
                             ErrorListener errorListener) {
        super(new AddPersonaBody(authCredentials, personaInfo, firstTimePersonaCreation, clientInfo), addPersonaResponseResponseListener, errorListener);

        // setRetryPolicy has to follow super(...) because Java requires the superclass constructor
        // call first; the policy sets an initial delay of 3, at most 2 retries and a retry
        // multiplier of 2, and no other request in this package sets a policy of its own.
        setRetryPolicy(RetryPolicy.newBuilder()
                .withInitialDelay(3)
                .withMaxRetries(2)
                .withRetryMultiplier(2)
                .build());
    }

    @NonNull
    @Override
    protected Call<AddPersonaResponse> getCall() {
        return getViaApi().addPersonaRequest(getRequestBody());
    }
}
