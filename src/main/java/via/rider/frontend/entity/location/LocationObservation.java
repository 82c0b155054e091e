/*
 * Holds one location reading, a point, a timestamp and an accuracy, read from and written to JSON
 * under the annotated keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LocationObservation implements Serializable {
    private final LatLng mLatLng;
    /**
     * Both are boxed, so a missing timestamp or accuracy stays null rather than 0. Their units are
     * not fixed here.
     */
    private final Long mTimestamp;
    private final Float mAccuracy;

    @JsonCreator
    public LocationObservation(@JsonProperty("latlng") LatLng latLng,
                               @JsonProperty("timestamp") Long timestamp,
                               @JsonProperty("accuracy") Float accuracy) {
        mLatLng = latLng;
        mTimestamp = timestamp;
        mAccuracy = accuracy;
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return mLatLng;
    }

    @JsonProperty("timestamp")
    public Long getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("accuracy")
    public Float getAccuracy() {
        return mAccuracy;
    }
}
