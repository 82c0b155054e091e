/*
 * Wraps one nullable Integer thickness under the google_maps key; a missing key yields null, not
 * zero.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PolylineThickness implements Serializable {
    private final Integer mGoogleMaps;

    @JsonCreator
    public PolylineThickness(@JsonProperty("google_maps") Integer googleMaps) {
        mGoogleMaps = googleMaps;
    }

    @JsonProperty("google_maps")
    public Integer getGoogleMaps() {
        return mGoogleMaps;
    }
}
