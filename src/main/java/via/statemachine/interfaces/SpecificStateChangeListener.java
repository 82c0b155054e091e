package via.statemachine.interfaces;

import via.statemachine.State;

/**
 * Told about the changes that concern one kind of state (a state class or a state interface, see
 * {@link #getSpecificStateType()}): entering it, leaving it, or moving to a new state of the same
 * class (a new payload).
 */
public interface SpecificStateChangeListener {

    enum StateChangeType {
        /**
         * The new state is of the listener's kind (and of another class than the previous one).
         */
        STATE_ENTERED,
        /**
         * The previous state was of the listener's kind and the new one is not.
         */
        STATE_EXITED,
        /**
         * The new state is of the listener's kind and of the same class as the previous one.
         */
        PAYLOAD_CHANGED
    }

    /**
     * The kind of state this listener follows; State.class (or null) for all states.
     */
    Class<?> getSpecificStateType();

    void onStateChanged(State newState, State previousState, StateChangeType stateChangeType);
}
