/*
 * Books a recurring prescheduled ride series: the constructor gathers ride id, included proposal
 * types, time zone offset, per-ride and series details, optional series bounds, client info,
 * pickup and dropoff tokens and an account context into a PrescheduledProposalBody, and getCall
 * sends it through bookRecurringPreScheduledRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import retrofit2.Call;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.request.body.PrescheduledProposalBody;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * The response type is PrescheduledRecurringRideResponse and the body type
 * PrescheduledProposalBody; these generic arguments fix what getCall must return and what
 * getRequestBody yields.
 */
public class BookRecurringPrescheduledRideRequest extends RiderBaseRequest<PrescheduledRecurringRideResponse, PrescheduledProposalBody> {

    public BookRecurringPrescheduledRideRequest(AuthCredentials authCredentials, Long rideId, String includedProposalTypes, Long timeZoneOffset,
                                                PrescheduledRecurringSeriesRideDetails details, PrescheduledRecurringSeriesDetails prescheduledRecurringDetails,
                                                @Nullable Long seriesStart, @Nullable Long seriesEnd, ClientInfo clientInfo,
                                                String pickupToken, String dropoffToken, AccountContext accountContext,
                                                ResponseListener<PrescheduledRecurringRideResponse> responseListener,
                                                ErrorListener errorListener) {

        super(new PrescheduledProposalBody(authCredentials, rideId, includedProposalTypes, timeZoneOffset, details,
                        prescheduledRecurringDetails, seriesStart, seriesEnd, clientInfo, pickupToken, dropoffToken, accountContext),
                responseListener, errorListener);
    }

    @NonNull
    @Override
    protected Call<PrescheduledRecurringRideResponse> getCall() {
        return getViaApi().bookRecurringPreScheduledRide(getRequestBody());
    }
}
