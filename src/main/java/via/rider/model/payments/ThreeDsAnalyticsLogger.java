package via.rider.model.payments;

import via.rider.infra.logging.ViaLogger;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;

/**
 * What a 3DS check is for, handed to the provider that runs it so that it can log its steps: the
 * payment action, the order and the provider.
 */
public class ThreeDsAnalyticsLogger {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ThreeDsAnalyticsLogger.class);

    private PaymentAction paymentAction;
    private PaymentProviderType paymentProviderType;
    private String orderId;

    public void setPaymentAction(PaymentAction paymentAction) {
        this.paymentAction = paymentAction;
    }

    public void setPaymentProviderType(PaymentProviderType paymentProviderType) {
        this.paymentProviderType = paymentProviderType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PaymentAction getPaymentAction() {
        return paymentAction;
    }

    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Logs how the 3DS check ended: with the nonce it produced, or with its error. Fits
     * Single.doOnEvent.
     */
    public void logResult(String nonce, Throwable error) {
        if (error != null) {
            LOGGER.error("3DS check failed: action " + paymentAction + ", order " + orderId + ", provider " + paymentProviderType, error);
        } else {
            LOGGER.debug("3DS check done: action " + paymentAction + ", order " + orderId + ", provider " + paymentProviderType
                    + (nonce != null ? ", nonce received" : ", no nonce"));
        }
    }
}
