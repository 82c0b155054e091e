/*
 * Pairs a coordinate with three display strings of differing length, read from JSON through the
 * constructor and written back through the getters under the same keys. Nothing derives one string
 * from another; each is stored as received.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class UserVisibleLocation implements Serializable {
    private final LatLng mLatlng;
    private final String mDescription;
    private final String mShortDescription;
    private final String mCornerShortDescription;

    @JsonCreator
    public UserVisibleLocation(@JsonProperty("latlng") LatLng latlng,
                               @JsonProperty("description") String description,
                               @JsonProperty("short_description") String shortDescription,
                               @JsonProperty("corner_short_description") String cornerShortDescription) {
        // Any of the four properties missing from the JSON is stored as null, and no fallback
        // between the descriptions exists here.
        mLatlng = latlng;
        mDescription = description;
        mShortDescription = shortDescription;
        mCornerShortDescription = cornerShortDescription;
    }

    @JsonProperty("latlng")
    public LatLng getLatlng() {
        return mLatlng;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return mShortDescription;
    }

    @JsonProperty("corner_short_description")
    public String getCornerShortDescription() {
        return mCornerShortDescription;
    }
}
