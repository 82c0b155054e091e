/*
 * Stores one point of interest as a Room table row keyed by poiId, with its coordinates, texts,
 * map-display flags, colours, link, walking time and pickup/dropoff tap actions. Room uses the
 * no-argument constructor and the accessors, while app code can fill every field at once through
 * the annotated full constructor. Map and API location objects are not stored but rebuilt from
 * latitude and longitude on each request. Equality covers every field, and the hash covers every
 * field except the two coordinates.
 */
package via.rider.repository.entities;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import via.rider.frontend.entity.google.Location;
import via.rider.frontend.entity.location.PoiType;
import via.rider.repository.convertors.StationTypeConverter;

@Entity
public class PoiEntity {

    private String title;
    private double latitude;
    private double longitude;
    private String description;
    private String shortDescription;
    private String detailedIdentifier;

    /**
     * Primary key of the table, so it is declared non-null and two rows can never share an id.
     */
    @PrimaryKey
    @NonNull
    private String poiId;

    /**
     * The type is not a plain column value, so the named converter turns it into one for storage
     * and back when read.
     */
    @TypeConverters(StationTypeConverter.class)
    private PoiType mPoiType;

    private boolean isFavorite;
    private boolean isOnMap;
    private boolean isTextOnMap;
    private boolean isManuallySelected;

    private String mainColor;
    private String secondaryColor;

    private String linkTitle;
    private String linkUrl;

    private long walkingTimeToWlp;

    private String actionOnDropoffTap;
    private String actionOnPickupTap;

    public PoiEntity() {
    }

