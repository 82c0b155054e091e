/*
 * Holds a point with its short and full descriptions and a flag for manual selection, read from
 * and written to JSON under the keys in the annotations.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class EnteredLocation implements Serializable {
    /**
     * LatLng has setters, so the final field fixes which point object is held but not its
     * coordinates.
     */
    private final LatLng mLatLng;
    private final String mShortDescription;
    private final String mDescription;
    /**
     * Primitive, so a missing "manually_selected" key reads as false.
     */
    private final boolean mManuallySelected;

    @JsonCreator
    public EnteredLocation(@JsonProperty("latlng") LatLng latLng,
                           @JsonProperty("short_description") String shortDescription,
                           @JsonProperty("description") String description,
                           @JsonProperty("manually_selected") boolean manuallySelected) {
        mLatLng = latLng;
        mShortDescription = shortDescription;
        mDescription = description;
        mManuallySelected = manuallySelected;
    }

    @JsonProperty("latlng")
    public LatLng getLatLng() {
        return mLatLng;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return mShortDescription;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("manually_selected")
    public boolean isManuallySelected() {
        return mManuallySelected;
    }
}
