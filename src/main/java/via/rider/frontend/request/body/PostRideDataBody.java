/*
 * Holds one ride id, with the identity, city and client details given to AuthClientBody. It has
 * the same shape as the personal-meter body but a different parameter order in its constructor.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class PostRideDataBody extends AuthClientBody {
    private final Long mRideId;

    @JsonCreator
    public PostRideDataBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                            @JsonProperty("ride_id") Long rideId,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        // Long, so the value is null when ride_id is absent.
        mRideId = rideId;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }
}
