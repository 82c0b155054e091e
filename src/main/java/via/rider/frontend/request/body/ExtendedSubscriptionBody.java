/*
 * Carries a subscription request keyed by a string subscription id, with caller credentials, city
 * id and current location. It stands alone, with no client_details field, and keeps whos_asking
 * and city_id itself instead of using AuthClientBody. Jackson creates it through the annotated
 * constructor and writes it through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LatLng;

public class ExtendedSubscriptionBody {
    private final AuthCredentials mWhosAsking;
    private final Long mCityId;
    /**
     * Written under "current_location", a key distinct from the "lat_lng" and "location" used by
     * other bodies.
     */
    private final LatLng mCurrentLocation;
    /**
     * A String, not a Long like most ids in these bodies.
     */
    private final String mSubscriptionId;

    @JsonCreator
    public ExtendedSubscriptionBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("current_location") LatLng currentLocation,
                                    @JsonProperty("subscription_id") String subscriptionId) {
        mWhosAsking = whosAsking;
        mCityId = cityId;
        mCurrentLocation = currentLocation;
        mSubscriptionId = subscriptionId;
    }

    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("current_location")
    public LatLng getCurrentLocation() {
        return mCurrentLocation;
    }

    @JsonProperty("subscription_id")
    public String getSubscriptionId() {
        return mSubscriptionId;
    }
}
