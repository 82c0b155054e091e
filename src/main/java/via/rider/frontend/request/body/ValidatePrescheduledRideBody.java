/*
 * Request body that asks for a prescheduled, possibly recurring ride to be validated. It adds no
 * field and no getter, so everything it holds lives in PrescheduledBaseBody.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;

public class ValidatePrescheduledRideBody extends PrescheduledBaseBody {

    @JsonCreator
    public ValidatePrescheduledRideBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                        @JsonProperty("city_id") Long cityId,
                                        @JsonProperty("ride_details") PrescheduledRecurringSeriesRideDetails rideDetails,
                                        @JsonProperty("series_details") PrescheduledRecurringSeriesDetails seriesDetails,
                                        @JsonProperty("end_ts") Long endTs,
                                        @JsonProperty("series_expiration_ts") Long seriesExpirationTs,
                                        @JsonProperty("client_details") ClientInfo clientDetails,
                                        @JsonProperty("pickup_notes") String pickupNotes,
                                        @JsonProperty("dropoff_notes") String dropoffNotes) {
        // All nine values are forwarded in PrescheduledBaseBody's order, which differs from the
        // parameter order above because clientDetails moves after seriesExpirationTs. Jackson
        // binds by name, so only the positions in this call must stay in step with the parent
        // constructor.
        super(whosAsking, cityId, rideDetails, seriesDetails, endTs, seriesExpirationTs, clientDetails, pickupNotes, dropoffNotes);
    }
}
