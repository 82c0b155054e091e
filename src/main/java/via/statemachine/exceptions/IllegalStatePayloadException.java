/*
 * Rejects a state's payload. The state is named by its class, not by an instance, and the caller's
 * message is appended to that class name.
 */
package via.statemachine.exceptions;

/**
 * A state's payload is of the wrong type, has bad content, or is missing while required.
 */
public class IllegalStatePayloadException extends IllegalPayloadException {

    /**
     * Unlike payload, stateClass is not transient, so it survives serialization while the payload
     * comes back null.
     */
    private final Class<?> stateClass;
    private final transient Object payload;

    public IllegalStatePayloadException(Class<?> stateClass, Object payload, String message) {
        // Defaults to non-fatal.
        this(stateClass, payload, message, false);
    }

    public IllegalStatePayloadException(Class<?> stateClass, Object payload, String message, boolean fatal) {
        // A null class is written as "null" instead of throwing.
        super("Illegal payload for state " + (stateClass != null ? stateClass.getName() : "null") + ": " + message, fatal);
        this.stateClass = stateClass;
        this.payload = payload;
    }

    public Class<?> getStateClass() {
        return stateClass;
    }

    public Object getPayload() {
        return payload;
    }
}
