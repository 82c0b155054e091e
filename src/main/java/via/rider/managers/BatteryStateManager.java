package via.rider.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/**
 * A battery level testers can set in place of the measured one, to try the battery efficient
 * mode; kept until it is cleared.
 */
public class BatteryStateManager extends BaseRepository {

    private static final String BATTERY_STATE_PREFS = "via.rider.managers.BatteryStateManager.BATTERY_STATE_PREFS";
    private static final String KEY_OVERRIDE_LEVEL = "via.rider.managers.BatteryStateManager.OVERRIDE_LEVEL";
    private static final int NO_OVERRIDE = -1;

    private static BatteryStateManager instance;

    private BatteryStateManager(Context context) {
        super(context, BATTERY_STATE_PREFS);
    }

    public static synchronized BatteryStateManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new BatteryStateManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean hasOverrideLevel() {
        return getInt(KEY_OVERRIDE_LEVEL, NO_OVERRIDE) != NO_OVERRIDE;
    }

    /**
     * The battery level in percent set in place of the measured one; -1 when none is set.
     */
    public int getOverrideLevel() {
        return getInt(KEY_OVERRIDE_LEVEL, NO_OVERRIDE);
    }
}
