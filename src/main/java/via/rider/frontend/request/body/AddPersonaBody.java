/*
 * Request body for adding a persona: AuthClientBody holds the caller, city and client details, and
 * this class adds the persona_info value, set once in the JSON creator and written out by its
 * getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.PersonaInfo;

public class AddPersonaBody extends AuthClientBody {
    private final PersonaInfo mPersonaInfo;

    /**
     * persona_info comes second here, before city_id, unlike the order of the base constructor, so
     * positional callers must follow this list.
     */
    @JsonCreator
    public AddPersonaBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                          @JsonProperty("persona_info") PersonaInfo personaInfo,
                          @JsonProperty("city_id") Long cityId,
                          @JsonProperty("client_details") ClientInfo clientDetails) {
        super(whosAsking, cityId, clientDetails);
        mPersonaInfo = personaInfo;
    }

    @JsonProperty("persona_info")
    public PersonaInfo getPersonaInfo() {
        return mPersonaInfo;
    }
}
