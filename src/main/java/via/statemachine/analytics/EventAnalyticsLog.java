package via.statemachine.analytics;

import via.statemachine.Event;
import via.statemachine.State;

/**
 * The analytics report sent when an event is dispatched. The previous state is the state the
 * event arrived in.
 */
public abstract class EventAnalyticsLog<E extends Event> extends AnalyticsLog {

    /**
     * Adds this report's parameters with {@link #addParameter}.
     */
    public void addAnalyticsParams(State previousState, E event) {
    }

    public abstract String getName(State previousState, E event);
}
