/*
 * Request body for a route lookup tied to one ride option. AuthClientBody receives the
 * credentials, city and client details, and the option id is kept as a string under
 * "ride_option_id".
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class RouteBody extends AuthClientBody {
    private final String mRideOptionId;

    @JsonCreator
    public RouteBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                     @JsonProperty("city_id") Long cityId,
                     @JsonProperty("ride_option_id") String rideOptionId,
                     @JsonProperty("client_details") ClientInfo clientDetails) {
        // Java callers pass cityId second and clientDetails last, but AuthClientBody takes them as
        // (whosAsking, cityId, clientDetails).
        super(whosAsking, cityId, clientDetails);
        mRideOptionId = rideOptionId;
    }

    @JsonProperty("ride_option_id")
    public String getRideOptionId() {
        return mRideOptionId;
    }
}
