/*
 * Wraps the list found under the "personas" key: the constructor stores the given list reference
 * and the getter returns that same list. A missing key yields null.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Personas implements Serializable {
    private final List<PersonaInfo> mPersonas;

    @JsonCreator
    public Personas(@JsonProperty("personas") List<PersonaInfo> personas) {
        mPersonas = personas;
    }

    @JsonProperty("personas")
    public List<PersonaInfo> getPersonas() {
        return mPersonas;
    }
}
