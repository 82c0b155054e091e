/*
 * A rider account that Jackson reads from and writes to JSON: id, profile, balance, billing type,
 * email verification state, payment methods and subscription details. Every field is an object
 * type, so any key missing from the JSON arrives as null rather than a default. Only the profile
 * and the email verification state can be replaced after construction, through setters mapped to
 * the same keys as their getters, so the other values stay as first read.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.verification.EmailVerificationState;

public class RiderAccount implements Serializable {
    /**
     * A boxed Long, so an account without an id holds null, and callers must check it before
     * unboxing.
     */
    private final Long mId;
    /**
     * Not final, unlike most fields, so setRiderProfile can swap in a new profile.
     */
    private RiderProfile mRiderProfile;
    private final AccountBalance mAccountBalance;
    private final BillingType mBillingType;
    private EmailVerificationState mEmailVerificationState;
    private final List<PaymentMethodDetails> mPaymentMethodDetails;
    private final Subscription mActiveSubscription;
    /**
     * A boxed Boolean, so a missing key gives null, which is distinct from false.
     */
    private final Boolean mAutoRenewSubscription;

    @JsonCreator
    public RiderAccount(@JsonProperty("id") Long id,
                        @JsonProperty("rider_profile") RiderProfile riderProfile,
                        @JsonProperty("account_balance") AccountBalance accountBalance,
                        @JsonProperty("billing_type") BillingType billingType,
                        @JsonProperty("email_verification_state") EmailVerificationState emailVerificationState,
                        @JsonProperty("payment_method_details") List<PaymentMethodDetails> paymentMethodDetails,
                        @JsonProperty("active_subscription") Subscription activeSubscription,
                        @JsonProperty("auto_renew_subscription") Boolean autoRenewSubscription) {
        mId = id;
        mRiderProfile = riderProfile;
        mAccountBalance = accountBalance;
        mBillingType = billingType;
        mEmailVerificationState = emailVerificationState;
        mPaymentMethodDetails = paymentMethodDetails;
        mActiveSubscription = activeSubscription;
        mAutoRenewSubscription = autoRenewSubscription;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("rider_profile")
    public RiderProfile getRiderProfile() {
        return mRiderProfile;
    }

    /**
     * Replaces the held profile in place, and nothing is copied, so every holder of this
     * RiderAccount sees the new profile.
     */
    @JsonProperty("rider_profile")
    public void setRiderProfile(RiderProfile riderProfile) {
        mRiderProfile = riderProfile;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return mAccountBalance;
    }

    @JsonProperty("billing_type")
    public BillingType getBillingType() {
        return mBillingType;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return mEmailVerificationState;
    }

    @JsonProperty("email_verification_state")
    public void setEmailVerificationState(EmailVerificationState emailVerificationState) {
        mEmailVerificationState = emailVerificationState;
    }

    @JsonProperty("payment_method_details")
    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("active_subscription")
    public Subscription getActiveSubscription() {
        return mActiveSubscription;
    }

    /**
     * Returns the Boolean as held, possibly null; using the result directly in a condition unboxes
     * it and throws NullPointerException when it is null.
     */
    @JsonProperty("auto_renew_subscription")
    public Boolean isAutoRenewSubscription() {
        return mAutoRenewSubscription;
    }
}
