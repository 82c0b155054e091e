/*
 * Holds one point of interest as Jackson reads it: ids and texts, a LatLng location, a type code,
 * a nested PoiDisplayConfiguration, link texts and a walking time, each written back under the
 * same key. The type stays the raw string from the JSON, and PoiType.safeParseInt can turn it into
 * a PoiType. No field is copied or checked, so any key the server omits reads as null, or as false
 * for the manual-selection flag.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PointOfInterest implements Serializable {
    private final Long mId;
    private final String mTitle;
    private final String mDescription;
    private final String mShortDescription;
    private final String mDetailedIdentifier;
    private final LatLng mLocation;
    /**
     * A text holding a PoiType ordinal. Through PoiType.safeParseInt, " 2" trims to 2 and gives
     * STATION, while "7", "x" or null give null.
     */
    private final String mPoiType;
    private final PoiDisplayConfiguration mPoiDisplayConfiguration;
    private final boolean mManuallySelected;
    private final String mLinkTitle;
    private final String mLinkUrl;
    /**
     * Boxed, so it is null when "walking_time_to_whitelist_point" is absent. The JSON key is fixed
     * by the annotation, not by the Java name, and no unit is given here.
     */
    private final Integer mWalkingTimeToWhilelistPoint;

    @JsonCreator
    public PointOfInterest(@JsonProperty("id") Long id,
                           @JsonProperty("title") String title,
                           @JsonProperty("description") String description,
                           @JsonProperty("short_description") String shortDescription,
                           @JsonProperty("detailed_identifier") String detailedIdentifier,
                           @JsonProperty("location") LatLng location,
                           @JsonProperty("poi_type") String poiType,
                           @JsonProperty("poi_display_configuration") PoiDisplayConfiguration poiDisplayConfiguration,
                           @JsonProperty("is_manually_selected") boolean manuallySelected,
                           @JsonProperty("link_title") String linkTitle,
                           @JsonProperty("link_url") String linkUrl,
                           @JsonProperty("walking_time_to_whitelist_point") Integer walkingTimeToWhilelistPoint) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mShortDescription = shortDescription;
        mDetailedIdentifier = detailedIdentifier;
        mLocation = location;
        mPoiType = poiType;
        mPoiDisplayConfiguration = poiDisplayConfiguration;
        mManuallySelected = manuallySelected;
        mLinkTitle = linkTitle;
        mLinkUrl = linkUrl;
        mWalkingTimeToWhilelistPoint = walkingTimeToWhilelistPoint;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("description")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("short_description")
    public String getShortDescription() {
        return mShortDescription;
    }

    @JsonProperty("detailed_identifier")
    public String getDetailedIdentifier() {
        return mDetailedIdentifier;
    }

    /**
     * Returns the stored LatLng itself. Since LatLng has setters, a change made through it moves
     * this point too.
     */
    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }

    @JsonProperty("poi_type")
    public String getPoiType() {
        return mPoiType;
    }

    @JsonProperty("poi_display_configuration")
    public PoiDisplayConfiguration getPoiDisplayConfiguration() {
        return mPoiDisplayConfiguration;
    }

    /**
     * The annotation keeps the "is_manually_selected" key, which Jackson's default naming would
     * shorten to "manuallySelected".
     */
    @JsonProperty("is_manually_selected")
    public boolean isManuallySelected() {
        return mManuallySelected;
    }

    @JsonProperty("link_title")
    public String getLinkTitle() {
        return mLinkTitle;
    }

    @JsonProperty("link_url")
    public String getLinkUrl() {
        return mLinkUrl;
    }

    @JsonProperty("walking_time_to_whitelist_point")
    public Integer getWalkingTimeToWhilelistPoint() {
        return mWalkingTimeToWhilelistPoint;
    }
}
