/*
 * A rider profile that Jackson reads and writes: name, contact, a marketing text, lists of
 * disabled and hidden account fields, a photo link and a wheelchair-vehicle flag. The first six
 * arrive through the constructor and stay fixed. The flag is outside the constructor and is filled
 * afterwards through its annotated setter or field. It is a nullable Boolean with two views: the
 * JSON-mapped getter and setter keep null, and the ignored primitive pair treats null as false.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;

public class RiderProfile implements Serializable {
    private final PersonName mName;
    private final ContactDetails mContact;
    private final String mMarketingToggleText;
    /**
     * Stored as passed; null when the key is missing.
     */
    private final List<DisabledAccountFields> mDisabledAccountFields;
    private final List<HiddenAccountFields> mHiddenAccountFields;
    private final String mPhotoUrl;

    @JsonCreator
    public RiderProfile(@JsonProperty("name") PersonName name,
                        @JsonProperty("contact") ContactDetails contact,
                        @JsonProperty("marketing_toggle_text") String marketingToggleText,
                        @JsonProperty("disabled_account_fields") List<DisabledAccountFields> disabledAccountFields,
                        @JsonProperty("hidden_account_fields") List<HiddenAccountFields> hiddenAccountFields,
                        @JsonProperty("photo_url") String photoUrl) {
        mName = name;
        mContact = contact;
        mMarketingToggleText = marketingToggleText;
        mDisabledAccountFields = disabledAccountFields;
        mHiddenAccountFields = hiddenAccountFields;
        mPhotoUrl = photoUrl;
    }

    /**
     * Whether the rider asks for a wheelchair-accessible vehicle; sent when the profile is
     * updated, null when not set.
     */
    @JsonProperty("wav_required")
    private Boolean mWavRequired;

    @JsonProperty("wav_required")
    public Boolean getWavRequired() {
        return mWavRequired;
    }

    @JsonProperty("wav_required")
    public void setWavRequired(Boolean wavRequired) {
        mWavRequired = wavRequired;
    }

    @JsonIgnore
    public boolean isWavRequired() {
        // Boolean.TRUE.equals gives false for both null and FALSE, so this never throws. For
        // example, an unset flag gives false here while getWavRequired gives null.
        return Boolean.TRUE.equals(mWavRequired);
    }

    /**
     * A primitive overload hidden from Jackson, so only the Boolean setter is bound to
     * wav_required; autoboxing stores TRUE or FALSE, never null.
     */
    @JsonIgnore
    public void setWavRequired(boolean wavRequired) {
        mWavRequired = wavRequired;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return mName;
    }

    @JsonProperty("contact")
    public ContactDetails getContact() {
        return mContact;
    }

    @JsonProperty("marketing_toggle_text")
    public String getMarketingToggleText() {
        return mMarketingToggleText;
    }

    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountFields> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountFields> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }

    @JsonProperty("photo_url")
    public String getPhotoUrl() {
        return mPhotoUrl;
    }
}
