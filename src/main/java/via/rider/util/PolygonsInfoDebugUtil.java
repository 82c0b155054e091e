package via.rider.util;

import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.SettingsManager;

/**
 * Collects which service-area polygons the booking worked with (those containing the pickup, the
 * ones allowed from there, those at the destination, and the origin mode) and shows them, for
 * checking polygon setups. Active only with the debug setting on.
 */
public class PolygonsInfoDebugUtil {

    private static final ViaLogger logger = ViaLogger.getLogger(PolygonsInfoDebugUtil.class);

    private static List<LocationPolygon> containingPolygons = new ArrayList<>();
    private static List<LocationPolygon> allowedPolygons = new ArrayList<>();
    private static List<LocationPolygon> polygons = new ArrayList<>();
    private static boolean useMultipleOriginPolygons;

    private PolygonsInfoDebugUtil() {
    }

    public static boolean isEnabled() {
        return SettingsManager.getInstance(ViaRiderApplication.getInstance()).isPolygonsDebugInfoEnabled();
    }

    /** The polygons that contain the pickup. */
    public static synchronized void setContainingPolygons(@Nullable List<LocationPolygon> polygonList) {
        containingPolygons = copyOf(polygonList);
    }

    /** The polygons a ride may go to from the pickup. */
    public static synchronized void setAllowedPolygons(@Nullable List<LocationPolygon> polygonList) {
        allowedPolygons = copyOf(polygonList);
    }

    /** The polygons at the destination. */
    public static synchronized void setPolygons(@Nullable List<LocationPolygon> polygonList) {
        polygons = copyOf(polygonList);
    }

    public static synchronized void setUseMultipleOriginPolygons(boolean multipleOriginPolygons) {
        useMultipleOriginPolygons = multipleOriginPolygons;
    }

    /** Writes the collected info to the log once the pickup's polygons have been worked out. */
    public static void refresh() {
        if (isEnabled()) {
            logger.debug("POLYGONS_DEBUG: " + getInfo());
        }
    }

    /** Shows the collected info on screen. */
    public static void showInfo() {
        String info = getInfo();
        logger.debug("POLYGONS_DEBUG: " + info);
        Toast.makeText(ViaRiderApplication.getInstance(), info, Toast.LENGTH_LONG).show();
    }

    private static synchronized String getInfo() {
        return "Multiple origin polygons: " + (useMultipleOriginPolygons ? "yes" : "no")
                + "\nAt pickup: " + describe(containingPolygons)
                + "\nAllowed: " + describe(allowedPolygons)
                + "\nAt destination: " + describe(polygons);
    }

    private static String describe(List<LocationPolygon> polygonList) {
        if (polygonList.isEmpty()) {
            return "none";
        }
        StringBuilder builder = new StringBuilder();
        for (LocationPolygon polygon : polygonList) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(polygon.getId()).append(' ').append(polygon.getLabel());
        }
        return builder.toString();
    }

    private static List<LocationPolygon> copyOf(@Nullable List<LocationPolygon> polygonList) {
        return polygonList != null ? new ArrayList<>(polygonList) : new ArrayList<>();
    }
}
