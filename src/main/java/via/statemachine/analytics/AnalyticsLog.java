package via.statemachine.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Common part of the state machine's analytics logs: the parameters collected for one report,
 * and the event type it is reported under.
 */
public abstract class AnalyticsLog {

    private final HashMap<String, String> mParameters = new HashMap<>();

    public void addParameter(String key, String value) {
        mParameters.put(key, value);
    }

    /**
     * A copy of the parameters collected so far.
     */
    public Map<String, String> getParameters() {
        return new HashMap<>(mParameters);
    }

    /**
     * The analytics event type; subclasses name theirs (e.g. "Transaction").
     */
    public String getType() {
        return "Other";
    }

    /**
     * The same log instance serves every report of its event or state, so the parameters of the
     * last report are dropped before the next one is collected.
     */
    void clearParameters() {
        mParameters.clear();
    }
}
