/*
 * Integration settings that Jackson reads: login and redirect URLs, web integration type and
 * client key, a response-code flag, a login error message, and lists of disabled and hidden
 * account fields. Every field is set once in the constructor except the login URL, which
 * setLoginUrl can replace and which maps to the same login_url key on write.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.rider.DisabledAccountFields;

public class Integration implements Serializable {
    /**
     * The only mutable field; every other value stays as first read.
     */
    private String mLoginUrl;
    private final String mRedirectUrl;
    private final String mWebIntegrationType;
    private final String mWebClientKey;
    /**
     * A primitive boolean, so a missing response_code reads as false with default settings.
     */
    private final boolean mResponseCode;
    private final String mLoginErrorMessage;
    /**
     * Both lists are kept as passed, and each is null when its key is missing.
     */
    private final List<DisabledAccountFields> mDisabledAccountFields;
    private final List<HiddenAccountFields> mHiddenAccountFields;

    @JsonCreator
    public Integration(@JsonProperty("login_url") String loginUrl,
                       @JsonProperty("redirect_url") String redirectUrl,
                       @JsonProperty("web_integration_type") String webIntegrationType,
                       @JsonProperty("web_client_key") String webClientKey,
                       @JsonProperty("response_code") boolean responseCode,
                       @JsonProperty("login_error_message") String loginErrorMessage,
                       @JsonProperty("disabled_account_fields") List<DisabledAccountFields> disabledAccountFields,
                       @JsonProperty("hidden_account_fields") List<HiddenAccountFields> hiddenAccountFields) {
        mLoginUrl = loginUrl;
        mRedirectUrl = redirectUrl;
        mWebIntegrationType = webIntegrationType;
        mWebClientKey = webClientKey;
        mResponseCode = responseCode;
        mLoginErrorMessage = loginErrorMessage;
        mDisabledAccountFields = disabledAccountFields;
        mHiddenAccountFields = hiddenAccountFields;
    }

    @JsonProperty("login_url")
    public String getLoginUrl() {
        return mLoginUrl;
    }

    /**
     * Overwrites the login URL for every holder of this object, leaves every other field
     * unchanged, and uses the same key when the object is written out.
     */
    @JsonProperty("login_url")
    public void setLoginUrl(String loginUrl) {
        mLoginUrl = loginUrl;
    }

    @JsonProperty("redirect_url")
    public String getRedirectUrl() {
        return mRedirectUrl;
    }

    @JsonProperty("web_integration_type")
    public String getWebIntegrationType() {
        return mWebIntegrationType;
    }

    @JsonProperty("web_client_key")
    public String getWebClientKey() {
        return mWebClientKey;
    }

    /**
     * Without the annotation, Jackson would write this value as responseCode; the annotation keeps
     * the key response_code.
     */
    @JsonProperty("response_code")
    public boolean isResponseCode() {
        return mResponseCode;
    }

    @JsonProperty("login_error_message")
    public String getLoginErrorMessage() {
        return mLoginErrorMessage;
    }

    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountFields> getDisabledAccountFields() {
        return mDisabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountFields> getHiddenAccountFields() {
        return mHiddenAccountFields;
    }
}
