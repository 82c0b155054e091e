/*
 * Deletes a persona by id, with caller, city and client details passed to AuthClientBody. It
 * matches ChoosePersonaBody field for field, including the "persona_id" key.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class DeletePersonaBody extends AuthClientBody {
    private final Long mPersonaId;

    @JsonCreator
    public DeletePersonaBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") ClientInfo clientDetails,
                             @JsonProperty("persona_id") Long personaId) {
        super(whosAsking, cityId, clientDetails);
        // Boxed, so a missing id is stored as null rather than zero.
        mPersonaId = personaId;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return mPersonaId;
    }
}
