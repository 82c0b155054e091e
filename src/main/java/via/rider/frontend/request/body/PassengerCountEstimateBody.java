/*
 * Holds a passenger count, a ride id and a list of PlusOneType values, together with the
 * requester's credentials, city id and client details. It does not extend AuthClientBody, so it
 * keeps those three common values in its own fields. Its own getters write them under the same
 * keys the other bodies accept in their constructors. Jackson builds the object through the
 * annotated constructor.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;

public class PassengerCountEstimateBody {
    /**
     * Primitive int, so a missing passenger_count reads as 0 under Jackson's default settings. No
     * range is enforced here, so negative values pass through.
     */
    private final int mPassengerCount;
    private final Long mRideId;
    private final AuthCredentials mWhosAsking;
    private final Long mCityId;
    private final ClientInfo mClientDetails;
    private final List<PlusOneType> mPlusOneTypes;

    @JsonCreator
    public PassengerCountEstimateBody(@JsonProperty("passenger_count") int passengerCount,
                                      @JsonProperty("ride_id") Long rideId,
                                      @JsonProperty("whos_asking") AuthCredentials whosAsking,
                                      @JsonProperty("city_id") Long cityId,
                                      @JsonProperty("client_details") ClientInfo clientDetails,
                                      @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes) {
        mPassengerCount = passengerCount;
        mRideId = rideId;
        mWhosAsking = whosAsking;
        mCityId = cityId;
        mClientDetails = clientDetails;
        // Stored by reference, so later changes to the caller's list show through.
        mPlusOneTypes = plusOneTypes;
    }

    @JsonProperty("passenger_count")
    public int getPassengerCount() {
        return mPassengerCount;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneTypes() {
        return mPlusOneTypes;
    }
}
