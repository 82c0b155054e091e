/*
 * Holds a polygon id and a whitelist type, with the identity, city and client details passed to
 * AuthClientBody. Jackson creates the object through the constructor and writes it through the
 * getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;

public class ManualSelectionWhitelistsBody extends AuthClientBody {
    /**
     * Primitive int, so a missing polygon_id becomes 0 under Jackson's default settings rather
     * than null.
     */
    private final int mPolygonId;
    private final ManualSelectionWhitelistType mWhitelistType;

    @JsonCreator
    public ManualSelectionWhitelistsBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                         @JsonProperty("client_details") ClientInfo clientDetails,
                                         @JsonProperty("polygon_id") int polygonId,
                                         @JsonProperty("whitelist_type") ManualSelectionWhitelistType whitelistType,
                                         @JsonProperty("city_id") Long cityId) {
        // The constructor takes the city id last, but it still goes into the middle slot of the
        // superclass call.
        super(whosAsking, cityId, clientDetails);
        mPolygonId = polygonId;
        mWhitelistType = whitelistType;
    }

    @JsonProperty("polygon_id")
    public int getPolygonId() {
        return mPolygonId;
    }

    @JsonProperty("whitelist_type")
    public ManualSelectionWhitelistType getWhitelistType() {
        return mWhitelistType;
    }
}
