/*
 * Fetches the list of support actions: a language and trip id are added to auth, rider and client
 * info in a SupportActionsListBody, and getCall sends it through getSupportActionsList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.SupportActionsListBody;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class SupportActionsListRequest extends RiderBaseRequest<GetSupportActionsListResponse, SupportActionsListBody> {

    public SupportActionsListRequest(AuthCredentials auth, Long riderId, ClientInfo clientInfo, String language, Long tripId,
                                     ResponseListener<GetSupportActionsListResponse> responseListener, ErrorListener errorListener) {
        // tripId is a boxed Long passed as given; the body expects clientInfo before riderId,
        // reversing the signature's order.
        super(new SupportActionsListBody(auth, clientInfo, riderId, language, tripId), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<GetSupportActionsListResponse> getCall() {
        return getViaApi().getSupportActionsList(getRequestBody());
    }
}
