package via.rider.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Straight (geodesic) routes between two map points, cut into short lines so that callers can
 * colour or dash them.
 */
public class RouteUtils {

    /**
     * Odd, so that a dashed route keeps both its first and its last line.
     */
    private static final int SEGMENT_COUNT = 31;

    /**
     * The lines of a route in order from start to end; each holds two points, and each line
     * starts where the one before it ended unless the route is dashed.
     */
    public static class GeodesicRoute {
        private final List<List<LatLng>> lines;

        GeodesicRoute(@NonNull List<List<LatLng>> lines) {
            this.lines = lines;
        }

        @NonNull
        public List<List<LatLng>> getLines() {
            return lines;
        }
    }

    /**
     * The great-circle route from {@code from} to {@code to}, in equal parts. A dashed route keeps
     * every other part, starting with the first, so it still ends at {@code to}. Null when either
     * point is missing or both are the same.
     */
    @Nullable
    public static GeodesicRoute buildGeodesicRoute(@Nullable LatLng from, @Nullable LatLng to, boolean dashed) {
        if (from == null || to == null || from.equals(to)) {
            return null;
        }
        List<LatLng> points = new ArrayList<>(SEGMENT_COUNT + 1);
        for (int i = 0; i <= SEGMENT_COUNT; i++) {
            points.add(SphericalUtil.interpolate(from, to, (double) i / SEGMENT_COUNT));
        }
        List<List<LatLng>> lines = new ArrayList<>();
        for (int i = 0; i < SEGMENT_COUNT; i++) {
            if (!dashed || i % 2 == 0) {
                lines.add(new ArrayList<>(Arrays.asList(points.get(i), points.get(i + 1))));
            }
        }
        return new GeodesicRoute(lines);
    }
}
