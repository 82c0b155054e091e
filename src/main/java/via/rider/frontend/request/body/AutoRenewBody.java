/*
 * Holds an auto-renew on/off request for JSON binding. Jackson matches constructor parameters by
 * their @JsonProperty names, so their Java order, which differs from the super call's order, does
 * not change the wire format.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class AutoRenewBody extends AuthClientBody {
    private final Boolean mEnabled;

    @JsonCreator
    public AutoRenewBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                         @JsonProperty("client_details") ClientInfo clientDetails,
                         @JsonProperty("enabled") Boolean enabled,
                         @JsonProperty("city_id") Long cityId) {
        super(whosAsking, cityId, clientDetails);
        mEnabled = enabled;
    }

    /**
     * Written under the same key the constructor reads, so a body read from JSON writes back with
     * that key.
     */
    @JsonProperty("enabled")
    public Boolean getEnabled() {
        return mEnabled;
    }
}
