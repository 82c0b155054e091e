/*
 * Sends each AnalyticsEvent to mParticle as one custom log, through the single lazily created
 * instance shared by all callers.
 */
package via.rider.tracking;

import com.mparticle.MParticle;

import via.rider.infra.analytics.AnalyticsLogger;

/**
 * Sends {@link AnalyticsEvent}s through the {@link AnalyticsLogger} (mParticle).
 */
public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackAnalyticsLog(AnalyticsEvent event) {
        if (event == null) {
            return;
        }
        MParticle.EventType type;
        try {
            // valueOf throws on a null or unknown type name; both cases fall back to Other rather
            // than dropping the log.
            type = MParticle.EventType.valueOf(event.getType());
        } catch (IllegalArgumentException | NullPointerException e) {
            type = MParticle.EventType.Other;
        }
        AnalyticsLogger.logCustomProperty(event.getName(), type, event.getParameters());
    }
}
