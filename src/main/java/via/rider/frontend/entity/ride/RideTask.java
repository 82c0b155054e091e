/*
 * Immutable description of one ride task: a location with its ETA values, time to completion and
 * walking distance. Jackson reads it through the annotated constructor and writes it back under
 * the same keys. Every value is boxed, so any missing key leaves its field null; callers must
 * check for null before unboxing a number.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.location.UserVisibleLocation;

public class RideTask implements Serializable {
    private final UserVisibleLocation mLocation;
    /**
     * A Long, while the other numeric fields are Integer. Nothing in this class converts between
     * them or relates them.
     */
    private final Long mEtaTime;
    /**
     * Kept as a separate string; this class does not build it from mEtaTime or mInternalEta.
     */
    private final String mEtaDescription;
    private final Integer mInternalEta;
    private final Integer mTimeToCompletion;
    /**
     * Integer, not int, so a missing key gives null rather than 0. Auto-unboxing null throws a
     * NullPointerException.
     */
    private final Integer mWalkingDistanceInMeters;

    @JsonCreator
    public RideTask(@JsonProperty("location") UserVisibleLocation location,
                    @JsonProperty("eta_time") Long etaTime,
                    @JsonProperty("eta_description") String etaDescription,
                    @JsonProperty("internal_eta") Integer internalEta,
                    @JsonProperty("time_to_completion") Integer timeToCompletion,
                    @JsonProperty("walking_distance_in_meters") Integer walkingDistanceInMeters) {
        mLocation = location;
        mEtaTime = etaTime;
        mEtaDescription = etaDescription;
        mInternalEta = internalEta;
        mTimeToCompletion = timeToCompletion;
        mWalkingDistanceInMeters = walkingDistanceInMeters;
    }

    @JsonProperty("location")
    public UserVisibleLocation getLocation() {
        return mLocation;
    }

    @JsonProperty("eta_time")
    public Long getEtaTime() {
        return mEtaTime;
    }

    @JsonProperty("eta_description")
    public String getEtaDescription() {
        return mEtaDescription;
    }

    @JsonProperty("internal_eta")
    public Integer getInternalEta() {
        return mInternalEta;
    }

    @JsonProperty("time_to_completion")
    public Integer getTimeToCompletion() {
        return mTimeToCompletion;
    }

    @JsonProperty("walking_distance_in_meters")
    public Integer getWalkingDistanceInMeters() {
        return mWalkingDistanceInMeters;
    }
}
