/*
 * Holds a status report: a list of location observations, an optional ride id, the battery level
 * and whether the app runs in the background. The identity, city and client details go to
 * AuthClientBody. Jackson reads the object through the annotated constructor and writes it through
 * the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationObservation;

public class HeartBeatBody extends AuthClientBody {
    private final List<LocationObservation> mLocationObservations;
    private final Long mRidePublicId;
    /**
     * Integer rather than int, so a missing battery level stays null instead of turning into 0.
     */
    private final Integer mBatteryLevel;
    /**
     * Primitive, so when the key is absent it reads as false under Jackson's default settings.
     */
    private final boolean mAppInBackground;

    @JsonCreator
    public HeartBeatBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("location_observations") List<LocationObservation> locationObservations,
                         @JsonProperty("client_details") ClientInfo clientDetails,
                         @JsonProperty("ride_public_id") Long ridePublicId,
                         @JsonProperty("battery_level") Integer batteryLevel,
                         @JsonProperty("app_in_background") boolean appInBackground) {
        super(whosAsking, cityId, clientDetails);
        // The list is stored by reference, not copied, so changes to the caller's list show
        // through.
        mLocationObservations = locationObservations;
        mRidePublicId = ridePublicId;
        mBatteryLevel = batteryLevel;
        mAppInBackground = appInBackground;
    }

    @JsonProperty("location_observations")
    public List<LocationObservation> getLocationObservations() {
        return mLocationObservations;
    }

    @JsonProperty("ride_public_id")
    public Long getRidePublicId() {
        return mRidePublicId;
    }

    @JsonProperty("battery_level")
    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }

    @JsonProperty("app_in_background")
    public boolean isAppInBackground() {
        return mAppInBackground;
    }
}
