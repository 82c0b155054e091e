package via.statemachine.interfaces;

import java.util.HashMap;
import java.util.List;

import via.statemachine.Event;
import via.statemachine.analytics.EventAnalyticsLog;

/**
 * Names the analytics logs to send when an event of a class is dispatched.
 */
public interface IEventAnalyticsHandler {
    HashMap<Class<? extends Event>, List<EventAnalyticsLog>> getAnalyticsLogsMap();
}
