/*
 * Holds a person's email, phone and phone details plus mailing-list flags, read from and written
 * to JSON under matching keys. Most values are fixed by the constructor. The subscription flag can
 * change afterwards through its setter, and Jackson fills the feature flag directly into its
 * field.
 */
package via.rider.frontend.entity.person;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ContactDetails implements Serializable {
    private final String mEmail;
    private final String mPhone;
    private final PhoneDetails mPhoneDetails;
    /**
     * Boxed Boolean, so a missing key stays null. Once setSubscribedToMailingList runs it can no
     * longer be null, because the setter takes a primitive.
     */
    private Boolean mSubscribedToMailingList;
    private final boolean mOverrideSuspiciousEmail;
    /**
     * Not a constructor parameter: the field annotation lets Jackson assign it after construction,
     * and a missing key leaves it false.
     */
    @JsonProperty("mailing_list_subscription_feature_enabled")
    private boolean mMailingListSubscriptionFeatureEnabled;

    @JsonCreator
    public ContactDetails(@JsonProperty("email") String email,
                          @JsonProperty("phone") String phone,
                          @JsonProperty("phone_details") PhoneDetails phoneDetails,
                          @JsonProperty("subscribed_to_mailing_list") Boolean subscribedToMailingList,
                          @JsonProperty("override_suspicious_email") boolean overrideSuspiciousEmail) {
        mEmail = email;
        mPhone = phone;
        mPhoneDetails = phoneDetails;
        mSubscribedToMailingList = subscribedToMailingList;
        mOverrideSuspiciousEmail = overrideSuspiciousEmail;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return mPhoneDetails;
    }

    @JsonProperty("subscribed_to_mailing_list")
    public Boolean isSubscribedToMailingList() {
        return mSubscribedToMailingList;
    }

    @JsonProperty("subscribed_to_mailing_list")
    public void setSubscribedToMailingList(boolean subscribedToMailingList) {
        mSubscribedToMailingList = subscribedToMailingList;
    }

    @JsonProperty("override_suspicious_email")
    public boolean isOverrideSuspiciousEmail() {
        return mOverrideSuspiciousEmail;
    }

    @JsonProperty("mailing_list_subscription_feature_enabled")
    public boolean isMailingListSubscriptionFeatureEnabled() {
        return mMailingListSubscriptionFeatureEnabled;
    }
}
