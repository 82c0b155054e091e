/*
 * Maps a sign-up request to and from JSON through Jackson. It stands alone and carries no
 * whos_asking credentials, only rider info, client details, city id, a location and a sign-up
 * type. The constructor stores each value in a final field without checks, and each getter writes
 * it back under the key the constructor reads.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.RiderInfo;

/**
 * Body of the create account request: the new rider's details, where and from which client the
 * sign-up is made, and the sign-up type.
 */
public class CreateAccountBody {
    private final RiderInfo mRiderInfo;
    private final ClientInfo mClientDetails;
    private final Long mCityId;
    /**
     * Serialized under "location", not "lat_lng" as in CityBody.
     */
    private final LatLng mLocation;
    /**
     * A plain string, not an enum, so any value reaches the JSON unchanged and null when absent.
     */
    private final String mSignUpType;

    @JsonCreator
    public CreateAccountBody(@JsonProperty("rider_info") RiderInfo riderInfo,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("location") LatLng location,
                             @JsonProperty("sign_up_type") String signUpType) {
        // No validation or defaults: a missing key leaves the matching field null.
        mRiderInfo = riderInfo;
        mClientDetails = clientDetails;
        mCityId = cityId;
        mLocation = location;
        mSignUpType = signUpType;
    }

    @JsonProperty("rider_info")
    public RiderInfo getRiderInfo() {
        return mRiderInfo;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }

    @JsonProperty("sign_up_type")
    public String getSignUpType() {
        return mSignUpType;
    }
}
