package via.rider.tracking.events.billing;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * The rider pressed save on the card form; with whether a billing zip was given and its value.
 */
public class CardSaveEvent extends BillingFormEvent {

    public CardSaveEvent(String screen, List<PaymentMethodInfo> paymentMethods, PaymentMethodInfo info,
                         boolean paymentReady, AccessFromScreenEnum accessFromScreen,
                         boolean hasBillingZip, String billingZip) {
        super(screen, paymentMethods, info, paymentReady, accessFromScreen,
                "has_billing_zip", hasBillingZip, "billing_zip", billingZip);
    }

    @Override
    public String getName() {
        return "card_save";
    }
}
