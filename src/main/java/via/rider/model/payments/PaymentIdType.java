package via.rider.model.payments;

/**
 * What the id a provider returns for a new payment method is; NONE when the provider returns no
 * id of its own.
 */
public enum PaymentIdType {
    NONE
}
