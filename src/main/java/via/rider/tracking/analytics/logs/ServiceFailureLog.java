package via.rider.tracking.analytics.logs;

import com.mparticle.MParticle;

import via.rider.tracking.AnalyticsEvent;

/**
 * A third-party service (such as deep link attribution) failed: where, with which code and
 * message.
 */
public class ServiceFailureLog extends AnalyticsEvent {

    public ServiceFailureLog(String source, String errorCode, String errorMessage) {
        parameters.put("source", source);
        parameters.put("error_code", errorCode);
        parameters.put("error_message", errorMessage);
    }

    @Override
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    @Override
    public String getName() {
        return "service_failure";
    }
}
