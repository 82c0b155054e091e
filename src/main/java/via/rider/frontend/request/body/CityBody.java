/*
 * Identifies a city by coordinates or by id, together with client details and caller credentials.
 * It stands alone rather than extending AuthClientBody, yet uses the same whos_asking, city_id and
 * client_details keys. Jackson builds it through the constructor and serializes it through the
 * getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;

public class CityBody {
    private final LatLng mLatLng;
    private final Long mCityId;
    private final ClientInfo mClientDetails;
    private final AuthCredentials mWhosAsking;

    @JsonCreator
    public CityBody(@JsonProperty("lat_lng") LatLng latLng,
                    @JsonProperty("city_id") Long cityId,
                    @JsonProperty("client_details") ClientInfo clientDetails,
                    @JsonProperty("whos_asking") AuthCredentials whosAsking) {
        // Either lat_lng or city_id may be null; the constructor does not require one or the
        // other.
        mLatLng = latLng;
        mCityId = cityId;
        mClientDetails = clientDetails;
        mWhosAsking = whosAsking;
    }

    @JsonProperty("lat_lng")
    public LatLng getLatLng() {
        return mLatLng;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }
}
