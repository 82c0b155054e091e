/*
 * Carries an auto-refill toggle request between the app and JSON. Jackson builds it through the
 * annotated constructor from snake_case keys and writes it back through the annotated getters. The
 * caller, city and client values go to the AuthClientBody constructor, and the flag and nonce
 * details stay in final fields here.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;

public class AutoRefillBody extends AuthClientBody {
    /**
     * Boxed, so it holds null rather than false when the "enabled" key is missing from the JSON.
     */
    private final Boolean mEnabled;
    private final NonceDetails mNonceDetails;

    @JsonCreator
    public AutoRefillBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("enabled") Boolean enabled,
                          @JsonProperty("client_details") ClientInfo clientDetails,
                          @JsonProperty("nonce_details") NonceDetails nonceDetails) {
        super(whosAsking, cityId, clientDetails);
        mEnabled = enabled;
        mNonceDetails = nonceDetails;
    }

    @JsonProperty("enabled")
    public Boolean getEnabled() {
        return mEnabled;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }
}
