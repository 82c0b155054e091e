package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * Adyen provider: the rider enters a card on Adyen's own page (see WebPagePaymentProvider).
 */
public class AdyenPaymentProvider extends WebPagePaymentProvider {

    private static AdyenPaymentProvider instance;

    public static AdyenPaymentProvider getInstance() {
        if (instance == null) {
            instance = new AdyenPaymentProvider();
        }
        return instance;
    }

    private AdyenPaymentProvider() {
        super("Adyen", PaymentProviderType.ADYEN);
    }
}
