/*
 * Holds one polygon as Jackson reads it: ids, a label, a style key, its points as this package's
 * LatLng, and a set of flags, each written back under the same key. Alongside sits a transient
 * list of Maps LatLngs that Jackson ignores. It starts as null and holds whatever
 * setGoogleTypLatLng last stored, and nothing here keeps it in step with the JSON points.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class LocationPolygon implements Serializable {
    /**
     * Both ids are primitives, so with Jackson's default settings missing keys read as 0.
     */
    private final int mId;
    private final long mCityId;
    private final String mLabel;
    private final String mStyle;
    /**
     * Read from the "polygon" key. The list is stored and returned as given, without copying.
     */
    private final List<LatLng> mLatLngList;
    private final boolean mOverlay;
    private final boolean mManualWhitelistSelection;
    private final boolean mWalkingMap;
    private final boolean mAirport;

    @JsonCreator
    public LocationPolygon(@JsonProperty("id") int id,
                           @JsonProperty("city_id") long cityId,
                           @JsonProperty("label") String label,
                           @JsonProperty("style") String style,
                           @JsonProperty("polygon") List<LatLng> latLngList,
                           @JsonProperty("is_overlay") boolean overlay,
                           @JsonProperty("is_manual_whitelist_selection") boolean manualWhitelistSelection,
                           @JsonProperty("show_walking_map") boolean walkingMap,
                           @JsonProperty("is_airport") boolean airport) {
        mId = id;
        mCityId = cityId;
        mLabel = label;
        mStyle = style;
        mLatLngList = latLngList;
        mOverlay = overlay;
        mManualWhitelistSelection = manualWhitelistSelection;
        mWalkingMap = walkingMap;
        mAirport = airport;
    }
    /**
     * The polygon's points as Maps LatLngs, filled by the map code from getLatLngList. Not sent
     * and not serialized with the polygon.
     */
    @JsonIgnore
    private transient List<com.google.android.gms.maps.model.LatLng> mGoogleTypLatLng;

    /**
     * Returns null after construction and after Java deserialization until setGoogleTypLatLng is
     * called, because the field is transient and has no initializer.
     */
    @JsonIgnore
    public List<com.google.android.gms.maps.model.LatLng> getGoogleTypLatLngList() {
        return mGoogleTypLatLng;
    }

    @JsonIgnore
    public void setGoogleTypLatLng(List<com.google.android.gms.maps.model.LatLng> googleTypLatLng) {
        mGoogleTypLatLng = googleTypLatLng;
    }

    @JsonProperty("id")
    public int getId() {
        return mId;
    }

    @JsonProperty("city_id")
    public long getCityId() {
        return mCityId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return mLabel;
    }

    @JsonProperty("style")
    public String getStyle() {
        return mStyle;
    }

    @JsonProperty("polygon")
    public List<LatLng> getLatLngList() {
        return mLatLngList;
    }

    @JsonProperty("is_overlay")
    public boolean isOverlay() {
        return mOverlay;
    }

    @JsonProperty("is_manual_whitelist_selection")
    public boolean isManualWhitelistSelection() {
        return mManualWhitelistSelection;
    }

    /**
     * The explicit annotation is what makes Jackson write this method, since its name has no get
     * or is prefix.
     */
    @JsonProperty("show_walking_map")
    public boolean showWalkingMap() {
        return mWalkingMap;
    }

    /**
     * As with the other is-prefixed getters, the annotation keeps the "is_" key that default
     * naming would drop.
     */
    @JsonProperty("is_airport")
    public boolean isAirport() {
        return mAirport;
    }
}
