package via.rider.frontend;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * Values the rider app sends to the server about itself.
 */
public final class RiderFrontendConsts {

    /**
     * The payment methods this app can show and pay with; sent with the feature toggles request
     * so the server only offers these.
     */
    public static final List<PaymentMethodType> SUPPORTED_PAYMENT_METHODS = Collections.unmodifiableList(Arrays.asList(
            PaymentMethodType.CREDIT_CARD,
            PaymentMethodType.GOOGLE_PAY,
            PaymentMethodType.PAYPAL,
            PaymentMethodType.VOUCHER,
            PaymentMethodType.WALLET,
            PaymentMethodType.GENERIC_PAYMENT_METHOD,
            PaymentMethodType.NRCC,
            PaymentMethodType.SEPA,
            PaymentMethodType.OPAL_PAY,
            PaymentMethodType.CASH));

    private RiderFrontendConsts() {
    }
}
