/*
 * Pairs a nonce string with the payment method kind it belongs to, for JSON in both directions.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class NonceDetails implements Serializable {
    private final String mNonce;
    /**
     * Read through PaymentMethodType.forValue, so "paypal" and "PAYPAL" both give PAYPAL, an
     * unknown name gives null, and output writes the lower-case server name.
     */
    private final PaymentMethodType mPaymentMethodType;

    @JsonCreator
    public NonceDetails(@JsonProperty("nonce") String nonce,
                        @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType) {
        mNonce = nonce;
        mPaymentMethodType = paymentMethodType;
    }

    @JsonProperty("nonce")
    public String getNonce() {
        return mNonce;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }
}
