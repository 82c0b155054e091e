package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Holds one snapped point: a Location, the index it came from and a place id. Its location uses
 * this package's latitude/longitude class, not the LatLng used by Geometry. Jackson builds it
 * through the constructor.
 */
public class SnappedPoint implements Serializable {
    private final Location mLocation;
    /**
     * Boxed Integer, so a missing original_index stays null instead of reading as index 0.
     */
    private final Integer mOriginalIndex;
    private final String mPlaceId;

    @JsonCreator
    public SnappedPoint(@JsonProperty("location") Location location,
                        @JsonProperty("original_index") Integer originalIndex,
                        @JsonProperty("place_id") String placeId) {
        mLocation = location;
        mOriginalIndex = originalIndex;
        mPlaceId = placeId;
    }

    @JsonProperty("location")
    public Location getLocation() {
        return mLocation;
    }

    @JsonProperty("original_index")
    public Integer getOriginalIndex() {
        return mOriginalIndex;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return mPlaceId;
    }
}