    /**
     * Hidden from Room, which builds rows through the empty constructor instead; callers must pass
     * arguments in this parameter order, where the link fields come before the colours and walking
     * time comes last, which differs from the field declaration order.
     */
    @Ignore
    public PoiEntity(String title,
                     double latitude,
                     double longitude,
                     String description,
                     String shortDescription,
                     String detailedIdentifier,
                     String poiId,
                     PoiType mPoiType,
                     boolean isFavorite,
                     boolean isOnMap,
                     boolean isTextOnMap,
                     boolean isManuallySelected,
                     String linkTitle,
                     String linkUrl,
                     String mainColor,
                     String secondaryColor,
                     String actionOnDropoffTap,
                     String actionOnPickupTap,
                     long walkingTimeToWlp) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.shortDescription = shortDescription;
        this.detailedIdentifier = detailedIdentifier;
        this.poiId = poiId;
        this.mPoiType = mPoiType;
        this.isFavorite = isFavorite;
        this.isOnMap = isOnMap;
        this.isTextOnMap = isTextOnMap;
        this.isManuallySelected = isManuallySelected;
        this.mainColor = mainColor;
        this.secondaryColor = secondaryColor;
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        this.walkingTimeToWlp = walkingTimeToWlp;
        this.actionOnDropoffTap = actionOnDropoffTap;
        this.actionOnPickupTap = actionOnPickupTap;
    }

    public String getActionOnDropoffTap() {
        return actionOnDropoffTap;
    }

    public String getActionOnPickupTap() {
        return actionOnPickupTap;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedIdentifier() {
        return detailedIdentifier;
    }

    /**
     * Creates a new LatLng from the stored coordinates on every call, so nothing extra is
     * persisted and the result always reflects the current latitude and longitude.
     */
    @Ignore
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    /**
     * Same idea as getLatLng but for the app's own Location type; a new object is made on each
     * call from the stored coordinates.
     */
    @Ignore
    public Location getLocation() {
        return new Location(latitude, longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMainColor() {
        return mainColor;
    }

    public String getPoiId() {
        return poiId;
    }

    public PoiType getPoiType() {
        return mPoiType;
    }

    public String getSecondaryColor() {
        return secondaryColor;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTitle() {
        return title;
    }

    public long getWalkingTimeToWlp() {
        return walkingTimeToWlp;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isManuallySelected() {
        return isManuallySelected;
    }

    public boolean isOnMap() {
        return isOnMap;
    }

    public boolean isTextOnMap() {
        return isTextOnMap;
    }

    public void setActionOnDropoffTap(String actionOnDropoffTap) {
        this.actionOnDropoffTap = actionOnDropoffTap;
    }

    public void setActionOnPickupTap(String actionOnPickupTap) {
        this.actionOnPickupTap = actionOnPickupTap;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailedIdentifier(String detailedIdentifier) {
        this.detailedIdentifier = detailedIdentifier;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMainColor(String mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * The parameter name differs from the field, so the plain assignment needs no this prefix.
     */
    public void setManuallySelected(boolean manuallySelected) {
        isManuallySelected = manuallySelected;
    }

    public void setOnMap(boolean isOnMap) {
        this.isOnMap = isOnMap;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setPoiType(PoiType mPoiType) {
        this.mPoiType = mPoiType;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setTextOnMap(boolean isTextOnMap) {
        this.isTextOnMap = isTextOnMap;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWalkingTimeToWlp(long walkingTimeToWlp) {
        this.walkingTimeToWlp = walkingTimeToWlp;
    }

    @Ignore
    @Override
    public boolean equals(Object obj) {
        // Identity shortcut: an entity always equals itself without checking fields.
        if (this == obj) {
            return true;
        }

        // instanceof is false for null, so a null argument returns false here with no separate
        // check.
        if (!(obj instanceof PoiEntity)) {
            return false;
        }

        PoiEntity second = (PoiEntity) obj;
        if (!Objects.equals(title, second.title)) {
            return false;
        }

        if (!Objects.equals(detailedIdentifier, second.detailedIdentifier)) {
            return false;
        }

        // Coordinates are compared as exact primitive doubles, so 32.0800001 and 32.08 are
        // different points.
        if (latitude != second.latitude) {
            return false;
        }

        if (longitude != second.longitude) {
            return false;
        }

        if (!Objects.equals(shortDescription, second.shortDescription)) {
            return false;
        }

        // Null-safe in the same way as Objects.equals: two null descriptions match, and a null
        // against a non-null does not.
        if (description != null ? !description.equals(second.description) : second.description != null) {
            return false;
        }

        // Called directly on poiId, relying on the non-null primary-key contract for this object's
        // id.
        if (!poiId.equals(second.poiId)) {
            return false;
        }

        if (isOnMap != second.isOnMap) {
            return false;
        }

        if (isTextOnMap != second.isTextOnMap) {
            return false;
        }

        if (isFavorite != second.isFavorite) {
            return false;
        }

        if (isManuallySelected != second.isManuallySelected) {
            return false;
        }

        if (!Objects.equals(mainColor, second.mainColor)) {
            return false;
        }

        if (!Objects.equals(secondaryColor, second.secondaryColor)) {
            return false;
        }

        if (!Objects.equals(linkTitle, second.linkTitle)) {
            return false;
        }

        if (!Objects.equals(linkUrl, second.linkUrl)) {
            return false;
        }

        if (walkingTimeToWlp != second.walkingTimeToWlp) {
            return false;
        }

        if (!Objects.equals(actionOnDropoffTap, second.actionOnDropoffTap)) {
            return false;
        }

        if (!Objects.equals(actionOnPickupTap, second.actionOnPickupTap)) {
            return false;
        }

        // The type is the last field checked and is compared by reference with ==.
        return mPoiType == second.mPoiType;
    }

    /**
     * Consistent with equals(). Coordinates are left out because 0.0 and -0.0 compare equal there
     * but hash differently.
     */
    @Ignore
    @Override
    public int hashCode() {
        // Field set mirrors equals minus latitude and longitude; for example two entities that
        // differ only in latitude are unequal yet get the same hash, which the hash contract
        // allows.
        return Objects.hash(title, detailedIdentifier, shortDescription, description, poiId,
                isOnMap, isTextOnMap, isFavorite, isManuallySelected, mainColor, secondaryColor,
                linkTitle, linkUrl, walkingTimeToWlp, actionOnDropoffTap, actionOnPickupTap, mPoiType);
    }
}
