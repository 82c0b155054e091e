/*
 * Submits a verification code for checking, together with the caller credentials, client details,
 * phone number and separate phone code, city id and a verification type string. It does not extend
 * AuthClientBody and holds whos_asking, client_details and city_id in its own fields, under the
 * same JSON keys. Jackson constructs it through the annotated constructor and writes every field
 * back through its getter.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;

public class CheckVerificationBody {
    private final AuthCredentials mWhosAsking;
    private final ClientInfo mClientDetails;
    private final String mPhoneNumber;
    /**
     * Kept apart from the phone number and sent as its own key; the two are never joined here.
     */
    private final String mPhoneCode;
    private final String mCode;
    private final Long mCityId;
    /**
     * A free-form string, not an enum, so any value passes through unchecked.
     */
    private final String mVerificationType;

    @JsonCreator
    public CheckVerificationBody(@JsonProperty("whos_asking") AuthCredentials whosAsking,
                                 @JsonProperty("client_details") ClientInfo clientDetails,
                                 @JsonProperty("phone_number") String phoneNumber,
                                 @JsonProperty("phone_code") String phoneCode,
                                 @JsonProperty("code") String code,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("verification_type") String verificationType) {
        // Plain assignments: null for any missing key is stored as is.
        mWhosAsking = whosAsking;
        mClientDetails = clientDetails;
        mPhoneNumber = phoneNumber;
        mPhoneCode = phoneCode;
        mCode = code;
        mCityId = cityId;
        mVerificationType = verificationType;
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

    @JsonProperty("code")
    public String getCode() {
        return mCode;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("verification_type")
    public String getVerificationType() {
        return mVerificationType;
    }
}
