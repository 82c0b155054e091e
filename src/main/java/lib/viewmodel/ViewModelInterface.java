package lib.viewmodel;

import androidx.lifecycle.LiveData;

import mvvm.core.ViewAction;
import via.statemachine.State;
import via.statemachine.StateMachine;

/**
 * A view model driven by the {@link StateMachine}: bound to it with
 * {@link StateMachine#bindViewModel}, it sends its view actions to the bound view.
 */
public interface ViewModelInterface {

    /**
     * Called once the state machine has bound this view model; it dispatches its events to it.
     */
    void onBindToStateMachine(StateMachine stateMachine);

    /**
     * The view actions this view model sends to its view.
     */
    LiveData<? extends ViewAction> getViewActionLiveData();

    /**
     * The state machine's state as this view model last saw it.
     */
    State getCurrentState();

    /**
     * The state before {@link #getCurrentState()}.
     */
    State getPreviousState();

    /**
     * Maps a state to a value shown by the view.
     */
    interface StateMapper<S, R> {
        R map(S state);
    }

    /**
     * Maps a state, seen through one of its interfaces, to a value shown by the view.
     */
    interface StateInterfaceMapper<I, R> {
        R map(I obj);
    }

    /**
     * Maps an error to a value shown by the view.
     */
    interface ExceptionResolver<E, T> {
        T resolve(E exception);
    }
}
