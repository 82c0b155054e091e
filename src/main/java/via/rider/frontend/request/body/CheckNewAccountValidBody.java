/*
 * Checks whether a new account could be created, carrying contact details, password, name, client
 * and city, an optional external login, a sign-up override flag, agreement identifiers and a
 * captcha. Unlike the AuthClientBody subclasses, it has no whos_asking and keeps client_details
 * and city_id in its own fields. Jackson builds it through the annotated constructor and
 * serializes every field through a matching annotated getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.ExternalLoginDetails;

public class CheckNewAccountValidBody {
    private final ContactDetails mContactDetails;
    private final String mPassword;
    private final PersonName mName;
    private final ClientInfo mClientDetails;
    private final Long mCityId;
    /**
     * Left null when the JSON omits "external_login_details"; nothing here requires it or the
     * password.
     */
    private final ExternalLoginDetails mExternalLoginDetails;
    /**
     * Primitive, so it can never be null. Under Jackson's default settings a missing key gives
     * false.
     */
    private final boolean mOverrideBlockSignup;
    /**
     * Stored by the reference passed in, so a caller who still holds the list sees any later
     * changes through the getter.
     */
    private final List<String> mAgreements;
    private final String mCaptcha;

    @JsonCreator
    public CheckNewAccountValidBody(@JsonProperty("contact_details") ContactDetails contactDetails,
                                    @JsonProperty("password") String password,
                                    @JsonProperty("name") PersonName name,
                                    @JsonProperty("client_details") ClientInfo clientDetails,
                                    @JsonProperty("city_id") Long cityId,
                                    @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails,
                                    @JsonProperty("override_block_signup") boolean overrideBlockSignup,
                                    @JsonProperty("agreements") List<String> agreements,
                                    @JsonProperty("captcha") String captcha) {
        // Assignments only: nothing is validated, trimmed or defaulted here.
        mContactDetails = contactDetails;
        mPassword = password;
        mName = name;
        mClientDetails = clientDetails;
        mCityId = cityId;
        mExternalLoginDetails = externalLoginDetails;
        mOverrideBlockSignup = overrideBlockSignup;
        mAgreements = agreements;
        mCaptcha = captcha;
    }

    @JsonProperty("contact_details")
    public ContactDetails getContactDetails() {
        return mContactDetails;
    }

    @JsonProperty("password")
    public String getPassword() {
        return mPassword;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return mName;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    /**
     * The explicit name keeps the key "override_block_signup"; without it Jackson would derive
     * "overrideBlockSignup" from the "is" prefix.
     */
    @JsonProperty("override_block_signup")
    public boolean isOverrideBlockSignup() {
        return mOverrideBlockSignup;
    }

    @JsonProperty("agreements")
    public List<String> getAgreements() {
        return mAgreements;
    }

    @JsonProperty("captcha")
    public String getCaptcha() {
        return mCaptcha;
    }
}
