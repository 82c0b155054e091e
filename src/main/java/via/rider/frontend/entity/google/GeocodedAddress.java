/*
 * Holds one geocoding result: its address components, a description, its geometry, a place id and
 * type tags. Jackson builds it through the constructor, and getDescription writes the text back
 * only under formatted_address.
 */
package via.rider.frontend.entity.google;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class GeocodedAddress implements Serializable {
    private final List<GoogleAddressComponent> mAddressComponents;
    private final String mDescription;
    private final Geometry mGeometry;
    private final String mPlaceId;
    /**
     * The lists are stored as passed and returned by their getters without a copy, so changing a
     * returned list changes this object's data.
     */
    private final List<String> mTypes;

    @JsonCreator
    public GeocodedAddress(@JsonProperty("address_components") List<GoogleAddressComponent> addressComponents,
                           @JsonProperty("formatted_address") @JsonAlias("description") String description,
                           @JsonProperty("geometry") Geometry geometry,
                           @JsonProperty("place_id") String placeId,
                           @JsonProperty("types") List<String> types) {
        mAddressComponents = addressComponents;
        mDescription = description;
        mGeometry = geometry;
        mPlaceId = placeId;
        mTypes = types;
    }

    @JsonProperty("address_components")
    public List<GoogleAddressComponent> getAddressComponents() {
        return mAddressComponents;
    }

    /**
     * Output always uses formatted_address, even when the value was read from description.
     */
    @JsonProperty("formatted_address")
    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("geometry")
    public Geometry getGeometry() {
        return mGeometry;
    }

    @JsonProperty("place_id")
    public String getPlaceId() {
        return mPlaceId;
    }

    @JsonProperty("types")
    public List<String> getTypes() {
        return mTypes;
    }
}
