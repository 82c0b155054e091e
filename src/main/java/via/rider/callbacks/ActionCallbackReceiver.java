package via.rider.callbacks;

import via.statemachine.utils.ActionCallback;

/**
 * Interface receiver for Action Callback.
 */
public interface ActionCallbackReceiver {
    /**
     * Perform receiver logic when the action callback is ready.
     * @param actionCallback action callback to receive
     */
    void onCallbackReady(ActionCallback<Boolean> actionCallback);
}
