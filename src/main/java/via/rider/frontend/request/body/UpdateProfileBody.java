/*
 * Request body that sends a rider profile for update. The common credentials, city and client
 * details go to AuthClientBody, and the RiderProfile object is held whole under "profile".
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.RiderProfile;

public class UpdateProfileBody extends AuthClientBody {
    private final RiderProfile mProfile;

    @JsonCreator
    public UpdateProfileBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("profile") RiderProfile profile,
                             @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        // The reference is kept, not copied, so later changes to that object are seen through
        // getProfile.
        mProfile = profile;
    }

    @JsonProperty("profile")
    public RiderProfile getProfile() {
        return mProfile;
    }
}
