package via.rider.util;

import android.location.Location;

import androidx.annotation.Nullable;

import com.google.maps.android.PolyUtil;

import java.util.Collection;
import java.util.List;

import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.RideSupplier;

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
}
