/*
 * Returns the personas after a deletion call: the creator reads them from "personas" alongside the
 * uuid, and the getter hands back that same object without copying it.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.frontend.response.BaseResponse;

public class DeletePersonaResponse extends BaseResponse {
    private final Personas mPersonas;

    @JsonCreator
    public DeletePersonaResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("personas") Personas personas) {
        super(uuid);
        mPersonas = personas;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return mPersonas;
    }
}
