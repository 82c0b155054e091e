package via.rider.tracking.logs.payment;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * The rider started scanning a card with the camera.
 */
public class CardScanStartedEvent extends AnalyticsEvent {

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "card_scan_started";
    }
}
