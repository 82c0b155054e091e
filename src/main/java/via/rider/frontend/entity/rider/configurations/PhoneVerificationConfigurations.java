/*
 * Phone verification settings that Jackson reads: a support mail address, a code length and
 * whether the code is numeric. All are strings or boxed values, so each may be null.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PhoneVerificationConfigurations implements Serializable {
    private final String mSupportMail;
    /**
     * Null when code_length is missing.
     */
    private final Integer mCodeLength;
    private final Boolean mNumericCode;

    @JsonCreator
    public PhoneVerificationConfigurations(@JsonProperty("support_mail") String supportMail,
                                           @JsonProperty("code_length") Integer codeLength,
                                           @JsonProperty("numeric_code") Boolean numericCode) {
        mSupportMail = supportMail;
        mCodeLength = codeLength;
        mNumericCode = numericCode;
    }

    @JsonProperty("support_mail")
    public String getSupportMail() {
        return mSupportMail;
    }

    @JsonProperty("code_length")
    public Integer getCodeLength() {
        return mCodeLength;
    }

    /**
     * Returns the Boolean itself, so null is possible; Boolean.TRUE.equals on the result treats
     * null as false.
     */
    @JsonProperty("numeric_code")
    public Boolean isNumericCode() {
        return mNumericCode;
    }
}
