/*
 * Fetches passenger types: the constructor wraps credentials, time zone offset and client info in
 * a PassengersTypesBody, and getCall sends it through getPassengersTypes.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.PassengersTypesBody;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPassengersTypesRequest extends RiderBaseRequest<GetPassengersTypesResponse, PassengersTypesBody> {

    public GetPassengersTypesRequest(AuthCredentials authCredentials, Long timeZoneOffset, ClientInfo clientInfo,
                                     ResponseListener<GetPassengersTypesResponse> responseListener, ErrorListener errorListener) {

        // No rider id is passed; the body gets credentials, time zone offset and client info in
        // constructor order.
        super(new PassengersTypesBody(authCredentials, timeZoneOffset, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetPassengersTypesResponse> getCall() {
        return getViaApi().getPassengersTypes(getRequestBody());
    }
}
