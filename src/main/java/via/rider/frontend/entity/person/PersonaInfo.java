/*
 * Describes one persona: its id, email, default payment method id, type and two renewal flags.
 * Each is read through the annotated constructor and serialized back through getters with the same
 * keys.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PersonaInfo implements Serializable {
    /**
     * Both ids are boxed Long, so a missing persona_id or default_payment_method_id stays null
     * instead of 0.
     */
    private final Long mPersonaId;
    private final String mEmail;
    private final Long mDefaultPaymentMethodId;
    private final PersonaType mPersonaType;
    /**
     * Boxed Boolean flags keep three states: true, false, or null when the key is absent.
     */
    private final Boolean mAutorenew;
    private final Boolean mAutorefill;

    @JsonCreator
    public PersonaInfo(@JsonProperty("persona_id") Long personaId,
                       @JsonProperty("email") String email,
                       @JsonProperty("default_payment_method_id") Long defaultPaymentMethodId,
                       @JsonProperty("persona_type") PersonaType personaType,
                       @JsonProperty("autorenew") Boolean autorenew,
                       @JsonProperty("autorefill") Boolean autorefill) {
        mPersonaId = personaId;
        mEmail = email;
        mDefaultPaymentMethodId = defaultPaymentMethodId;
        mPersonaType = personaType;
        mAutorenew = autorenew;
        mAutorefill = autorefill;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return mPersonaId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("default_payment_method_id")
    public Long getDefaultPaymentMethodId() {
        return mDefaultPaymentMethodId;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return mPersonaType;
    }

    /**
     * By default Jackson treats is-methods as getters only for primitive boolean, so this
     * annotation is what keeps the Boolean value in output.
     */
    @JsonProperty("autorenew")
    public Boolean isAutorenew() {
        return mAutorenew;
    }

    @JsonProperty("autorefill")
    public Boolean isAutorefill() {
        return mAutorefill;
    }
}
