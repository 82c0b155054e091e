/*
 * Carries geocoding results as a list of GeocodedAddress, which Jackson reads from the predictions
 * key even though the field and getter are named as a geocoded-address list.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.google.GeocodedAddress;
import via.rider.infra.frontend.response.BaseResponse;

public class GoogleGeocodeWebResponse extends BaseResponse {
    private final List<GeocodedAddress> mGeocodedAddressList;

    @JsonCreator
    public GoogleGeocodeWebResponse(@JsonProperty("uuid") String uuid,
                                    @JsonProperty("predictions") List<GeocodedAddress> geocodedAddressList) {
        super(uuid);
        mGeocodedAddressList = geocodedAddressList;
    }

    /**
     * Serializes under predictions as well, so output uses the same key the constructor reads.
     */
    @JsonProperty("predictions")
    public List<GeocodedAddress> getGeocodedAddressList() {
        return mGeocodedAddressList;
    }
}
