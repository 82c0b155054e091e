/*
 * Request body that names one past ride by id. Credentials, client details and city are handed to
 * AuthClientBody, and this class adds only the ride id, written under "ride_id" by its getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RideHistoryDetailsBody extends AuthClientBody {
    private final Long mRideId;

    @JsonCreator
    public RideHistoryDetailsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                  @JsonProperty("client_details") ClientInfo clientDetails,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("ride_id") Long rideId) {
        // Jackson binds the arguments by property name, so the parameter order above need not
        // match the order of this super call.
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
