/*
 * Wraps a Google geocoding reply and turns it into the app's AddressEntity. getAddressEntity picks
 * a result and wraps it in an AddressSource. The builder that AddressBuilderFactory returns for
 * that source then formats the text. That text is paired with the result's geometry location type.
 */
package via.rider.frontend.response;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.google.Geometry;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.entity.google.GoogleAddressComponent;
import via.rider.frontend.entity.google.GeocodedAddress;
import via.rider.infra.frontend.response.BaseResponse;
import via.rider.infra.utils.ListUtils;
import via.rider.model.AddressEntity;
import via.rider.util.address.builder.AddressBuilderFactory;
import via.rider.util.address.builder.AddressSource;

public class GoogleGeocodeResponse extends BaseResponse {


    private Status mStatus;
    private List<GeocodedAddress> mGeocodedAddresses;

    @JsonCreator
    public GoogleGeocodeResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("status") Status status,
                                 @JsonProperty("results") List<GeocodedAddress> geocodedAddresses) {
        super(uuid);
        mStatus = status;
        mGeocodedAddresses = geocodedAddresses;
    }

    @JsonIgnore
    private String getAdministrativeAreaName(String longName, String shortName) {
        return TextUtils.isEmpty(longName) ? shortName : longName;
    }

    /**
     * Scans results in order and returns the first whose components include the type "route". If
     * none has one, it falls back to index 0. Example: for results [locality-only, street address]
     * it returns the second. It is only called after getAddressEntity has checked that the list is
     * non-empty.
     */
    private GeocodedAddress getFirstAddressWithRouteComponent() {
        if (mGeocodedAddresses != null) {
            for (GeocodedAddress address : mGeocodedAddresses) {
                for (GoogleAddressComponent component : address.getAddressComponents()) {
                    if (component.getTypes().contains("route")) {
                        return address;
                    }
                }
            }
        }
        return mGeocodedAddresses.get(0);
    }

    public AddressEntity getAddressEntity() {
        // When ListUtils reports the result list empty, the method skips the scan and returns an
        // AddressEntity with empty text.
        if (!ListUtils.isEmpty(getGeocodedAddressList())) {
            GeocodedAddress geocodedAddress = getFirstAddressWithRouteComponent();
            Geometry.GoogleLocationType locationType = geocodedAddress.getGeometry().getLocationType();
            AddressSource addressSource = new AddressSource(geocodedAddress);
            // The factory chooses a builder from the AddressSource, and that same source is then
            // passed to the builder to format.
            String formattedAddress = AddressBuilderFactory.getBuilder(addressSource).buildAddress(addressSource);
            return new AddressEntity(formattedAddress, addressSource, locationType);
        }
        return new AddressEntity("");
    }

    @JsonProperty("results")
    public List<GeocodedAddress> getGeocodedAddressList() {
        return mGeocodedAddresses;
    }

    @JsonProperty("status")
    @Nullable
    public Status getStatus() {
        return mStatus;
    }
}
