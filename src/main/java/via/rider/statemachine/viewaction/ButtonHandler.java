package via.rider.statemachine.viewaction;

import androidx.annotation.Nullable;

import via.statemachine.Event;

/**
 * What a dialog button does: the event it dispatches to the state machine, with its payload.
 */
public class ButtonHandler {
    private final Class<? extends Event> eventClass;
    @Nullable
    private final Object eventPayload;

    public ButtonHandler(Class<? extends Event> eventClass) {
        this(eventClass, null);
    }

    public ButtonHandler(Class<? extends Event> eventClass, @Nullable Object eventPayload) {
        this.eventClass = eventClass;
        this.eventPayload = eventPayload;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }

    @Nullable
    public Object getEventPayload() {
        return eventPayload;
    }
}
