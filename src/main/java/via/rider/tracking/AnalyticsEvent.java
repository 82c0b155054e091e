package via.rider.tracking;

import com.mparticle.MParticle;

import java.util.HashMap;

/**
 * An analytics log: a name, an mParticle event type and the parameters sent with it.
 * Subclasses fill {@link #parameters} when they are built; {@link AnalyticsTracker} sends them.
 */
public abstract class AnalyticsEvent {

    protected final HashMap<String, String> parameters = new HashMap<>();

    public abstract String getName();

    /**
     * The name of an {@link MParticle.EventType}; logs that don't say otherwise are "Other".
     */
    public String getType() {
        return MParticle.EventType.Other.toString();
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }
}
