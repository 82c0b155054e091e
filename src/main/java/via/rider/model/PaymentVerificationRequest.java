package via.rider.model;

import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.model.payments.PaymentRequest;

/**
 * What the map screen needs to verify a payment (get a nonce) before a proposal is booked: the
 * amount, the action it pays for, the proposal it comes from, and whether the answer goes to the
 * preschedule flow or the on-demand one.
 */
public class PaymentVerificationRequest {

    private final PaymentRequest paymentRequest;
    private final PaymentAction paymentAction;
    private final String requestSource;
    private final boolean preschedule;

    public PaymentVerificationRequest(PaymentRequest paymentRequest, PaymentAction paymentAction,
                                      String requestSource, boolean preschedule) {
        this.paymentRequest = paymentRequest;
        this.paymentAction = paymentAction;
        this.requestSource = requestSource;
        this.preschedule = preschedule;
    }

    public PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    public PaymentAction getPaymentAction() {
        return paymentAction;
    }

    /**
     * The id of the proposal being paid for.
     */
    public String getRequestSource() {
        return requestSource;
    }

    public boolean isPreschedule() {
        return preschedule;
    }

    @Override
    public String toString() {
        return "PaymentVerificationRequest{paymentAction=" + paymentAction + ", requestSource=" + requestSource
                + ", preschedule=" + preschedule + "}";
    }
}
