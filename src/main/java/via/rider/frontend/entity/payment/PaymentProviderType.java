/*
 * Payment providers, mapped to JSON by exact constant name under Jackson defaults.
 */
package via.rider.frontend.entity.payment;

public enum PaymentProviderType {
    BRAINTREE,
    STRIPE,
    ADYEN,
    CREDIT_GUARD,
    OPAL_CONNECT,
    GENERIC_WALLET,
    GENERIC_PAYMENT_PROVIDER
}
