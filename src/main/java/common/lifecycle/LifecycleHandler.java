package common.lifecycle;

import statemachine.handler.LifecycleHandlerDefaults;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * A view model bound to the state machine that dispatches an event of its own when a state is
 * entered or left. By default it dispatches none; with an event, the payload defaults to the
 * state's payload where the event takes that type.
 */
public interface LifecycleHandler {

    default Class<? extends Event> getEventOnEnter(State state) {
        return null;
    }

    default Object getPayloadOnEnter(State state, Class eventClass) {
        return LifecycleHandlerDefaults.getPayloadOnEnter(this, state, eventClass);
    }

    default Class<? extends Event> getEventOnExit(State state) {
        return null;
    }

    default Object getPayloadOnExit(State state, Class eventClass) {
        return LifecycleHandlerDefaults.getPayloadOnExit(this, state, eventClass);
    }
}
