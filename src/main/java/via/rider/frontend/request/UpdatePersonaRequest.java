/*
 * Updates the rider's persona. Persona info and nonce details are combined with auth, rider and
 * client info in an UpdatePersonaBody, and getCall sends it through the API's updatePersonaRequest
 * method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.request.body.UpdatePersonaBody;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class UpdatePersonaRequest extends RiderBaseRequest<UpdatePersonaResponse, UpdatePersonaBody> {

    public UpdatePersonaRequest(AuthCredentials authCredentials, Long riderId, ClientInfo clientInfo, PersonaInfo personaInfo,
                                NonceDetails nonceDetails, ResponseListener<UpdatePersonaResponse> responseListener, ErrorListener errorListener) {
        // Arguments pass to the body in signature order; nonceDetails, as in SetAutoRefillRequest,
        // is handed on without inspection.
        super(new UpdatePersonaBody(authCredentials, riderId, clientInfo, personaInfo, nonceDetails), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<UpdatePersonaResponse> getCall() {
        return getViaApi().updatePersonaRequest(getRequestBody());
    }
}
