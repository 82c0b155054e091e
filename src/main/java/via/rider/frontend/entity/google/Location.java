/*
 * Holds one immutable coordinate pair that Jackson reads and writes through the constructor and
 * the getters.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A point in the form the Google web services use, under "latitude" and "longitude".
 */
public class Location implements Serializable {

    /**
     * Primitive doubles, so under Jackson's default settings a missing key gives 0.0, and a point
     * with no coordinate cannot be told apart from one at zero.
     */
    private final double mLatitude;
    private final double mLongitude;

    @JsonCreator
    public Location(@JsonProperty("latitude") double latitude,
                    @JsonProperty("longitude") double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @JsonProperty("latitude")
    public double getLatitude() {
        return mLatitude;
    }

    @JsonProperty("longitude")
    public double getLongitude() {
        return mLongitude;
    }
}
