/*
 * Fetches the rider's recurring pre-scheduled ride series. It sends only the shared AuthClientBody
 * of credentials, rider id and client info through ViaApi.getRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.AuthClientBody;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetRecurringPreScheduledRideRequest extends RiderBaseRequest<PrescheduledRecurringSeriesRidesResponse, AuthClientBody> {
    public GetRecurringPreScheduledRideRequest(AuthCredentials authCredentials,
                                               Long riderId,
                                               ClientInfo clientInfo,
                                               ResponseListener<PrescheduledRecurringSeriesRidesResponse> responseListener,
                                               ErrorListener errorListener) {
        // The body holds only rider identity and client info, with no series id or filter.
        // CancelPrescheduledRecurringSeriesRideRequest, by contrast, adds a seriesId to address
        // one series.
        super(new AuthClientBody(authCredentials, riderId, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledRecurringSeriesRidesResponse> getCall() {
        return getViaApi().getRecurringPreScheduledRide(getRequestBody());
    }
}
