/*
 * Logs that a CPF blocker was shown, under a name the caller picks. The blocker type, screen and
 * payment method type are stored exactly as given.
 */
package via.rider.tracking.events.billing;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * A CPF (tax number) blocker was shown while adding a payment method.
 */
public class CpfBlockerEvent extends AnalyticsEvent {

    /**
     * Kept per instance, so this one class can log under several names.
     */
    private final String name;

    public CpfBlockerEvent(String name, String blockerType, String accessFromScreen, String paymentMethodType) {
        this.name = name;
        parameters.put("blocker_type", blockerType);
        parameters.put("access_from_screen", accessFromScreen);
        parameters.put("payment_method_type", paymentMethodType);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return name;
    }
}
