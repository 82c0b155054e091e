package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/**
 * Geometry of a geocoded address: its location and how precise Google says that location is.
 */
public class Geometry implements Serializable {

    /**
     * Google's location_type values, from the most precise to the least.
     */
    public enum GoogleLocationType {
        ROOFTOP,
        RANGE_INTERPOLATED,
        GEOMETRIC_CENTER,
        APPROXIMATE
    }

    private final LatLng mLocation;
    private final GoogleLocationType mLocationType;

    @JsonCreator
    public Geometry(@JsonProperty("location") LatLng location,
                    @JsonProperty("location_type") GoogleLocationType locationType) {
        mLocation = location;
        mLocationType = locationType;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }

    @JsonProperty("location_type")
    public GoogleLocationType getLocationType() {
        return mLocationType;
    }
}
