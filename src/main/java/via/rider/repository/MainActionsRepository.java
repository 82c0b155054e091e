/*
 * Holds one boolean flag in its own preferences file, behind a singleton created on first use. The
 * first getInstance call fixes the context, preferring the application context; the context passed
 * to later calls is ignored.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/**
 * Flags of the main flows that must outlive a screen, such as a log out in progress.
 */
public class MainActionsRepository extends BaseRepository {

    private static final String MAIN_ACTIONS_PREFS = "via.rider.repository.MainActionsRepository.MAIN_ACTIONS_PREFS";
    private static final String KEY_IN_LOG_OUT_FLOW = "via.rider.repository.MainActionsRepository.IN_LOG_OUT_FLOW";

    private static MainActionsRepository instance;

    private MainActionsRepository(Context context) {
        // Receives the context that getInstance already resolved.
        super(context, MAIN_ACTIONS_PREFS);
    }

    public static synchronized MainActionsRepository getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new MainActionsRepository(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setInLogOutFlow(boolean inLogOutFlow) {
        setBoolean(KEY_IN_LOG_OUT_FLOW, inLogOutFlow);
    }

    public boolean isInLogOutFlow() {
        // Defaults to false when the flag was never set, so a fresh install starts outside the log
        // out flow.
        return getBoolean(KEY_IN_LOG_OUT_FLOW, false);
    }
}
