/*
 * Builds a payment method payload. The method kind and nonce are fixed at construction, while card
 * details, a voucher code and a list of dynamic field maps are optional and filled in afterwards
 * through setters. Jackson uses the same split when reading: it calls the constructor first and
 * then each setter whose key is present.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PaymentMethodForInit implements Serializable {
    private final PaymentMethodType mPaymentMethod;
    private final String mNonce;
    /**
     * These three fields are neither final nor constructor parameters, so each stays null until
     * its setter runs.
     */
    private CreditCardDetails mCreditCardDetails;
    private String mVoucherCode;
    private List<Map<String, String>> mDymanicFields;

    @JsonCreator
    public PaymentMethodForInit(@JsonProperty("payment_method_type") PaymentMethodType paymentMethod,
                                @JsonProperty("nonce") String nonce) {
        // A type name unknown to PaymentMethodType.forValue arrives here as null; the nonce is
        // stored unchecked.
        mPaymentMethod = paymentMethod;
        mNonce = nonce;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethod() {
        return mPaymentMethod;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("credit_card_details")
    public CreditCardDetails getCreditCardDetails() {
        return mCreditCardDetails;
    }

    @JsonProperty("credit_card_details")
    public void setCreditCardDetails(CreditCardDetails creditCardDetails) {
        mCreditCardDetails = creditCardDetails;
    }

    @JsonProperty("voucher_code")
    public String getVoucherCode() {
        return mVoucherCode;
    }

    @JsonProperty("voucher_code")
    public void setVoucherCode(String voucherCode) {
        mVoucherCode = voucherCode;
    }

    @JsonProperty("dynamic_fields")
    public List<Map<String, String>> getDymanicFields() {
        return mDymanicFields;
    }

    @JsonProperty("dynamic_fields")
    public void setDymanicFields(List<Map<String, String>> dymanicFields) {
        mDymanicFields = dymanicFields;
    }
}
