/*
 * Asks for the pre-scheduling methods available between an origin and a destination. The
 * constructor builds a GetPrescheduledTimeslotsMethodsReq from credentials, rider id, client info
 * and the two LatLng points, and getCall sends it through ViaApi.getPrescheduledTimeslotsMethods.
 * Its inputs are those of GetPrescheduledTimeslotsRequest without the optional methodNames string.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.body.GetPrescheduledTimeslotsMethodsReq;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPrescheduledTimeslotsMethodsRequest extends RiderBaseRequest<PrescheduledTimeslotsMethodsResponse,
        GetPrescheduledTimeslotsMethodsReq> {

    public GetPrescheduledTimeslotsMethodsRequest(AuthCredentials authCredentials,
                                                  Long riderId,
                                                  ClientInfo clientInfo,
                                                  LatLng origin,
                                                  LatLng destination,
                                                  ResponseListener<PrescheduledTimeslotsMethodsResponse> responseListener,
                                                  ErrorListener errorListener) {
        // origin and destination are both LatLng, so a swap would compile; keep origin first to
        // match the body constructor.
        super(new GetPrescheduledTimeslotsMethodsReq(authCredentials,
                        riderId,
                        clientInfo,
                        origin,
                        destination),
                responseListener,
                errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledTimeslotsMethodsResponse> getCall() {
        return getViaApi().getPrescheduledTimeslotsMethods(getRequestBody());
    }

}
