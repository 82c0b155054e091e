/*
 * Logs a failed change of a profile's default payment method as a Transaction event. It stores the
 * card's last digits, the commuter-benefit flag as yes/no, the method name, the result and both
 * method ids.
 */
package via.rider.tracking.events.payment;

import com.mparticle.MParticle;

import via.rider.analytics.helpers.AnalyticsValueMapper;
import via.rider.frontend.entity.person.PersonaInfo;

/**
 * Making a payment method the default one of a profile failed.
 */
public class DefaultCardFailureEvent extends via.rider.tracking.AnalyticsEvent {

    public DefaultCardFailureEvent(String lastFourDigits, boolean isCommuterBenefit, String name, String result,
                                   PersonaInfo personaInfo, long personaPaymentMethodId, long paymentMethodId) {
        parameters.put("last_four_digits", lastFourDigits);
        parameters.put("is_commuter_benefit", AnalyticsValueMapper.toYesNo(isCommuterBenefit));
        parameters.put("payment_method_name", name);
        parameters.put("result", result);
        // Either the persona or its type may be null. In both cases a null value is stored instead
        // of throwing; otherwise the enum constant's name is stored.
        parameters.put("persona_type", personaInfo != null && personaInfo.getPersonaType() != null
                ? personaInfo.getPersonaType().name() : null);
        // The ids are primitive longs, so they are always written, as decimal strings: 42 becomes
        // "42".
        parameters.put("previous_payment_method_id", String.valueOf(personaPaymentMethodId));
        parameters.put("payment_method_id", String.valueOf(paymentMethodId));
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "default_payment_method_change";
    }
}
