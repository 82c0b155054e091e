package via.rider.map;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.frontend.entity.location.LocationArea;
import via.rider.infra.utils.ListUtils;
import via.rider.model.ShownPolygonArea;

/**
 * Builds routes shown on map screen, based on visible area on screen and drawn routes
 */
public class VisibleRouteFilter {

    /**
     * Receives visible area and drawn routes and adds routes that intersect with
     * visible area to shownPolygonArea object
     */
    @SuppressLint ("CheckResult")
    public Single<ShownPolygonArea> filterRoutes(List<List<LatLng>> routesToPaint, LatLngBounds latLngBounds,
                                                                  List<LocationArea> polygons) {
        // The work runs only when the result is subscribed to. emitFilteredRoutes then calls
        // emitter.onSuccess once with the computed area.
        return Single.create(emitter -> emitFilteredRoutes(routesToPaint, latLngBounds, polygons, emitter));
    }

    /**
     * Computes visible bounds that are shown on current device screen
     */
    public LatLngBounds computeVisibleBounds(final GoogleMap googleMap, final Display display) {
        LatLngBounds currentScreenBounds;
        try {
            Point size = new Point();
            // Screen pixel (size.x, 0) is the top-right corner and (0, size.y) is the bottom-left,
            // which map to the northeast and southwest corners.
            display.getSize(size);

            // topRight is the point with maximum easting and maximum northing
            Point topRight = new Point(size.x, 0);
            // bottomLeft is the point with minimum easting and minimum northing
            Point bottomLeft = new Point(0, size.y);
            LatLng northeastVisibleBounds = googleMap.getProjection().fromScreenLocation(topRight);
            LatLng southwestVisibleBounds = googleMap.getProjection().fromScreenLocation(bottomLeft);
            // LatLngBounds throws IllegalArgumentException when the southwest latitude lies north
            // of the northeast latitude. A missing projection or display raises
            // NullPointerException.
            currentScreenBounds = new LatLngBounds(southwestVisibleBounds, northeastVisibleBounds);
        } catch (IllegalArgumentException | NullPointerException e) {
            // On failure the result is a single-point bounds at (0, 0), so callers always receive
            // a non-null bounds.
            currentScreenBounds = LatLngBounds.builder().include(new LatLng(0, 0)).build();
            ViaRiderApplication.getInstance().getExceptionHandler().logException(e);
        }
        return currentScreenBounds;
    }

    /**
     * Receives server sent polygons set and calculates what area should be shown on map in respect
     * to that polygons set
     */
    private ServicePolygonController.ShownArea shownAreaFor(List<List<LatLng>> polygons) {
        // WHOLE_WORLD is returned only when there are no routes at all, whether or not any are
        // visible.
        if (ListUtils.isEmpty(polygons)) {
            return ServicePolygonController.ShownArea.WHOLE_WORLD;
        }
        return ServicePolygonController.ShownArea.FAR_AREA;
    }

    /**
     * Creates a model object representing what is drawn on map
     */
    private ShownPolygonArea buildResult(
            List<List<LatLng>> shownRoutes, List<List<LatLng>> existingRoutes, List<LocationArea> locationAreas) {

        // existingRoutes here is the full unfiltered route list, so the shown area depends on all
        // routes, not only the visible ones.
        return new ShownPolygonArea(shownRoutes, locationAreas, shownAreaFor(existingRoutes));
    }

    private List<List<LatLng>> filterVisibleRoutes(
            List<List<LatLng>> routesToPaint, LatLngBounds latLngBounds) {
        List<List<LatLng>> shownRoutes = new ArrayList<>();

        if (!ListUtils.isEmpty(routesToPaint)) {
            for (List<LatLng> currentRoute : routesToPaint) {
                // Each route is reduced to its bounding box before the visibility test.
                LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                for (LatLng latLng : currentRoute) {
                    boundsBuilder.include(latLng);
                }

                // The contains check compares lists element by element, so a route repeated in the
                // input is added once.
                boolean slowAndCompliantChecker =
                        boundsIntersect(boundsBuilder.build(), latLngBounds) && !shownRoutes.contains(currentRoute);
                if (slowAndCompliantChecker) {
                    shownRoutes.add(currentRoute);
                }
            }
        }
        return shownRoutes;
    }

    private boolean boundsIntersect(LatLngBounds b1, LatLngBounds b2) {
        boolean valid = false;
        try {
            // Edges are inclusive, so boxes that only touch still count. Example: a route box at
            // latitudes 10 to 12 and visible latitudes 12 to 20 intersect.
            valid = b1.northeast.latitude >= b2.southwest.latitude
                    && b1.southwest.latitude <= b2.northeast.latitude
                    && b1.northeast.longitude >= b2.southwest.longitude
                    && b1.southwest.longitude <= b2.northeast.longitude;
        } catch (IllegalArgumentException ex) {
            // ignore
        }
        return valid;
    }

    private void emitFilteredRoutes(
            List<List<LatLng>> slowAndCompliantData, LatLngBounds latLngBounds, List<LocationArea> existingRoutes, SingleEmitter<ShownPolygonArea> emitter) throws Exception {
        // The third parameter holds the location areas passed to filterRoutes, not routes, and
        // goes straight into the result.
        emitter.onSuccess(buildResult(filterVisibleRoutes(slowAndCompliantData, latLngBounds), slowAndCompliantData, existingRoutes));
    }
}
