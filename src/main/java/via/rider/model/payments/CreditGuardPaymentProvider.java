package via.rider.model.payments;

import via.rider.frontend.entity.payment.PaymentProviderType;

/**
 * CreditGuard provider: the rider enters a card on CreditGuard's own page (see WebPagePaymentProvider).
 */
public class CreditGuardPaymentProvider extends WebPagePaymentProvider {

    private static CreditGuardPaymentProvider instance;

    public static CreditGuardPaymentProvider getInstance() {
        if (instance == null) {
            instance = new CreditGuardPaymentProvider();
        }
        return instance;
    }

    private CreditGuardPaymentProvider() {
        super("CreditGuard", PaymentProviderType.CREDIT_GUARD);
    }
}
