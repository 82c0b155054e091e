/*
 * Sends a recurring prescheduled ride for validation: the constructor builds a
 * ValidatePrescheduledRideBody from credentials, rider id, per-ride and series details, series
 * start and end, client info and pickup and dropoff tokens, and getCall sends it through
 * validateRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.request.body.ValidatePrescheduledRideBody;
import via.rider.frontend.response.ValidatePrescheduledRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class ValidatePrescheduledRideRequest extends RiderBaseRequest<ValidatePrescheduledRideResponse, ValidatePrescheduledRideBody> {

    /**
     * It takes the same ride and series detail types as the booking request, but a rider id
     * instead of a ride id, and no proposal types, time zone offset or account context.
     */
    public ValidatePrescheduledRideRequest(AuthCredentials authCredentials, Long riderId,
                                           PrescheduledRecurringSeriesRideDetails rideDetails,
                                           PrescheduledRecurringSeriesDetails seriesDetails,
                                           Long seriesStart, Long seriesEnd,
                                           ClientInfo clientInfo, String pickupToken, String dropoffToken,
                                           ResponseListener<ValidatePrescheduledRideResponse> listener,
                                           ErrorListener errorListener) {

        // Arguments reach the body in constructor order, listeners excepted.
        super(new ValidatePrescheduledRideBody
                (authCredentials, riderId, rideDetails, seriesDetails, seriesStart, seriesEnd,
                        clientInfo, pickupToken, dropoffToken), listener, errorListener);
    }

    @NonNull
    @Override
    protected Call<ValidatePrescheduledRideResponse> getCall() {
        return getViaApi().validateRecurringPreScheduledRide(getRequestBody());
    }
}
