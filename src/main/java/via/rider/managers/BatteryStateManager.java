package via.rider.managers;

import android.content.Context;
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
    }

    public static synchronized BatteryStateManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new BatteryStateManager(context);
        }
        return instance;
    }

    public boolean hasOverrideLevel() {
        return preferences.contains(KEY_OVERRIDE_LEVEL);
    }

    /** The stored level in percent; only meaningful when {@link #hasOverrideLevel()}. */
    public int getOverrideLevel() {
        return preferences.getInt(KEY_OVERRIDE_LEVEL, 100);
    }
}
