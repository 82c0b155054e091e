/*
 * Holds the message and the Personas object that the server returns for a persona update, each
 * parsed from its own key by the annotated constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.frontend.response.BaseResponse;

public class UpdatePersonaResponse extends BaseResponse {
    private final String mMessage;
    private final Personas mPersonas;

    /**
     * Jackson builds Personas before this runs; an absent personas or message key arrives here as
     * null.
     */
    @JsonCreator
    public UpdatePersonaResponse(@JsonProperty("uuid") String uuid,
                                 @JsonProperty("message") String message,
                                 @JsonProperty("personas") Personas personas) {
        super(uuid);
        mMessage = message;
        mPersonas = personas;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return mPersonas;
    }
}
