/*
 * Carries the result of checking a new account's details: texts shown above and below the
 * credit-card entry, the billing type, a payment-provider public key, a web verification state and
 * whether the phone must be verified. Jackson fills every field once through the annotated
 * constructor, each from the snake_case key on its parameter. Each getter is tagged with the same
 * key, so serializing an instance yields the same JSON shape it was read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.payment.BillingType;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.response.BaseResponse;

public class CheckNewAccountValidResponse extends BaseResponse implements Serializable {
    private final String mAboveCreditCardText;
    private final String mBelowCreditCardText;
    private final BillingType mBillingType;
    private final String mBraintreePublicKey;
    private final InfraWebVerificationState mWebViewState;
    /**
     * Primitive, so with Jackson's default settings a missing "should_verify_phone" key becomes
     * false rather than null.
     */
    private final boolean mShouldVerifyPhone;

    @JsonCreator
    public CheckNewAccountValidResponse(@JsonProperty("uuid") String uuid,
                                        @JsonProperty("above_credit_card_text") String aboveCreditCardText,
                                        @JsonProperty("below_credit_card_text") String belowCreditCardText,
                                        @JsonProperty("billing_type") BillingType billingType,
                                        @JsonProperty("braintree_public_key") String braintreePublicKey,
                                        @JsonProperty("web_view_state") InfraWebVerificationState webViewState,
                                        @JsonProperty("should_verify_phone") boolean shouldVerifyPhone) {
        super(uuid);
        mAboveCreditCardText = aboveCreditCardText;
        mBelowCreditCardText = belowCreditCardText;
        mBillingType = billingType;
        mBraintreePublicKey = braintreePublicKey;
        mWebViewState = webViewState;
        mShouldVerifyPhone = shouldVerifyPhone;
    }

    @JsonProperty("above_credit_card_text")
    public String getAboveCreditCardText() {
        return mAboveCreditCardText;
    }

    @JsonProperty("below_credit_card_text")
    public String getBelowCreditCardText() {
        return mBelowCreditCardText;
    }

    @JsonProperty("billing_type")
    public BillingType getBillingType() {
        return mBillingType;
    }

    @JsonProperty("braintree_public_key")
    public String getBraintreePublicKey() {
        return mBraintreePublicKey;
    }

    @JsonProperty("web_view_state")
    public InfraWebVerificationState getWebViewState() {
        return mWebViewState;
    }

    /**
     * The explicit key matters here: without it Jackson would derive the name from the is-prefixed
     * getter, giving "shouldVerifyPhone" instead of "should_verify_phone".
     */
    @JsonProperty("should_verify_phone")
    public boolean isShouldVerifyPhone() {
        return mShouldVerifyPhone;
    }
}
