/*
 * Holds display settings for a point of interest: three flags, two colour texts and two action
 * texts, read from and written to JSON under the annotated keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PoiDisplayConfiguration implements Serializable {
    /**
     * The flags are primitives, so absent keys read as false.
     */
    private final boolean mFavorite;
    private final boolean mOnMap;
    private final boolean mDisplayTextOnMap;
    /**
     * Colours and actions stay raw strings. Nothing here parses or checks their format, so null or
     * unknown values pass through to callers.
     */
    private final String mPrimaryColor;
    private final String mSecondaryColor;
    private final String mActionOnPickupTap;
    private final String mActionOnDropoffTap;

    @JsonCreator
    public PoiDisplayConfiguration(@JsonProperty("is_favorite") boolean favorite,
                                   @JsonProperty("is_on_map") boolean onMap,
                                   @JsonProperty("display_text_on_map") boolean displayTextOnMap,
                                   @JsonProperty("primary_color") String primaryColor,
                                   @JsonProperty("secondary_color") String secondaryColor,
                                   @JsonProperty("action_on_pickup_tap") String actionOnPickupTap,
                                   @JsonProperty("action_on_dropoff_tap") String actionOnDropoffTap) {
        mFavorite = favorite;
        mOnMap = onMap;
        mDisplayTextOnMap = displayTextOnMap;
        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
        mActionOnPickupTap = actionOnPickupTap;
        mActionOnDropoffTap = actionOnDropoffTap;
    }

    /**
     * Jackson's default naming would write "favorite" and "onMap" for these is-getters. The
     * annotations keep the "is_" keys the constructor reads.
     */
    @JsonProperty("is_favorite")
    public boolean isFavorite() {
        return mFavorite;
    }

    @JsonProperty("is_on_map")
    public boolean isOnMap() {
        return mOnMap;
    }

    /**
     * Without the annotation Jackson would skip this method, as "should" is not a getter prefix.
     * With it, the value is written under "display_text_on_map".
     */
    @JsonProperty("display_text_on_map")
    public boolean shouldDisplayTextOnMap() {
        return mDisplayTextOnMap;
    }

    @JsonProperty("primary_color")
    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    @JsonProperty("secondary_color")
    public String getSecondaryColor() {
        return mSecondaryColor;
    }

    @JsonProperty("action_on_pickup_tap")
    public String getActionOnPickupTap() {
        return mActionOnPickupTap;
    }

    @JsonProperty("action_on_dropoff_tap")
    public String getActionOnDropoffTap() {
        return mActionOnDropoffTap;
    }
}
