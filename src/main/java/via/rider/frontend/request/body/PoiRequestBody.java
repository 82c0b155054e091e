/*
 * Holds a list of PoiType values and a location, with the identity, city and client details given
 * to AuthClientBody. Jackson builds the object through the constructor and writes both fields
 * through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.PoiType;

public class PoiRequestBody extends AuthClientBody {
    private final List<PoiType> mPoiTypes;
    private final LatLng mLocation;

    @JsonCreator
    public PoiRequestBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientInfo clientDetails,
                          @JsonProperty("poi_types") List<PoiType> poiTypes,
                          @JsonProperty("location") LatLng location) {
        super(whosAsking, cityId, clientDetails);
        // The list is kept as passed, not copied. It may be null or empty, and nothing here
        // filters out duplicates.
        mPoiTypes = poiTypes;
        // Null when the location key is absent.
        mLocation = location;
    }

    @JsonProperty("poi_types")
    public List<PoiType> getPoiTypes() {
        return mPoiTypes;
    }

    @JsonProperty("location")
    public LatLng getLocation() {
        return mLocation;
    }
}
