package via.rider.model;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.model.payments.PaymentRequest;

/**
 * What the map screen needs to verify the rider's payment method before a booking: the payment
 * to verify, what it is for, where the request comes from (the proposal id) and whether the ride
 * is prescheduled (the result then goes to the preschedule flow's events).
 */
public class PaymentVerificationData {

    @NonNull
    private final PaymentRequest paymentRequest;
    @NonNull
    private final PaymentAction paymentAction;
    private final String requestSource;
    private final boolean preschedule;

    public PaymentVerificationData(@NonNull PaymentRequest paymentRequest, @NonNull PaymentAction paymentAction,
                                   String requestSource, boolean preschedule) {
        this.paymentRequest = paymentRequest;
        this.paymentAction = paymentAction;
        this.requestSource = requestSource;
        this.preschedule = preschedule;
    }

    @NonNull
    public PaymentRequest getPaymentRequest() {
        return paymentRequest;
    }

    @NonNull
    public PaymentAction getPaymentAction() {
        return paymentAction;
    }

    public String getRequestSource() {
        return requestSource;
    }

    public boolean isPreschedule() {
        return preschedule;
    }
}
