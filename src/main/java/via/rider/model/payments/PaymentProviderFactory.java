/*
 * Maps a payment provider type to the shared provider instance that handles it. A null type, or
 * any type not listed, falls back to the default provider.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentProviderType;

public class PaymentProviderFactory {
    @NonNull
    public static PaymentProvider getProvider(PaymentProviderType provider) {
        // Checked before the switch because switching on a null enum would throw.
        if (provider == null) {
            return DefaultPaymentProvider.getInstance();
        }

        switch (provider) {
            case OPAL_CONNECT:
                return OpalConnectPaymentProvider.getInstance();
            case GENERIC_WALLET:
                return GenericWalletPaymentProvider.getInstance();
            case GENERIC_PAYMENT_PROVIDER:
                // GENERIC_PAYMENT_PROVIDER shares the generic wallet instance.
                return GenericWalletPaymentProvider.getInstance();
            case ADYEN:
                return AdyenPaymentProvider.getInstance();
            case CREDIT_GUARD:
                return CreditGuardPaymentProvider.getInstance();

            default:
                // Any other type, including ones added later, gets the default provider.
                return DefaultPaymentProvider.getInstance();
        }
    }

}
