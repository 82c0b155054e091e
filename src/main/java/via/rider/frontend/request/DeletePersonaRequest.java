/*
 * Deletes one of the rider's personas. The constructor wraps credentials, rider id, client info
 * and persona id in a DeletePersonaBody, and getCall sends it through ViaApi.deletePersonaRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.DeletePersonaBody;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class DeletePersonaRequest extends RiderBaseRequest<DeletePersonaResponse, DeletePersonaBody> {

    public DeletePersonaRequest(AuthCredentials authCredentials,
                                Long riderId,
                                ClientInfo clientInfo,
                                Long personaId,
                                    ResponseListener<DeletePersonaResponse> responseListener,
                                    ErrorListener errorListener) {
        // The field order mirrors ChoosePersonaRequest. riderId and personaId share the Long type,
        // so the compiler will not catch a swap.
        super(new DeletePersonaBody(authCredentials, riderId, clientInfo, personaId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<DeletePersonaResponse> getCall() {
        return getViaApi().deletePersonaRequest(getRequestBody());
    }
}
