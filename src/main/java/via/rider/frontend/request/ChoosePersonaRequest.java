/*
 * Selects a persona for the rider. Credentials, rider id, client info and persona id form a
 * ChoosePersonaBody, which getCall passes to ViaApi.choosePersonaRequest to build the Retrofit
 * Call.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.ChoosePersonaBody;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ChoosePersonaRequest extends RiderBaseRequest<ChoosePersonaResponse, ChoosePersonaBody> {

    public ChoosePersonaRequest(AuthCredentials authCredentials,
                                Long riderId,
                                ClientInfo clientInfo,
                                Long personaId,
                                ResponseListener<ChoosePersonaResponse> responseListener,
                                ErrorListener errorListener) {
        // riderId and personaId are both Long, so their positions here must match
        // ChoosePersonaBody exactly; a swap would compile and send the wrong ids.
        super(new ChoosePersonaBody(authCredentials, riderId, clientInfo, personaId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ChoosePersonaResponse> getCall() {
        return getViaApi().choosePersonaRequest(getRequestBody());
    }
}
