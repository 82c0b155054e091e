package via.rider.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.forter.mobile.fortersdk.ForterSDK;
import com.forter.mobile.fortersdk.models.TrackType;

import via.rider.infra.ViaInfra;
import via.rider.infra.logging.ViaLogger;

/**
 * Reports the rider's actions to the fraud-check SDK (Forter).
 */
public class TrackingUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(TrackingUtils.class);

    /**
     * Reports an action of {@code type} named {@code value} (e.g. TAP "ADD_PAYMENT_METHOD").
     */
    public static void trackEvent(TrackType type, String value) {
        logger.debug("ForterSDK: track " + type + " " + value);
        ForterSDK.getInstance().trackAction(type, value);
    }

    /**
     * Reports the device's last known location (the most recent of its providers) when the SDK is
     * enabled and the location permission is granted; {@code message} is logged with it.
     */
    @SuppressLint("MissingPermission")
    public static void reportLocation(String message, boolean forterEnabled) {
        if (!forterEnabled) {
            return;
        }
        Context context = ViaInfra.getApplicationContext();
        if (context == null || !PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            logger.debug(message + ": no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        Location latest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        if (latest == null) {
            logger.debug(message + ": no known location");
            return;
        }
        logger.debug(message);
        ForterSDK.getInstance().onLocationChanged(latest);
    }
}
