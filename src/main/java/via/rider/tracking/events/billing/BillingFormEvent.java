package via.rider.tracking.events.billing;

import com.mparticle.MParticle;

import java.util.List;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.tracking.AnalyticsEvent;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;

/**
 * What the payment method form held when the rider acted on it: the screen, the rider's methods,
 * the method concerned, the screen it was opened from and one extra field with its value.
 */
abstract class BillingFormEvent extends AnalyticsEvent {

    BillingFormEvent(String screen, List<PaymentMethodInfo> paymentMethods, PaymentMethodInfo info,
                     boolean paymentReady, AccessFromScreenEnum accessFromScreen,
                     String flagKey, boolean flag, String valueKey, String value) {
        parameters.put("screen", screen);
        BillingAnalyticsLog.putPaymentMethods(this, paymentMethods, info, paymentReady);
        parameters.put("access_from_screen", accessFromScreen != null ? accessFromScreen.getValue() : null);
        parameters.put(flagKey, AnalyticsValueMapper.toYesNo(flag));
        parameters.put(valueKey, value);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }
}
