package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Links the rider configuration gives for the city: FAQ, legal documents and pass terms.
 */
public class RiderConfigurationLinks implements Serializable {

    @JsonProperty("faq")
    private String faqLink;

    @JsonProperty("privacy_policy")
    private String privacyPolicyLink;

    @JsonProperty("terms_of_use")
    private String termsOfUseLink;

    @JsonProperty("subscription_terms_of_use")
    private String subscriptionTermsOfUseLink;

    @JsonCreator
    public RiderConfigurationLinks() {
    }

    @JsonProperty("faq")
    public String getFaqLink() {
        return faqLink;
    }

    @JsonProperty("privacy_policy")
    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    @JsonProperty("terms_of_use")
    public String getTermsOfUseLink() {
        return termsOfUseLink;
    }

    @JsonProperty("subscription_terms_of_use")
    public String getSubscriptionTermsOfUseLink() {
        return subscriptionTermsOfUseLink;
    }
}
