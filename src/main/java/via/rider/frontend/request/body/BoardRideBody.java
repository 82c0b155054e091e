/*
 * Describes a board-ride request: a ride id and a pickup token, plus the caller, city and client
 * details handed to AuthClientBody. Jackson creates it from JSON through the annotated constructor
 * and writes it through the getters. Every field is final, so a built body keeps the values it was
 * given.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class BoardRideBody extends AuthClientBody {
    private final Long mRideId;
    private final String mPickupToken;

    @JsonCreator
    public BoardRideBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("ride_id") Long rideId,
                         @JsonProperty("client_details") ClientInfo clientDetails,
                         @JsonProperty("pickup_token") String pickupToken) {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
        // Stored exactly as received; nothing here checks its format or that it belongs to the
        // given ride.
        mPickupToken = pickupToken;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("pickup_token")
    public String getPickupToken() {
        return mPickupToken;
    }
}
