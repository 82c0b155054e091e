package via.rider.tracking.logs.payment;

import com.mparticle.MParticle;

import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.tracking.AnalyticsEvent;

/**
 * A payment went to the payment provider: the action, the order, whether the provider asked for
 * web authentication, the provider and the price in cents.
 */
public class NrccPaymentEvent extends AnalyticsEvent {

    public NrccPaymentEvent(String paymentAction, String orderId, boolean isWebViewAuthRequired,
                            String providerType, String priceInCents) {
        parameters.put("payment_action", paymentAction);
        parameters.put("order_id", orderId);
        parameters.put("is_web_auth_required", AnalyticsValueMapper.toYesNo(isWebViewAuthRequired));
        parameters.put("provider_type", providerType);
        parameters.put("price_in_cents", priceInCents);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "nrcc_payment";
    }
}
