package via.rider.model.payments;

/**
 * The payment provider does not offer the asked-for operation for this payment method.
 */
public class PaymentMethodNotSupportedException extends Exception {

    public PaymentMethodNotSupportedException() {
        super("Payment method not supported by this provider");
    }
}
