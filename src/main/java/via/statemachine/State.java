package via.statemachine;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.statemachine.exceptions.IllegalStatePayloadException;

/**
 * A state of the {@link StateMachine}, with its payload. States are made only through
 * {@link StateMachine#buildState(Builder)}, which checks the payload's type
 * ({@link #getPayloadClassType()}) and content ({@link #validatePayloadContent}), or hands back the
 * last state of the class from the history when the builder asks to reuse it.
 */
public abstract class State<Payload> extends TypeAndPayload<Payload> implements StateInterface<Payload> {

    @JsonProperty("mIsReused")
    private boolean mIsReused = false;
    private transient boolean mForceNotifyListeners;

    protected State() {
    }

    public static <T extends State> Builder builder(Class<T> stateClass) {
        return new Builder(stateClass);
    }

    /**
     * Whether this instance was taken again from the history (see
     * {@link Builder#setReuseLastState(boolean)}) rather than built new.
     */
    @JsonIgnore
    public boolean isReused() {
        return mIsReused;
    }

    void setReused(boolean reused) {
        mIsReused = reused;
    }

    boolean isForceNotifyListeners() {
        return mForceNotifyListeners;
    }

    void setForceNotifyListeners(boolean forceNotifyListeners) {
        mForceNotifyListeners = forceNotifyListeners;
    }

    @JsonIgnore
    @Override
    public Payload getStatePayload() {
        return getPayload();
    }

    @Override
    protected void validatePayloadType(Payload payload) throws IllegalStatePayloadException {
        // As for events: a null payload, or no declared class, passes; only a non-null payload of
        // another class is rejected.
        if (payload == null || getPayloadClassType() == null || getPayloadClassType().isInstance(payload)) {
            return;
        }
        throw new IllegalStatePayloadException(getClass(), payload,
                "expected " + getPayloadClassType().getName() + " but got " + payload.getClass().getName());
    }

    @Override
    protected void validatePayloadContent(Payload payload) throws IllegalStatePayloadException {
    }

    /**
     * Describes the state to build: its class, its payload, and whether the last state of that
     * class in the history should be reused instead.
     */
    public static class Builder {
        private final Class<? extends State> mStateClass;
        private Object mPayload = null;
        private boolean mReuseLastState = false;
        private boolean mForceNotifyListeners = false;

        public <T extends State> Builder(Class<T> stateClass) {
            mStateClass = stateClass;
        }

        public Builder setPayload(Object payload) {
            mPayload = payload;
            return this;
        }

        /**
         * With true, {@link StateMachine#buildState(Builder)} returns the last state of this class
         * in the history (with its payload, or with the payload set here if there is one) and only
         * builds a new state when there is none.
         */
        public Builder setReuseLastState(boolean reuseLastState) {
            mReuseLastState = reuseLastState;
            return this;
        }

        /**
         * With true, the state-change listeners are told even when the handler's state is the
         * current one (its payload renewed in place).
         */
        public Builder setForceNotifyListeners(boolean forceNotifyListeners) {
            mForceNotifyListeners = forceNotifyListeners;
            return this;
        }

        public boolean isForceNotifyListeners() {
            return mForceNotifyListeners;
        }

        public Class<? extends State> getStateClass() {
            return mStateClass;
        }

        public Object getPayload() {
            return mPayload;
        }

        public boolean isReuseLastState() {
            return mReuseLastState;
        }

        /**
         * Builds a new state with the payload, validating it.
         *
         * @throws IllegalStatePayloadException if the payload is not valid or is missing while required
         */
        @SuppressWarnings("unchecked")
        State buildNew() {
            State state = create(mStateClass);
            if (mPayload != null) {
                state.setPayload(mPayload);
            } else if (state.isPayloadRequired()) {
                throw new IllegalStatePayloadException(mStateClass, null, mStateClass.getSimpleName() + "'s payload must not be null");
            }
            state.markAsCreatedByBuilder();
            return state;
        }
    }
}
