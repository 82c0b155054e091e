/*
 * Holds a change of passenger count for a ride as the old and new counts, plus the ride id and a
 * list of PlusOneType values. It does not extend AuthClientBody, so it keeps the credentials, city
 * id and client details in its own fields. Jackson builds the object through the annotated
 * constructor and writes it through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.PlusOneType;

public class PassengerCountUpdateBody {
    /**
     * Both counts are primitive ints and are sent side by side. Nothing here checks that they
     * differ or that either is positive. A missing key reads as 0 under Jackson's default
     * settings.
     */
    private final int mOldPassengerCount;
    private final int mNewPassengerCount;
    private final Long mRideId;
    private final AuthCredentials mWhosAsking;
    private final Long mCityId;
    private final ClientInfo mClientDetails;
    private final List<PlusOneType> mPlusOneTypes;

    @JsonCreator
    public PassengerCountUpdateBody(@JsonProperty("old_passenger_count") int oldPassengerCount,
                                    @JsonProperty("new_passenger_count") int newPassengerCount,
                                    @JsonProperty("ride_id") Long rideId,
                                    @JsonProperty("whos_asking") AuthCredentials whosAsking,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("client_details") ClientInfo clientDetails,
                                    @JsonProperty("plus_one_types") List<PlusOneType> plusOneTypes) {
        mOldPassengerCount = oldPassengerCount;
        mNewPassengerCount = newPassengerCount;
        mRideId = rideId;
        mWhosAsking = whosAsking;
        mCityId = cityId;
        mClientDetails = clientDetails;
        // Stored as passed, not copied.
        mPlusOneTypes = plusOneTypes;
    }

    @JsonProperty("old_passenger_count")
    public int getOldPassengerCount() {
        return mOldPassengerCount;
    }

    @JsonProperty("new_passenger_count")
    public int getNewPassengerCount() {
        return mNewPassengerCount;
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
