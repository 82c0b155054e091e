package via.rider.tracking.events.billing;

import com.mparticle.MParticle;

import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.tracking.AnalyticsEvent;

/**
 * A card scan result reached the payment method form; with whether the form could take it.
 */
public class CardScanEvent extends AnalyticsEvent {

    public CardScanEvent(boolean paymentReady) {
        parameters.put("payment_ready", AnalyticsValueMapper.toYesNo(paymentReady));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "card_scan";
    }
}
