/*
 * Submits changes to a prescheduled recurring ride series. The ride, its auto-renew flag and the
 * usual auth, rider and client fields go into a RecurringRideBody, and getCall posts it through
 * editRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.request.body.RecurringRideBody;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class EditRecurringRideRequest extends RiderBaseRequest<PrescheduledRecurringRideResponse, RecurringRideBody> {

    public EditRecurringRideRequest(AuthCredentials auth, Long riderId, PrescheduledRecurringSeriesRide ride,
                                    Boolean autoRenew, ClientInfo clientInfo, ResponseListener<PrescheduledRecurringRideResponse> responseListener,
                                    ErrorListener errorListener) {
        // The constructor does no checking of its own; every argument, including the boxed riderId
        // and autoRenew, goes straight into the body in the order received.
        super(new RecurringRideBody(auth, riderId, ride, autoRenew, clientInfo), responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledRecurringRideResponse> getCall() {
        return getViaApi().editRecurringPreScheduledRide(getRequestBody());
    }
}
