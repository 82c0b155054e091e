/*
 * Rejects an event's payload, keeping the event and the offending payload. The message is built
 * from the expected and actual descriptions the caller passes.
 */
package via.statemachine.exceptions;

import via.statemachine.Event;

/**
 * An event's payload is of the wrong type, has bad content, or is missing while required.
 */
public class IllegalEventPayloadException extends IllegalPayloadException {

    private final transient Event event;
    private final transient Object payload;

    public IllegalEventPayloadException(Event event, Object payload, String expected, String actual) {
        // Without the flag, the error is non-fatal.
        this(event, payload, expected, actual, false);
    }

    public IllegalEventPayloadException(Event event, Object payload, String expected, String actual, boolean fatal) {
        // For example, expected "String" and actual "Integer" give "Illegal payload for event … :
        // expected String but got Integer".
        super("Illegal payload for event " + (event != null ? event.getClass().getName() : "null")
                + ": expected " + expected + " but got " + actual, fatal);
        this.event = event;
        this.payload = payload;
    }

    public Event getEvent() {
        return event;
    }

    public Object getPayload() {
        return payload;
    }
}
