/*
 * Describes an available payment method and how to present it, as read from JSON: its kind and
 * name, purchase link texts, redeem and promo-code data, several flags, provider strings and
 * types, and two dynamic field lists. Most values are fixed by the annotated constructor. The
 * method kind and dynamic input fields can be replaced later through setters, and the provider
 * type is never set by the constructor. Each getter carries its input key, so output reuses the
 * input keys.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PaymentMethodInfo implements Serializable {
    /**
     * Not final because setPaymentMethodType may overwrite the value the constructor stored.
     */
    private PaymentMethodType mPaymentMethodType;
    private final String mName;
    private final String mPurchaseLink;
    private final String mPurchaseLinkText;
    private final boolean mSupportRedeem;
    private final String mPromoCodeFieldPlaceholder;
    private final boolean mGenericPaymentMethod;
    private final boolean mGenericNativePaymentMethod;
    /**
     * Provider names come in several forms here: this plain string, a server string, a server enum
     * and a separately set enum; none of them is derived from another.
     */
    private final String mPaymentProviderString;
    private final boolean mZipRequired;
    private final String mServerPaymentProviderString;
    private final PaymentMethodType mServerPaymentMethodType;
    /**
     * Field descriptions as GenericField objects, kept apart from the plain key-value maps in
     * mDynamicInputFields.
     */
    private final List<GenericField> mDynamicFields;
    /**
     * PaymentProviderType has no creator, so Jackson maps this by exact constant name under its
     * defaults.
     */
    private final PaymentProviderType mServerPaymentProviderType;
    /**
     * Set by the constructor from dynamic_input_fields and replaceable through
     * setDynamicInputFields; the stored list is neither copied nor checked.
     */
    private List<Map<String, String>> mDynamicInputFields;
    /**
     * Not a constructor parameter: it is filled only through setPaymentProviderType, which Jackson
     * calls after construction when payment_provider_type is present, so it stays null otherwise.
     */
    private PaymentProviderType mPaymentProviderType;

    @JsonCreator
    public PaymentMethodInfo(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                             @JsonProperty("name") String name,
                             @JsonProperty("purchase_link") String purchaseLink,
                             @JsonProperty("purchase_link_text") String purchaseLinkText,
                             @JsonProperty("support_redeem") boolean supportRedeem,
                             @JsonProperty("promo_code_field_placeholder") String promoCodeFieldPlaceholder,
                             @JsonProperty("is_generic_payment_method") boolean genericPaymentMethod,
                             @JsonProperty("is_generic_native_payment_method") boolean genericNativePaymentMethod,
                             @JsonProperty("payment_provider_string") String paymentProviderString,
                             @JsonProperty("is_zip_required") boolean zipRequired,
                             @JsonProperty("server_payment_provider") String serverPaymentProviderString,
                             @JsonProperty("server_payment_method_type") PaymentMethodType serverPaymentMethodType,
                             @JsonProperty("dynamic_fields") List<GenericField> dynamicFields,
                             @JsonProperty("server_payment_provider_type") PaymentProviderType serverPaymentProviderType,
                             @JsonProperty("dynamic_input_fields") List<Map<String, String>> dynamicInputFields) {
        // Both PaymentMethodType values here pass through PaymentMethodType.forValue, so an
        // unknown name leaves the field null instead of failing.
        mPaymentMethodType = paymentMethodType;
        mName = name;
        mPurchaseLink = purchaseLink;
        mPurchaseLinkText = purchaseLinkText;
        // The four booleans are primitives, so an absent key such as is_zip_required reads as
        // false under Jackson's defaults.
        mSupportRedeem = supportRedeem;
        mPromoCodeFieldPlaceholder = promoCodeFieldPlaceholder;
        mGenericPaymentMethod = genericPaymentMethod;
        mGenericNativePaymentMethod = genericNativePaymentMethod;
        mPaymentProviderString = paymentProviderString;
        mZipRequired = zipRequired;
        mServerPaymentProviderString = serverPaymentProviderString;
        mServerPaymentMethodType = serverPaymentMethodType;
        mDynamicFields = dynamicFields;
        mServerPaymentProviderType = serverPaymentProviderType;
        mDynamicInputFields = dynamicInputFields;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }

    /**
     * Replacing the kind changes what serialization writes: output carries the new value's
     * lower-case server name.
     */
    @JsonProperty("payment_method_type")
    public void setPaymentMethodType(PaymentMethodType paymentMethodType) {
        mPaymentMethodType = paymentMethodType;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("purchase_link")
    public String getPurchaseLink() {
        return mPurchaseLink;
    }

    @JsonProperty("purchase_link_text")
    public String getPurchaseLinkText() {
        return mPurchaseLinkText;
    }

    @JsonProperty("support_redeem")
    public boolean isSupportRedeem() {
        return mSupportRedeem;
    }

    @JsonProperty("promo_code_field_placeholder")
    public String getPromoCodeFieldPlaceholder() {
        return mPromoCodeFieldPlaceholder;
    }

    @JsonProperty("is_generic_payment_method")
    public boolean isGenericPaymentMethod() {
        return mGenericPaymentMethod;
    }

    @JsonProperty("is_generic_native_payment_method")
    public boolean isGenericNativePaymentMethod() {
        return mGenericNativePaymentMethod;
    }

    @JsonProperty("payment_provider_string")
    public String getPaymentProviderString() {
        return mPaymentProviderString;
    }

    @JsonProperty("is_zip_required")
    public boolean isZipRequired() {
        return mZipRequired;
    }

    @JsonProperty("server_payment_provider")
    public String getServerPaymentProviderString() {
        return mServerPaymentProviderString;
    }

    @JsonProperty("server_payment_method_type")
    public PaymentMethodType getServerPaymentMethodType() {
        return mServerPaymentMethodType;
    }

    @JsonProperty("dynamic_fields")
    public List<GenericField> getDynamicFields() {
        return mDynamicFields;
    }

    @JsonProperty("server_payment_provider_type")
    public PaymentProviderType getServerPaymentProviderType() {
        return mServerPaymentProviderType;
    }

    @JsonProperty("dynamic_input_fields")
    public List<Map<String, String>> getDynamicInputFields() {
        return mDynamicInputFields;
    }

    @JsonProperty("dynamic_input_fields")
    public void setDynamicInputFields(List<Map<String, String>> dynamicInputFields) {
        mDynamicInputFields = dynamicInputFields;
    }

    /**
     * This getter and setPaymentProviderType are the only route in and out for
     * payment_provider_type, which is distinct from server_payment_provider_type.
     */
    @JsonProperty("payment_provider_type")
    public PaymentProviderType getPaymentProviderType() {
        return mPaymentProviderType;
    }

    @JsonProperty("payment_provider_type")
    public void setPaymentProviderType(PaymentProviderType paymentProviderType) {
        mPaymentProviderType = paymentProviderType;
    }
}
