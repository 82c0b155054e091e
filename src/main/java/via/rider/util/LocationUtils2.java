package via.rider.util;

import androidx.annotation.NonNull;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import via.rider.app.provider.AppRepositories;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.repository.PoiDataRepository;
import via.rider.repository.PolygonsRepository;

/**
 * Conversions between the app's {@link LatLng} and Google's, and checks of a point against the
 * service-area polygons.
 */
public class LocationUtils2 {

    /**
     * Something that remembers the latest location fix it delivered (the app's LocationProvider).
     */
    public interface LastLocationSource {
        @Nullable
        Location getCachedLocation();
    }

    /**
     * The latest fix the provider delivered; without one the centre of the rider's city; null
     * when neither is known.
     */
    @Nullable
    public static LatLng getLastKnownLatLng(LastLocationSource locationProvider, @Nullable City city) {
        Location location = locationProvider.getCachedLocation();
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return city != null ? city.getCityCenter() : null;
    }

    /**
     * Google's LatLng for {@code latLng}, null for null.
     */
    @Nullable
    public static com.google.android.gms.maps.model.LatLng toGoogleLatLng(@Nullable LatLng latLng) {
        return latLng == null ? null : new com.google.android.gms.maps.model.LatLng(latLng.getLat(), latLng.getLng());
    }

    /**
     * The app's LatLng for Google's {@code latLng}, null for null.
     */
    @Nullable
    public static LatLng fromGoogleLatLng(@Nullable com.google.android.gms.maps.model.LatLng latLng) {
        return latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Google's LatLng for a point of a Google web API answer (e.g. a snapped road point), null for
     * null.
     */
    @Nullable
    public static com.google.android.gms.maps.model.LatLng toLatLng(@Nullable via.rider.frontend.entity.google.Location location) {
        return location == null ? null : new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Great-circle distance in metres between two points. A missing point counts as infinitely
     * far, so callers fit both points into bounds instead of centering between them.
     */
    public static float distanceBetween(@Nullable com.google.android.gms.maps.model.LatLng from,
                                        @Nullable com.google.android.gms.maps.model.LatLng to) {
        if (from == null || to == null) {
            return Float.MAX_VALUE;
        }
        return (float) SphericalUtil.computeDistanceBetween(from, to);
    }

    /**
     * The point halfway between two points along the great circle joining them.
     */
    public static com.google.android.gms.maps.model.LatLng midPoint(@NonNull com.google.android.gms.maps.model.LatLng from,
                                                                    @NonNull com.google.android.gms.maps.model.LatLng to) {
        return SphericalUtil.interpolate(from, to, 0.5);
    }

    /**
     * The point reached by going from {@code from} halfway toward {@code towards}.
     */
    public static com.google.android.gms.maps.model.LatLng getPointTowards(@NonNull com.google.android.gms.maps.model.LatLng from,
                                                                           @NonNull com.google.android.gms.maps.model.LatLng towards) {
        double distance = SphericalUtil.computeDistanceBetween(from, towards);
        return SphericalUtil.computeOffset(from, distance / 2, SphericalUtil.computeHeading(from, towards));
    }

    /**
     * Eight points on a ring of {@code radius} metres around {@code center}, one every 45
     * degrees starting due north.
     */
    public static List<com.google.android.gms.maps.model.LatLng> getSurroundingPoints(@NonNull com.google.android.gms.maps.model.LatLng center, int radius) {
        List<com.google.android.gms.maps.model.LatLng> points = new ArrayList<>();
        for (int heading = 0; heading < 360; heading += 45) {
            points.add(SphericalUtil.computeOffset(center, radius, heading));
        }
        return points;
    }

    /**
     * The size of a service area, as its surface in square metres; 0 when there is no area or it
     * has no converted outline. ServicePolygonController zooms in closer for large areas.
     */
    public static double getPreferredZoom(@Nullable LocationPolygon polygon) {
        if (polygon == null || polygon.getGoogleTypLatLngList() == null || polygon.getGoogleTypLatLngList().isEmpty()) {
            return 0d;
        }
        return SphericalUtil.computeArea(polygon.getGoogleTypLatLngList());
    }

    /**
     * The app's LatLng for a device fix (e.g. from the location provider), null for null.
     */
    @Nullable
    public static LatLng toLatLng(@Nullable android.location.Location location) {
        return location == null ? null : new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Whether {@code location} is inside any of {@code polygons} (planar edges).
     */
    public static boolean containsLocation(@Nullable Collection<LocationPolygon> polygons,
                                           @Nullable com.google.android.gms.maps.model.LatLng location) {
        if (polygons == null || location == null) {
            return false;
        }
        for (LocationPolygon polygon : polygons) {
            if (contains(polygon, location)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code latLng} is inside a service-area polygon and outside every excluded area the
     * polygons repository keeps.
     */
    public static boolean isInAllowedArea(AppRepositories repositories, @Nullable com.google.android.gms.maps.model.LatLng latLng) {
        PolygonsRepository polygons = repositories.getPolygonsRepository();
        return polygons.getPolygonByLocation(latLng, false) != null
                && !containsLocation(polygons.getExcludedAreas(), latLng);
    }

    /**
     * Whether {@code location} is inside a polygon of one of {@code suppliers}; a polygon belongs
     * to the supplier its style is named after (e.g. "shared_taxi" for
     * {@link RideSupplier#SHARED_TAXI}).
     */
    public static boolean isLocationInSupplierArea(@Nullable com.google.android.gms.maps.model.LatLng location,
                                                   @Nullable Collection<LocationPolygon> polygons,
                                                   RideSupplier... suppliers) {
        if (location == null || polygons == null || suppliers == null) {
            return false;
        }
        for (LocationPolygon polygon : polygons) {
            if (belongsToAny(polygon, suppliers) && contains(polygon, location)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLocationInSupplierArea(@Nullable LatLng location,
                                                   @Nullable Collection<LocationPolygon> polygons,
                                                   RideSupplier... suppliers) {
        return isLocationInSupplierArea(toGoogleLatLng(location), polygons, suppliers);
    }

    private static boolean belongsToAny(LocationPolygon polygon, RideSupplier[] suppliers) {
        String style = polygon.getStyle();
        if (style == null) {
            return false;
        }
        for (RideSupplier supplier : suppliers) {
            if (supplier != null && supplier.name().equalsIgnoreCase(style)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(LocationPolygon polygon, com.google.android.gms.maps.model.LatLng location) {
        List<com.google.android.gms.maps.model.LatLng> points = polygon.getGoogleTypLatLngList();
        return points != null && !points.isEmpty() && PolyUtil.containsLocation(location, points, false);
    }

    /**
     * The geohash key the POI drawn at this position is kept under.
     */
    public static String getGeoHashKey(@NonNull LatLng latLng) {
        return PoiDataRepository.getGeoHashKey(latLng.getGoogleStyleLatLng());
    }
}
