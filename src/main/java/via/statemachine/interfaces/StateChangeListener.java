package via.statemachine.interfaces;

import via.statemachine.State;

/**
 * Told about every change of the current state, on the main thread.
 */
public interface StateChangeListener {
    void onStateChanged(State newState, State oldState);
}
