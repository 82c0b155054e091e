/*
 * Sends a cancel request for a recurring pre-scheduled ride series. The constructor packs
 * credentials, rider id, series id, the past-occurrences flag and client info into one body, and
 * getCall hands that body to the ViaApi cancelRecurringPreScheduledRide method. getCall only
 * builds the Retrofit Call; running it and routing its result to the listeners is left to
 * RiderBaseRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideBody;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class CancelPrescheduledRecurringSeriesRideRequest extends RiderBaseRequest<CancelPrescheduledRecurringSeriesRideResponse, CancelPrescheduledRecurringSeriesRideBody> {
    public CancelPrescheduledRecurringSeriesRideRequest(AuthCredentials authCredentials,
                                                        Long riderId,
                                                        Long seriesId,
                                                        Boolean isCancelPastOccurrences,
                                                        ClientInfo clientInfo,
                                                        ResponseListener<CancelPrescheduledRecurringSeriesRideResponse> responseListener,
                                                        ErrorListener errorListener) {
        // Arguments reach the body constructor in the order they arrive. isCancelPastOccurrences
        // is a boxed Boolean, so a null from the caller reaches the body as null rather than
        // false.
        super(new CancelPrescheduledRecurringSeriesRideBody(authCredentials,
                        riderId,
                        seriesId,
                        isCancelPastOccurrences,
                        clientInfo),
                responseListener,
                errorListener);
    }

    @NonNull
    @Override
    protected Call<CancelPrescheduledRecurringSeriesRideResponse> getCall() {
        return getViaApi().cancelRecurringPreScheduledRide(getRequestBody());
    }
}
