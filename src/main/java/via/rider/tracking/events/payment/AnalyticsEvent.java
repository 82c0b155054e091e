package via.rider.tracking.events.payment;

import android.os.SystemClock;

import com.mparticle.MParticle;

/**
 * Removing a payment method: started when the request goes out, {@link #end() ended} and given
 * its outcome when the answer is in, then tracked with the time it took.
 */
public class AnalyticsEvent extends via.rider.tracking.AnalyticsEvent {

    private final long startTime = SystemClock.elapsedRealtime();

    public AnalyticsEvent(String lastFourDigits, boolean isCommuterBenefit, String name, String paymentMethod) {
        parameters.put("last_four_digits", lastFourDigits);
        parameters.put("is_commuter_benefit", isCommuterBenefit ? "Yes" : "No");
        parameters.put("payment_method_name", name);
        parameters.put("payment_method", paymentMethod);
    }

    public void end() {
        parameters.put("duration_ms", String.valueOf(SystemClock.elapsedRealtime() - startTime));
    }

    public void setSuccess(boolean success) {
        parameters.put("result", success ? "Success" : "Fail");
    }

    @Override
    public String getType() {
        return MParticle.EventType.Transaction.toString();
    }

    @Override
    public String getName() {
        return "payment_method_remove";
    }
}
