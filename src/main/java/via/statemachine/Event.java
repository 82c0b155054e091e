package via.statemachine;

import java.util.Collections;
import java.util.List;

import via.statemachine.exceptions.IllegalEventPayloadException;

public abstract class Event<Payload> extends TypeAndPayload<Payload> {

    /**
     * Current states in which this event is supported.
     *
     * @return the supported states
     */
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Defaults to the base State class alone. Subclasses override this to narrow the states.
        return Collections.singletonList(State.class);
    }

    /**
     * Current states in which this event is excluded.
     *
     * @return the excluded states
     */
    public List<Class<? extends State>> getExcludedCurrentStates() {
        return Collections.emptyList();
    }

    @Override
    protected void validatePayloadContent(Payload payload) throws IllegalEventPayloadException {

    }

    @Override
    protected void validatePayloadType(Payload payload) throws IllegalEventPayloadException {
        // Null payloads pass, as do payloads with no declared class or an instance of that class.
        // Only a non-null payload of another class is rejected.
        if (payload == null || getPayloadClassType() == null || getPayloadClassType().isInstance(payload)) {
            return;
        }

        IllegalEventPayloadException exception = new IllegalEventPayloadException(this, payload, (getPayloadClassType() != null) ? getPayloadClassType().getName() : "null", payload.getClass().getName(), false);
        throw exception;

    }

    public static class Builder {
        private Event mEvent;
        private Object mPayload = null;

        /**
         * The event is instantiated here, so a class lacking a public no-arg constructor fails at
         * construction with ReflectionException, not at build.
         */
        public <T extends Event> Builder(Class<T> typeClass) {
            mEvent = create(typeClass);
        }

        /**
         * Builds the event, setting and validating its payload
         *
         * @return the event
         * @throws IllegalEventPayloadException if the payload is not valid or is missing while required
         */
        public Event build() throws IllegalEventPayloadException {
            // A null payload skips setPayload and its validation entirely. isPayloadRequired alone
            // decides whether a missing payload is an error.
            if (mPayload != null) {
                mEvent.setPayload(mPayload);
            } else if (mEvent.isPayloadRequired()) {
                throw new IllegalEventPayloadException(mEvent, null, mEvent.getClass().getSimpleName() + "'s payload must not be null", "null", false);
            }

            // Marked only after the payload checks pass, so throwIfNotCreatedByBuilder accepts
            // only events returned by a successful build.
            mEvent.markAsCreatedByBuilder();
            return mEvent;
        }

        /**
         * Returns the event even before build: its payload is unset and it is not yet marked as
         * builder-created.
         */
        Event getTemporaryEventWithTypeForException() {
            return mEvent;
        }

        public Builder setPayload(Object payload) {
            mPayload = payload;
            return this;
        }
    }
}
