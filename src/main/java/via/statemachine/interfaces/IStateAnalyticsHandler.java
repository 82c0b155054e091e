package via.statemachine.interfaces;

import java.util.HashMap;
import java.util.List;

import via.statemachine.State;
import via.statemachine.analytics.StateAnalyticsLog;

/**
 * Names the analytics logs to send when a state of a class is entered.
 */
public interface IStateAnalyticsHandler {
    HashMap<Class<? extends State>, List<StateAnalyticsLog>> getAnalyticsLogsMap();
}
