/*
 * Request body for a phone verification step. Unlike the AuthClientBody subclasses, it keeps every
 * field itself, credentials and city included, and adds the phone number, phone code, verification
 * type and a captcha, each under the JSON name on its getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.verification.VerificationType;

public class VerificationBody {
    private final AuthCredentials mWhosAsking;
    private final ClientInfo mClientDetails;
    private final String mPhoneNumber;
    private final String mPhoneCode;
    private final VerificationType mVerificationType;
    /**
     * Boxed, so a body without a city keeps null here.
     */
    private final Long mCityId;
    /**
     * The captcha text is passed through as a string; this class neither checks nor changes it.
     */
    private final String mCaptcha;

    @JsonCreator
    public VerificationBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                            @JsonProperty("client_details") ClientInfo clientDetails,
                            @JsonProperty("phone_number") String phoneNumber,
                            @JsonProperty("phone_code") String phoneCode,
                            @JsonProperty("verification_type") VerificationType verificationType,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("captcha") String captcha) {
        // Fields are assigned in parameter order, and no argument is checked for null, so a
        // verification type or phone number may be absent from the body.
        mWhosAsking = whosAsking;
        mClientDetails = clientDetails;
        mPhoneNumber = phoneNumber;
        mPhoneCode = phoneCode;
        mVerificationType = verificationType;
        mCityId = cityId;
        mCaptcha = captcha;
    }

    @JsonProperty("whos_asking")
    public AuthCredentials getWhosAsking() {
        return mWhosAsking;
    }

    @JsonProperty("client_details")
    public ClientInfo getClientDetails() {
        return mClientDetails;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @JsonProperty("phone_code")
    public String getPhoneCode() {
        return mPhoneCode;
    }

    @JsonProperty("verification_type")
    public VerificationType getVerificationType() {
        return mVerificationType;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("captcha")
    public String getCaptcha() {
        return mCaptcha;
    }
}
