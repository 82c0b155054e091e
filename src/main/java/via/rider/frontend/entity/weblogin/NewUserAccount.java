/*
 * Holds the details of an account being created: first and last name, phone, e-mail and country
 * code, external login details, a note about missing details, a flag to override a signup block, a
 * general message and identity credentials from my_identity. Jackson fills all ten fields through
 * the constructor and writes them back under the same keys through the getters. None of the values
 * is checked or combined here.
 */
package via.rider.frontend.entity.weblogin;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.rider.ExternalLoginDetails;

public class NewUserAccount implements Serializable {
    private final String mFirstName;
    private final String mLastName;
    private final String mPhoneNumber;
    private final String mEmail;
    private final String mCountryCode;
    /**
     * Nested ExternalLoginDetails object; null when the external_login_details key is absent.
     */
    private final ExternalLoginDetails mExternalLoginDetails;
    /**
     * Text from missing_details_message, kept apart from the general message in mMessage.
     */
    private final String mMissingDetailsMessage;
    /**
     * A boxed Boolean with three outcomes: true, false, or null when the key is missing. Code
     * testing it must not unbox it directly, or a missing key throws a NullPointerException.
     */
    private final Boolean mOverrideBlockSignup;
    private final String mMessage;
    /**
     * Read from my_identity even though the field and getter say WhoAmI; the JSON key is what
     * binds it.
     */
    private final AuthCredentials mWhoAmI;

    @JsonCreator
    public NewUserAccount(@JsonProperty("first_name") String firstName,
                          @JsonProperty("last_name") String lastName,
                          @JsonProperty("phone_number") String phoneNumber,
                          @JsonProperty("email") String email,
                          @JsonProperty("country_code") String countryCode,
                          @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails,
                          @JsonProperty("missing_details_message") String missingDetailsMessage,
                          @JsonProperty("override_block_signup") Boolean overrideBlockSignup,
                          @JsonProperty("message") String message,
                          @JsonProperty("my_identity") AuthCredentials whoAmI) {
        mFirstName = firstName;
        mLastName = lastName;
        mPhoneNumber = phoneNumber;
        mEmail = email;
        mCountryCode = countryCode;
        mExternalLoginDetails = externalLoginDetails;
        mMissingDetailsMessage = missingDetailsMessage;
        mOverrideBlockSignup = overrideBlockSignup;
        mMessage = message;
        mWhoAmI = whoAmI;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return mLastName;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }

    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonProperty("missing_details_message")
    public String getMissingDetailsMessage() {
        return mMissingDetailsMessage;
    }

    @JsonProperty("override_block_signup")
    public Boolean getOverrideBlockSignup() {
        return mOverrideBlockSignup;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("my_identity")
    public AuthCredentials getWhoAmI() {
        return mWhoAmI;
    }
}
