package statemachine.handler;

import common.lifecycle.LifecycleHandler;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.TypeAndPayload;

/**
 * The default payloads of {@link LifecycleHandler}'s enter and exit events: the state's own
 * payload when the event's payload class takes it, otherwise none.
 */
public final class LifecycleHandlerDefaults {

    private LifecycleHandlerDefaults() {
    }

    public static Object getPayloadOnEnter(LifecycleHandler handler, State state, Class eventClass) {
        return statePayloadFor(state, eventClass);
    }

    public static Object getPayloadOnExit(LifecycleHandler handler, State state, Class eventClass) {
        return statePayloadFor(state, eventClass);
    }

    @SuppressWarnings("unchecked")
    private static Object statePayloadFor(State state, Class eventClass) {
        if (state == null || eventClass == null || state.getPayload() == null) {
            return null;
        }
        Event event = (Event) TypeAndPayload.createWithReflection((Class<? extends TypeAndPayload>) eventClass);
        Class payloadClass = event.getPayloadClassType();
        return payloadClass != null && payloadClass.isInstance(state.getPayload()) ? state.getPayload() : null;
    }
}
