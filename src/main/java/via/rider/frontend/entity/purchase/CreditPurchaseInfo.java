/*
 * Carries an order id together with what the payment is for and how it is paid. Jackson builds it
 * through the annotated constructor and writes it back under the same three keys.
 */
package via.rider.frontend.entity.purchase;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

public class CreditPurchaseInfo implements Serializable {
    private final String mOrderId;
    private final PaymentAction mPaymentAction;
    private final PaymentMethodType mPaymentMethodType;

    @JsonCreator
    public CreditPurchaseInfo(@JsonProperty("order_id") String orderId,
                              @JsonProperty("payment_action") PaymentAction paymentAction,
                              @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType) {
        mOrderId = orderId;
        mPaymentAction = paymentAction;
        mPaymentMethodType = paymentMethodType;
    }

    @JsonProperty("order_id")
    public String getOrderId() {
        return mOrderId;
    }

    @JsonProperty("payment_action")
    public PaymentAction getPaymentAction() {
        return mPaymentAction;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }
}
