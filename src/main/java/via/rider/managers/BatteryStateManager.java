package via.rider.managers;

import android.content.Context;
<<<<<<< HEAD
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Battery level override for the battery efficient mode check: when a level is stored, it is used
 * in place of the measured battery level (for trying the mode out on a charged device).
 */
public class BatteryStateManager {

    private static final String PREFS_NAME = "battery_state_prefs";
    private static final String KEY_OVERRIDE_LEVEL = "override_battery_level";

    private static BatteryStateManager instance;

    private final SharedPreferences preferences;

    private BatteryStateManager(@NonNull Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
=======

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
>>>>>>> main
    }

    public static synchronized BatteryStateManager getInstance(@NonNull Context context) {
        if (instance == null) {
<<<<<<< HEAD
            instance = new BatteryStateManager(context);
=======
            instance = new BatteryStateManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
>>>>>>> main
        }
        return instance;
    }

    public boolean hasOverrideLevel() {
<<<<<<< HEAD
        return preferences.contains(KEY_OVERRIDE_LEVEL);
    }

    /** The stored level in percent; only meaningful when {@link #hasOverrideLevel()}. */
    public int getOverrideLevel() {
        return preferences.getInt(KEY_OVERRIDE_LEVEL, 100);
=======
        return getInt(KEY_OVERRIDE_LEVEL, NO_OVERRIDE) != NO_OVERRIDE;
    }

    /**
     * The battery level in percent set in place of the measured one; -1 when none is set.
     */
    public int getOverrideLevel() {
        return getInt(KEY_OVERRIDE_LEVEL, NO_OVERRIDE);
>>>>>>> main
    }
}
