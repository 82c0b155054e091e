/*
 * Turns each dispatched event and each entered state into analytics reports. The matching
 * handler's map supplies the logs registered for the class, each log is refilled and named, and
 * send merges the result with the AnalyticsContext holder parameters kept for that log class
 * before passing it to the reporter. Until both the reporter and the matching handler are set,
 * calls return without reporting.
 */
package via.statemachine.analytics;

import java.util.List;
import java.util.Map;

import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.interfaces.IEventAnalyticsHandler;
import via.statemachine.interfaces.IStateAnalyticsHandler;

/**
 * Collects and sends the analytics reports of dispatched events and entered states, as the
 * analytics handlers map them.
 */
public final class AnalyticsDispatcher {

    private IEventAnalyticsHandler mEventAnalyticsHandler;
    private IStateAnalyticsHandler mStateAnalyticsHandler;
    private AnalyticsReporter mReporter;

    public void setEventAnalyticsHandler(IEventAnalyticsHandler eventAnalyticsHandler) {
        mEventAnalyticsHandler = eventAnalyticsHandler;
    }

    public void setStateAnalyticsHandler(IStateAnalyticsHandler stateAnalyticsHandler) {
        mStateAnalyticsHandler = stateAnalyticsHandler;
    }

    public void setReporter(AnalyticsReporter reporter) {
        mReporter = reporter;
    }

    @SuppressWarnings("unchecked")
    public void onEvent(State previousState, Event event) {
        if (mEventAnalyticsHandler == null || mReporter == null || event == null) {
            return;
        }
        // The lookup uses the event's exact runtime class, so a subclass of a registered event
        // class finds no logs unless it is registered itself.
        List<EventAnalyticsLog> logs = mEventAnalyticsHandler.getAnalyticsLogsMap().get(event.getClass());
        if (logs == null) {
            return;
        }
        for (EventAnalyticsLog log : logs) {
            // Clearing first matters because logs are shared across reports; without it, a
            // parameter from the previous report would be sent again.
            log.clearParameters();
            log.addAnalyticsParams(previousState, event);
            send(log, log.getName(previousState, event));
        }
    }

    @SuppressWarnings("unchecked")
    public void onStateEntered(State previousState, State newState) {
        if (mStateAnalyticsHandler == null || mReporter == null || newState == null) {
            return;
        }
        List<StateAnalyticsLog> logs = mStateAnalyticsHandler.getAnalyticsLogsMap().get(newState.getClass());
        if (logs == null) {
            return;
        }
        for (StateAnalyticsLog log : logs) {
            log.clearParameters();
            log.addAnalyticsParams(previousState, newState);
            send(log, log.getName(previousState, newState));
        }
    }

    private void send(AnalyticsLog log, String name) {
        // getHolderParameters builds a fresh map on each call, so adding to it leaves the context
        // untouched. The lookup key is the concrete log subclass.
        Map<String, String> parameters = AnalyticsContext.getInstance().getHolderParameters(log.getClass());
        // The log's own parameters go in last and win on a key clash. For example, holder
        // "screen"="A" and log "screen"="B" sends "B".
        parameters.putAll(log.getParameters());
        mReporter.report(name, log.getType(), parameters);
    }
}
