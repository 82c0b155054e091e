/*
 * Logs that the payment methods screen loaded. Two flags are stored as yes/no strings from
 * AnalyticsValueMapper: the zip-required card flag and the logged-in flag.
 */
package via.rider.tracking.events.billing;

import com.mparticle.MParticle;

import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.tracking.AnalyticsEvent;

/**
 * The payment methods screen loaded the rider's methods.
 */
public class PaymentMethodsLoadedEvent extends AnalyticsEvent {

    public PaymentMethodsLoadedEvent(boolean hasZipRequiredCreditCard, boolean isLoggedIn) {
        parameters.put("has_zip_required_card", AnalyticsValueMapper.toYesNo(hasZipRequiredCreditCard));
        parameters.put("is_logged_in", AnalyticsValueMapper.toYesNo(isLoggedIn));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "payment_methods_loaded";
    }
}
