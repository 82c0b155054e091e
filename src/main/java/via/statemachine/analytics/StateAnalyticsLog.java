package via.statemachine.analytics;

import via.statemachine.State;

/**
 * The analytics report sent when a state is entered.
 */
public abstract class StateAnalyticsLog<S extends State> extends AnalyticsLog {

    /**
     * Adds this report's parameters with {@link #addParameter}.
     */
    public void addAnalyticsParams(State previousState, S state) {
    }

    public abstract String getName(State previousState, S state);
}
