/*
 * Four link strings that Jackson reads and writes back under the same keys: FAQ, privacy policy,
 * terms of use and subscription terms of use. Each is stored as given and fixed after
 * construction. Any key missing from the JSON leaves its link null, so callers must check a link
 * before opening it.
 */
package via.rider.frontend.entity.rider.configurations;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class RiderConfigurationLinks implements Serializable {
    private final String mFaqLink;
    private final String mPrivacyPolicyLink;
    private final String mTermsOfUseLink;
    /**
     * Kept apart from the general terms link; nothing here falls back to one when the other is
     * null.
     */
    private final String mSubscriptionTermsOfUseLink;

    @JsonCreator
    public RiderConfigurationLinks(@JsonProperty("faq_link") String faqLink,
                                   @JsonProperty("privacy_policy_link") String privacyPolicyLink,
                                   @JsonProperty("terms_of_use_link") String termsOfUseLink,
                                   @JsonProperty("subscription_terms_of_use_link") String subscriptionTermsOfUseLink) {
        mFaqLink = faqLink;
        mPrivacyPolicyLink = privacyPolicyLink;
        mTermsOfUseLink = termsOfUseLink;
        mSubscriptionTermsOfUseLink = subscriptionTermsOfUseLink;
    }

    @JsonProperty("faq_link")
    public String getFaqLink() {
        return mFaqLink;
    }

    @JsonProperty("privacy_policy_link")
    public String getPrivacyPolicyLink() {
        return mPrivacyPolicyLink;
    }

    @JsonProperty("terms_of_use_link")
    public String getTermsOfUseLink() {
        return mTermsOfUseLink;
    }

    @JsonProperty("subscription_terms_of_use_link")
    public String getSubscriptionTermsOfUseLink() {
        return mSubscriptionTermsOfUseLink;
    }
}
