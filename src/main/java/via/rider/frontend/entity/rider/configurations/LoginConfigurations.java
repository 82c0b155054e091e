/*
 * Three login switches that Jackson reads: automatic custom login, plus two disable flags, one for
 * login and one for sign-up. All are primitive booleans fixed at construction, so any key missing
 * from the JSON reads as false by default.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class LoginConfigurations implements Serializable {
    private final boolean mAutomaticCustomLogin;
    private final boolean mDisableViaLogin;
    private final boolean mDisableViaSignUp;

    @JsonCreator
    public LoginConfigurations(@JsonProperty("automatic_custom_login") boolean automaticCustomLogin,
                               @JsonProperty("disable_via_login") boolean disableViaLogin,
                               @JsonProperty("disable_via_sign_up") boolean disableViaSignUp) {
        // For example, JSON with only automatic_custom_login set to true gives true, false, false.
        mAutomaticCustomLogin = automaticCustomLogin;
        mDisableViaLogin = disableViaLogin;
        mDisableViaSignUp = disableViaSignUp;
    }

    @JsonProperty("automatic_custom_login")
    public boolean isAutomaticCustomLogin() {
        return mAutomaticCustomLogin;
    }

    @JsonProperty("disable_via_login")
    public boolean isDisableViaLogin() {
        return mDisableViaLogin;
    }

    @JsonProperty("disable_via_sign_up")
    public boolean isDisableViaSignUp() {
        return mDisableViaSignUp;
    }
}
