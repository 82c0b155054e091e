/*
 * Validates a login from an external partner by sending a partner id and a token string, along
 * with caller, city and client details passed to AuthClientBody. Jackson reads both strings by key
 * and writes them back through the getters.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class ExternalLoginValidateBody extends AuthClientBody {
    private final String mExternalPartnerId;
    private final String mExternalToken;

    @JsonCreator
    public ExternalLoginValidateBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                     @JsonProperty("city_id") Long cityId,
                                     @JsonProperty("client_details") ClientInfo clientDetails,
                                     @JsonProperty("external_partner_id") String externalPartnerId,
                                     @JsonProperty("external_token") String externalToken) {
        super(whosAsking, cityId, clientDetails);
        mExternalPartnerId = externalPartnerId;
        // Stored exactly as received. The constructor neither decodes nor checks the token or the
        // partner id.
        mExternalToken = externalToken;
    }

    @JsonProperty("external_partner_id")
    public String getExternalPartnerId() {
        return mExternalPartnerId;
    }

    @JsonProperty("external_token")
    public String getExternalToken() {
        return mExternalToken;
    }
}
