/*
 * Wraps one RideHistoryDetails object parsed from the ride_history_details key, alongside the uuid
 * passed to BaseResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.infra.frontend.response.BaseResponse;

public class RideHistoryDetailsResponse extends BaseResponse {
    private final RideHistoryDetails mRideHistoryDetails;

    /**
     * Jackson builds the nested RideHistoryDetails first and passes it in here; a missing key
     * gives null.
     */
    @JsonCreator
    public RideHistoryDetailsResponse(@JsonProperty("uuid") String uuid,
                                      @JsonProperty("ride_history_details") RideHistoryDetails rideHistoryDetails) {
        super(uuid);
        mRideHistoryDetails = rideHistoryDetails;
    }

    @JsonProperty("ride_history_details")
    public RideHistoryDetails getRideHistoryDetails() {
        return mRideHistoryDetails;
    }
}
