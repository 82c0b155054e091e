package via.rider.statemachine;

import android.content.Context;
import android.content.SharedPreferences;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;
import via.rider.statemachine.serialization.StateSerializer;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.StateChangeListener;

/**
 * The app's access to its booking state machine ({@link RiderStateMachine}), and its saving and
 * resuming: every state the machine enters is saved (as JSON, see {@link StateSerializer}), and
 * {@link #resume()} starts the machine again in the saved state when the app comes back.
 */
public final class AppStateMachine {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AppStateMachine.class);

    private static final String PREFERENCES_NAME = "via.rider.statemachine.AppStateMachine";
    private static final String SAVED_STATE_KEY = "saved_state";

    private static final StateSerializer SERIALIZER = new StateSerializer();
    private static final StateChangeListener SAVING_LISTENER = (newState, oldState) -> save(newState);

    private static StateMachine sSavedMachine;

    private AppStateMachine() {
    }

    public static StateMachine getInstance() {
        RiderStateMachine stateMachine = RiderStateMachine.getInstance();
        startSaving(stateMachine);
        return stateMachine;
    }

    /**
     * Starts the machine again in the state saved last. Without a saved state, or when it cannot
     * be read or built (for example after an update changed its classes), the machine starts anew
     * and the saved state is dropped.
     */
    public static synchronized void resume() {
        String json = getPreferences().getString(SAVED_STATE_KEY, null);
        if (json == null) {
            return;
        }
        try {
            StateSerializer.SerializedState savedState = SERIALIZER.deserialize(json);
            StateMachine stateMachine = RiderStateMachine.resumeWith(savedState.getStateClass(), savedState.getPayload());
            startSaving(stateMachine);
            LOGGER.debug("State machine resumed in " + savedState.getStateClass().getSimpleName());
        } catch (Exception e) {
            LOGGER.error("State machine could not be resumed", e);
            clearSavedState();
        }
    }

    public static void clearSavedState() {
        getPreferences().edit().remove(SAVED_STATE_KEY).apply();
    }

    private static synchronized void startSaving(StateMachine stateMachine) {
        if (sSavedMachine != stateMachine) {
            if (sSavedMachine != null) {
                sSavedMachine.unsubscribe(SAVING_LISTENER);
            }
            stateMachine.subscribe(SAVING_LISTENER);
            sSavedMachine = stateMachine;
        }
    }

    /**
     * Transient states only pass the flow on, and the loading state has nothing to resume, so
     * the state saved before them is kept.
     */
    private static void save(State state) {
        if (state == null || state instanceof MapLoadingState
                || RiderStateMachine.getInstance().isTransientState(state.getClass())) {
            return;
        }
        try {
            getPreferences().edit().putString(SAVED_STATE_KEY, SERIALIZER.serialize(state)).apply();
        } catch (Exception e) {
            LOGGER.error("State " + state.getClass().getSimpleName() + " could not be saved", e);
        }
    }

    private static SharedPreferences getPreferences() {
        return ViaRiderApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
