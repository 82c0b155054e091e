/*
 * Holds one ride of a recurring series and a flag, with the identity, city and client details
 * forwarded to AuthClientBody. Jackson builds the object through the constructor and writes both
 * fields through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;

public class RecurringRideBody extends AuthClientBody {
    private final PrescheduledRecurringSeriesRide mRide;
    /**
     * Boolean rather than boolean, so all_rides can be true, false or null. Callers must handle
     * null before unboxing it.
     */
    private final Boolean mAllRides;

    @JsonCreator
    public RecurringRideBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("ride") PrescheduledRecurringSeriesRide ride,
                             @JsonProperty("all_rides") Boolean allRides,
                             @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mRide = ride;
        mAllRides = allRides;
    }

    @JsonProperty("ride")
    public PrescheduledRecurringSeriesRide getRide() {
        return mRide;
    }

    @JsonProperty("all_rides")
    public Boolean getAllRides() {
        return mAllRides;
    }
}
