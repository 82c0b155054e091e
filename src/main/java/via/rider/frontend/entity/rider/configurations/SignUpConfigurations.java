/*
 * Sign-up settings that Jackson reads: a sign-up type string, a flag that allows login by
 * username, and a list of HiddenAccountFields. All are fixed at construction.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SignUpConfigurations implements Serializable {
    /**
     * Kept as a raw string; nothing here ties it to a fixed set of values.
     */
    private final String mSignUpType;
    /**
     * A primitive boolean, so a missing key reads as false by default.
     */
    private final boolean mEnableLoginByUsername;
    /**
     * Null when the key is missing, which is distinct from an empty list.
     */
    private final List<HiddenAccountFields> mHiddenAccountFields;

    @JsonCreator
    public SignUpConfigurations(@JsonProperty("sign_up_type") String signUpType,
                                @JsonProperty("enable_login_by_username") boolean enableLoginByUsername,
                                @JsonProperty("hidden_account_fields") List<HiddenAccountFields> hiddenAccountFields) {
        mSignUpType = signUpType;
        mEnableLoginByUsername = enableLoginByUsername;
        mHiddenAccountFields = hiddenAccountFields;
    }

    @JsonProperty("sign_up_type")
    public String getSignUpType() {
        return mSignUpType;
    }

    @JsonProperty("enable_login_by_username")
    public boolean isEnableLoginByUsername() {
        return mEnableLoginByUsername;
    }

    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountFields> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }
}
