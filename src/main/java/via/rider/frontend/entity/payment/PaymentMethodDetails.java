/*
 * Describes one saved payment method as the JSON carries it: identity and display data, its method
 * kind and provider, optional card details and email, and four flags. Every value enters through
 * the annotated constructor and leaves through a getter tagged with the same key, so an instance
 * serializes back to the shape it was read from.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;

public class PaymentMethodDetails implements Serializable {
    /**
     * Boxed Long, so a missing id stays null instead of 0.
     */
    private final Long mId;
    private final String mName;
    /**
     * Parsed by PaymentMethodType.forValue, so an unrecognised name yields null rather than an
     * error.
     */
    private final PaymentMethodType mPaymentMethod;
    /**
     * PaymentProviderType has no creator of its own, so Jackson matches the constant name, such as
     * STRIPE, under its default enum handling.
     */
    private final PaymentProviderType mPaymentProviderType;
    private final ViewableCardDetails mViewableCardDetails;
    private final String mEmail;
    private final String mSmallIconUrl;
    /**
     * The four flags are primitive, so each key missing from the JSON reads as false under
     * Jackson's defaults.
     */
    private final boolean mDefaultMethod;
    private final boolean mSupportsRedeem;
    private final boolean mTransactionWebViewAuth;
    private final boolean mRemovable;

    @JsonCreator
    public PaymentMethodDetails(@JsonProperty("id") Long id,
                                @JsonProperty("name") String name,
                                @JsonProperty("payment_method") PaymentMethodType paymentMethod,
                                @JsonProperty("payment_provider") PaymentProviderType paymentProviderType,
                                @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails,
                                @JsonProperty("email") String email,
                                @JsonProperty("small_icon_url") String smallIconUrl,
                                @JsonProperty("is_default") boolean defaultMethod,
                                @JsonProperty("supports_redeem") boolean supportsRedeem,
                                @JsonProperty("transaction_web_view_auth") boolean transactionWebViewAuth,
                                @JsonProperty("can_remove") boolean removable) {
        mId = id;
        mName = name;
        mPaymentMethod = paymentMethod;
        mPaymentProviderType = paymentProviderType;
        mViewableCardDetails = viewableCardDetails;
        mEmail = email;
        mSmallIconUrl = smallIconUrl;
        mDefaultMethod = defaultMethod;
        mSupportsRedeem = supportsRedeem;
        mTransactionWebViewAuth = transactionWebViewAuth;
        mRemovable = removable;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("payment_method")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethod;
    }

    @JsonProperty("payment_provider")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() {
        return mViewableCardDetails;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("small_icon_url")
    public String getSmallIconUrl() {
        return mSmallIconUrl;
    }

    /**
     * The annotation keeps the is_default key; without it Jackson would name this property from
     * the method name instead.
     */
    @JsonProperty("is_default")
    public boolean isDefault() {
        return mDefaultMethod;
    }

    @JsonProperty("supports_redeem")
    public boolean isSupportsRedeem() {
        return mSupportsRedeem;
    }

    @JsonProperty("transaction_web_view_auth")
    public boolean isTransactionWebViewAuth() {
        return mTransactionWebViewAuth;
    }

    /**
     * canRemovePaymentMethod does not follow getter naming, so only this annotation makes the flag
     * appear as can_remove in output.
     */
    @JsonProperty("can_remove")
    public boolean canRemovePaymentMethod() {
        return mRemovable;
    }
}
