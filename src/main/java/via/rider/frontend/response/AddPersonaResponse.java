/*
 * Server answer after a persona is added. The uuid goes to BaseResponse, and the class keeps an
 * announcement, the id given to the new persona and the Personas object as returned.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.person.Personas;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.response.BaseResponse;

public class AddPersonaResponse extends BaseResponse {
    private final Announcement mAnnouncement;
    /**
     * Boxed Long, so a response without "new_persona_id" leaves null here rather than 0.
     */
    private final Long mNewPersonaId;
    private final Personas mPersonas;

    @JsonCreator
    public AddPersonaResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("announcement") Announcement announcement,
                              @JsonProperty("new_persona_id") Long newPersonaId,
                              @JsonProperty("personas") Personas personas) {
        // The uuid is passed up first because Java requires the super call before any field is
        // set.
        super(uuid);
        mAnnouncement = announcement;
        mNewPersonaId = newPersonaId;
        mPersonas = personas;
    }

    @JsonProperty("announcement")
    public Announcement getAnnouncement() {
        return mAnnouncement;
    }

    @JsonProperty("new_persona_id")
    public Long getNewPersonaId() {
        return mNewPersonaId;
    }

    @JsonProperty("personas")
    public Personas getPersonas() {
        return mPersonas;
    }
}
