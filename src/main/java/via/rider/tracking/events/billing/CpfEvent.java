/*
 * Logs the rider's action on a CPF blocker, under a caller-chosen name. It carries the three
 * blocker parameters plus the action and its source. Every value is a String put in unchanged, so
 * a null argument is stored as a null value.
 */
package via.rider.tracking.events.billing;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * The rider acted on a CPF (tax number) blocker while adding a payment method.
 */
public class CpfEvent extends AnalyticsEvent {

    private final String name;

    public CpfEvent(String name, String blockerType, String accessFromScreen, String paymentMethodType,
                    String action, String source) {
        this.name = name;
        parameters.put("blocker_type", blockerType);
        parameters.put("access_from_screen", accessFromScreen);
        parameters.put("payment_method_type", paymentMethodType);
        parameters.put("action", action);
        parameters.put("source", source);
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
