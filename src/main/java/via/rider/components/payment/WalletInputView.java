package via.rider.components.payment;

import android.content.Context;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * Input of a wallet payment method of the generic wallet provider: the wallet's own fields, as the
 * server describes them in the method's dynamic fields, filled in and validated like those of any
 * generic payment method.
 */
public class WalletInputView extends GenericPaymentMethodView {

    public WalletInputView(Context context, PaymentMethodInfo paymentMethodInfo) {
        super(context, paymentMethodInfo);
    }
}
