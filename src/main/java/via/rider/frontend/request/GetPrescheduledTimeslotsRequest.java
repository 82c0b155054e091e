/*
 * Requests pre-scheduled timeslots for a trip. The constructor builds a
 * GetPrescheduledTimeslotsReq from credentials, rider id, client info, origin, destination and an
 * optional methodNames string. getCall passes it to ViaApi.getPrescheduledTimeslots.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.body.GetPrescheduledTimeslotsReq;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetPrescheduledTimeslotsRequest extends RiderBaseRequest<PrescheduledTimeslotsResponse,
        GetPrescheduledTimeslotsReq> {

    public GetPrescheduledTimeslotsRequest(AuthCredentials authCredentials,
                                           Long riderId,
                                           ClientInfo clientInfo,
                                           LatLng origin,
                                           LatLng destination,
                                           @Nullable String methodNames,
                                           ResponseListener<PrescheduledTimeslotsResponse> responseListener,
                                           ErrorListener errorListener) {
        // origin and destination share the LatLng type, so keep them in this order to match the
        // body.
        super(new GetPrescheduledTimeslotsReq(authCredentials,
                        riderId,
                        clientInfo,
                        origin,
                        destination,
                        methodNames),
                responseListener,
                errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledTimeslotsResponse> getCall() {
        return getViaApi().getPrescheduledTimeslots(getRequestBody());
    }
}
