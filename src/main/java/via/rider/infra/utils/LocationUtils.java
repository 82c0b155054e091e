package via.rider.infra.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Location services state of the device.
 */
public final class LocationUtils {

    private LocationUtils() {
    }

    /**
     * Whether the device's location services are on (any of the GPS and network providers).
     */
    public static boolean isLocationServicesEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
