/*
 * Reads the battery charge level, the charging state and power-save mode from the application's
 * system services, fetching each service afresh on every call with no cached state.
 */
package via.rider.util;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import via.rider.ViaRiderApplication;

public class BatteryUtils {

    public static Integer getBatteryLevel(){
        BatteryManager bm = (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
        if(bm != null){
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage; null is returned
            // only when no battery service is available.
            return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
        return null;
    }

    public static boolean isCharging(){
        BatteryManager bm = (BatteryManager) ViaRiderApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
        // Below API 23 (M) isCharging does not exist, so those devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return bm.isCharging();
        }
        return false;
    }

    public static boolean isPowerSaveMode(){
        PowerManager pm2 = (PowerManager) ViaRiderApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm2.isPowerSaveMode();
    }
}
