/*
 * Asks the server to run a support action for a ride, identified by a string action id and a
 * version string, with caller, city and client details handed to AuthClientBody. Jackson maps
 * parameters by key, so the constructor's order differs from the super call's without effect.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ExecuteSupportActionBody extends AuthClientBody {
    /**
     * Sent as a string under "version"; its format is not parsed or checked here.
     */
    private final String mVersion;
    private final Long mRideId;
    /**
     * A string id, unlike the numeric ride id next to it.
     */
    private final String mActionId;

    @JsonCreator
    public ExecuteSupportActionBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                    @JsonProperty("client_details") ClientInfo clientDetails,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("version") String version,
                                    @JsonProperty("ride_id") Long rideId,
                                    @JsonProperty("action_id") String actionId) {
        super(whosAsking, cityId, clientDetails);
        mVersion = version;
        mRideId = rideId;
        mActionId = actionId;
    }

    @JsonProperty("version")
    public String getVersion() {
        return mVersion;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }
}
