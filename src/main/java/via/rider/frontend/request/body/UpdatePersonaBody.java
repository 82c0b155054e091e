/*
 * Request body that updates a persona. AuthClientBody holds the credentials, city and client
 * details, and this class adds the persona info and nonce details, sent under "persona_info" and
 * "nonce_details".
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.person.PersonaInfo;

public class UpdatePersonaBody extends AuthClientBody {
    private final PersonaInfo mPersonaInfo;
    /**
     * The nonce details travel next to the persona info in the same request; either may be null,
     * since the constructor stores whatever it is given.
     */
    private final NonceDetails mNonceDetails;

    @JsonCreator
    public UpdatePersonaBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("persona_info") PersonaInfo personaInfo,
                             @JsonProperty("nonce_details") NonceDetails nonceDetails) {
        super(whosAsking, cityId, clientDetails);
        mPersonaInfo = personaInfo;
        mNonceDetails = nonceDetails;
    }

    @JsonProperty("persona_info")
    public PersonaInfo getPersonaInfo() {
        return mPersonaInfo;
    }

    @JsonProperty("nonce_details")
    public NonceDetails getNonceDetails() {
        return mNonceDetails;
    }
}
