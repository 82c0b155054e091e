/*
 * Request body asking for the details of one support action. Besides the common fields handed to
 * AuthClientBody, it carries the action id, the ride's public id and a country code, each under
 * its own JSON name.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class SupportActionDetailsBody extends AuthClientBody {
    private final String mActionId;
    /**
     * Boxed Long, so a missing "ride_public_id" is held as null rather than 0.
     */
    private final Long mRidePublicId;
    private final String mCountryCode;

    @JsonCreator
    public SupportActionDetailsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                    @JsonProperty("client_details") ClientInfo clientDetails,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("action_id") String actionId,
                                    @JsonProperty("ride_public_id") Long ridePublicId,
                                    @JsonProperty("country_code") String countryCode) {
        // Only whosAsking, cityId and clientDetails go to the parent; the other three values stay
        // in this class and are exposed by the getters below.
        super(whosAsking, cityId, clientDetails);
        mActionId = actionId;
        mRidePublicId = ridePublicId;
        mCountryCode = countryCode;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }

    @JsonProperty("ride_public_id")
    public Long getRidePublicId() {
        return mRidePublicId;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }
}
