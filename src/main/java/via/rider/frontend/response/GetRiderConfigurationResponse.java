/*
 * Holds the rider app's configuration as sent by the server: links, named integrations, app
 * settings, menu metadata, the login, sign-up, agreements and phone-verification settings, and one
 * flag about upcoming rides. Jackson builds it through the annotated constructor, which maps each
 * snake_case JSON key to a final field. Each getter carries the same key, so writing the object
 * out produces the key names it was read from. Nothing changes after construction, and every
 * getter returns the stored reference as it is.
 */
package via.rider.frontend.response;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks;
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations;
import via.rider.frontend.entity.rider.configurations.AppConfiguration;
import via.rider.frontend.entity.rider.configurations.LoginConfigurations;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Extends BaseResponse, which receives the request uuid. Every response in this package passes the
 * uuid up first in its constructor.
 */
public class GetRiderConfigurationResponse extends BaseResponse {


    private final RiderConfigurationLinks links;
    /**
     * Keyed by the string names in the "integrations" JSON object. It is null when that key is
     * missing, as the getter's Nullable marks.
     */
    private final Map<String, Integration> mIntegrations;
    private final AppConfiguration mConfigurations;
    private final MenuMetadata menuMetadata;
    private final LoginConfigurations loginConfigurations;
    /**
     * This is a primitive, so under Jackson's default settings a missing "show_next_rides" key
     * becomes false rather than failing.
     */
    private final boolean showNextRides;
    private final SignUpConfigurations signUpConfigurations;
    private final AgreementsConfigurations agreementsConfigurations;
    private final PhoneVerificationConfigurations phoneVerificationConfigurations;

    /**
     * Keys must match the JSON exactly. Note the singular "agreements_configuration" and
     * "phone_verification_configuration", unlike the plural "login_configurations" and
     * "signup_configurations".
     */
    @JsonCreator
    public GetRiderConfigurationResponse(@JsonProperty("uuid") String uuid,
                                         @JsonProperty("links") RiderConfigurationLinks links,
                                         @JsonProperty("integrations") Map<String, Integration> integrations,
                                         @JsonProperty("app_configurations") AppConfiguration configurations,
                                         @JsonProperty("menu_metadata") MenuMetadata menuMetadata,
                                         @JsonProperty("login_configurations") LoginConfigurations loginConfigurations,
                                         @JsonProperty("show_next_rides") boolean showNextRides,
                                         @JsonProperty("signup_configurations") SignUpConfigurations signUpConfigurations,
                                         @JsonProperty("agreements_configuration") AgreementsConfigurations agreementsConfigurations,
                                         @JsonProperty("phone_verification_configuration") PhoneVerificationConfigurations phoneVerificationConfigurations) {
        // Java requires the super call first, so the uuid is stored in BaseResponse before any
        // field here is set.
        super(uuid);
        this.links = links;
        mIntegrations = integrations;
        mConfigurations = configurations;
        this.menuMetadata = menuMetadata;
        this.loginConfigurations = loginConfigurations;
        this.showNextRides = showNextRides;
        this.signUpConfigurations = signUpConfigurations;
        this.agreementsConfigurations = agreementsConfigurations;
        this.phoneVerificationConfigurations = phoneVerificationConfigurations;
    }

    /**
     * The method starts with neither "get" nor "is". Without this annotation Jackson would not
     * treat it as a getter when writing the object.
     */
    @JsonProperty("show_next_rides")
    public boolean canShowNextRides() {
        return showNextRides;
    }

    @JsonProperty("agreements_configuration")
    public AgreementsConfigurations getAgreementsConfigurations() {
        return agreementsConfigurations;
    }

    /**
     * Returns the AppConfiguration object read from "app_configurations", under the method name as
     * it stands.
     */
    @JsonProperty("app_configurations")
    public AppConfiguration getAppConfigurationMap() {
        return mConfigurations;
    }

    /**
     * Callers must null-check the result before iterating it.
     */
    @JsonProperty("integrations")
    @Nullable
    public Map<String, Integration> getIntegrations() {
        return mIntegrations;
    }

    @JsonProperty("links")
    public RiderConfigurationLinks getLinks() {
        return links;
    }

    @JsonProperty("login_configurations")
    public LoginConfigurations getLoginConfigurations() {
        return loginConfigurations;
    }

    @JsonProperty("menu_metadata")
    public MenuMetadata getMenuMetadata() {
        return menuMetadata;
    }

    @JsonProperty("phone_verification_configuration")
    public PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return phoneVerificationConfigurations;
    }

    @JsonProperty("signup_configurations")
    public SignUpConfigurations getSignUpConfigurations() {
        return signUpConfigurations;
    }
}
