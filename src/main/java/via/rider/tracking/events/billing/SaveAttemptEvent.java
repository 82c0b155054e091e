package via.rider.tracking.events.billing;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodInfo;

/**
 * A payment method save was attempted; with whether a region could be chosen and the country.
 */
public class SaveAttemptEvent extends BillingFormEvent {

    public SaveAttemptEvent(String screen, List<PaymentMethodInfo> paymentMethods, PaymentMethodInfo info,
                            boolean paymentReady, AccessFromScreenEnum accessFromScreen,
                            boolean isRegionAvailable, String countryValue) {
        super(screen, paymentMethods, info, paymentReady, accessFromScreen,
                "is_region_available", isRegionAvailable, "country", countryValue);
    }

    @Override
    public String getName() {
        return "payment_method_save_attempt";
    }
}
