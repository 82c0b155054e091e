package via.statemachine.analytics;

import java.util.Map;

/**
 * Sends the state machine's analytics reports to the app's analytics service.
 */
public interface AnalyticsReporter {
    void report(String name, String type, Map<String, String> parameters);
}
