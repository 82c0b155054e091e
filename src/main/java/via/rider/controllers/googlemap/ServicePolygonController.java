/*
 * Draws and keeps up the service-area shading on a Google Map: a polygon covering the whole world
 * whose holes are the service polygons near the visible view, an outline polyline per area with
 * optional server styles, and bordered polygons for excluded zones. Server data enters through
 * updateFromResponse, which converts coordinates, swaps in a new id map and permission settings,
 * then either picks the polygons allowed for the last known location through updateForLocation or
 * falls back to the merged list through setServicePolygons. Both that path and onCameraMoved go
 * through loadShownArea, which computes a ShownPolygonArea on the main thread and redraws through
 * drawAreas only when it differs from the recorded state. The query methods read the same
 * servicePolygons, excludedPolygons and polygonsById fields, and updateDimming fades the drawn
 * colors unless the overlay is active.
 */
package via.rider.controllers.googlemap;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import hannover.rider.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.location.LocationArea;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.PolygonGlobalSettings;
import via.rider.frontend.entity.location.PolygonPermissions;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.managers.PaymentMethodsCache;
import via.rider.model.ShownPolygonArea;
import via.rider.repository.CityRepository;
import via.rider.util.PolygonsInfoDebugUtil;
import via.rider.util.LocationUtils2;

/**
 * Owns every map object it adds (main polygon, outline polylines, out-of-zone polygons, overlay)
 * and keeps the fields that decide their shape, color and visibility in step with them.
 */
public class ServicePolygonController extends BaseMapController {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(ServicePolygonController.class);

    /**
     * Resolved once in the constructor; fadeFillColor animates fills between exactly these two
     * colors.
     */
    private final int dimColor;
    private final int outZoneColor;

    /**
     * Eight points along latitude ±84.999, going east along the top and back west along the
     * bottom, so the polygon covers nearly the whole map. The extra points at ±0.1 split each long
     * edge so that no edge spans 180 degrees of longitude or more (for example -179.3 to -0.1 is
     * 179.2 degrees).
     */
    private static final List<LatLng> WORLD_OUTLINE = new ArrayList<LatLng>() {{
        add(new LatLng(84.999, -179.3));
        add(new LatLng(84.999,-0.1));
        add(new LatLng(84.999,0.1));
        add(new LatLng(84.999, 179.3));
        add(new LatLng(-84.999, 179.3));
        add(new LatLng(-84.999,0.1));
        add(new LatLng(-84.999,-0.1));
        add(new LatLng(-84.999, -179.3));
    }};

    /**
     * resolveShownArea produces WHOLE_WORLD, VISIBLE_AREA or FAR_AREA; UNKNOWN is only assigned to
     * the field by buildShownAreaState, so a later computed value never equals it and
     * onAreaComputed is forced to redraw.
     */
    public enum ShownArea {
        WHOLE_WORLD, VISIBLE_AREA, FAR_AREA, UNKNOWN
    }

    /**
     * Polygons currently treated as the service area, each with its Google-type point list filled
     * in; replaced as a new list by updateFromResponse and setServicePolygons.
     */
    private List<LocationPolygon> servicePolygons;
    /**
     * Hole outlines last applied to the main polygon; buildShownAreaState compares a fresh
     * computation against this list.
     */
    private List<List<LatLng>> holes;
    /**
     * Map polygons drawn for excludedPolygons; null means not drawn yet, which is the only state
     * in which drawOutOfZonePolygons creates them, and reset sets it back to null after removing
     * them.
     */
    private List<Polygon> outOfZonePolygons;
    /**
     * Zones subtracted from the service area by isInServiceArea; set by updateForLocation (empty
     * in multiple-origin mode) and cleared by reset.
     */
    private List<LocationPolygon> excludedPolygons;

    /**
     * World-covering shading polygon, created lazily by drawAreas; its visibility also decides
     * whether new outlines start visible and gates showServiceAreas and hideServiceAreas.
     */
    private Polygon mainPolygon;

    /**
     * View bounds used to decide which polygons become holes; refreshed on every camera move and
     * computed once in setServicePolygons if still null.
     */
    private LatLngBounds visibleBounds;
    /**
     * Last location passed to updateForLocation; updateFromResponse reuses it to pick allowed
     * polygons, and reset clears it.
     */
    private LatLng lastLocation;

    /**
     * Areas whose outlines are currently on the map, each holding its Polyline; rebuilt by
     * drawPolylines and recolored by updateDimming.
     */
    private List<LocationArea> zonePolylines;

    private Map<String, PolylineStyle> polylineStyles;
    /**
     * Replaced as a whole map in updateFromResponse; volatile because checkSupplierAsync reads it
     * on the executor thread.
     */
    private volatile Map<Integer, LocationPolygon> polygonsById;
    /**
     * Permission entries by polygon id; null until a response with global settings arrives, and
     * updateForLocation does nothing while it is null.
     */
    private Map<Integer, PolygonPermissions> polygonPermissions;
    private String destinationBlockedMessage;
    private ShownArea shownArea;
    private ShownPolygonArea shownAreaState;
    /**
     * Single thread, so supplier checks from checkSupplierAsync run one at a time in submission
     * order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Latest supplier check; cancelled when a new check is submitted.
     */
    private Future pendingTask;
    /**
     * When true, a location may use several origin polygons at once; changes the rules in
     * getPolygonsForLocation, isAllowedOrigin and updateForLocation.
     */
    private boolean multipleOriginPolygons;

    /**
     * When set, the next area computation marks the shown area UNKNOWN so a redraw happens;
     * cleared after each computation, successful or not.
     */
    private boolean cameraUnreliable = false;

    private Polygon overlayPolygon;
    /**
     * While true, updateDimming leaves all fills and outlines unchanged.
     */
    private boolean overlayActive = false;

    /**
     * Requested visibility of the shading; applied again after every area computation so newly
     * created map objects follow it.
     */
    private boolean serviceAreasVisible = true;
    private List<Polyline> polylines;
    /**
     * Merged polygon list from the last response; reset restores it and getPolygonAt searches it.
     */
    private List<LocationPolygon> lastServicePolygons;

    /**
     * Construct class
     *
     * @param googleMap reference to GoogleMap
     */
    public ServicePolygonController(Activity activity, GoogleMap googleMap) {
        // Colors are read from the activity here, so the activity must be valid at construction.
        super(activity, googleMap);
        dimColor = ContextCompat.getColor(activity, R.color.colorDimMap);
        outZoneColor = ContextCompat.getColor(activity,R.color.colorOutZoneMap);
    }

    @NonNull
    private ShownPolygonArea buildShownAreaState(LatLngBounds viewBounds, List<LocationPolygon> servicePolygons, List<LatLng> holes) {
        // Holes and outlines are computed from a copy of the servicePolygons field and viewBounds;
        // the parameters are used only to choose the ShownArea value.
        Pair<List<List<LatLng>>, List<LocationArea>> prevHolesAndVisibleAreas = findVisibleAreas(new ArrayList<>(this.servicePolygons), viewBounds);

        List<List<LatLng>> newPolygons = prevHolesAndVisibleAreas.first;
        List<LocationArea> newLocationAreas = prevHolesAndVisibleAreas.second;

        if (newPolygons != null) {
            // A changed hole set or an unreliable camera turns shownArea into UNKNOWN, which makes
            // onAreaComputed see a difference from the new state and redraw.
            if (!ListUtils.safeEquals(this.holes, newPolygons) || cameraUnreliable) {
                shownArea = ShownArea.UNKNOWN;
                LOGGER.debug("getShownAreaBounds: holesBounds has changed or camera position unreliable");
            }
        } else {
            this.holes = null;
        }

        // With the null holes passed by every caller shown here, resolveShownArea returns FAR_AREA
        // for a non-empty polygon list and WHOLE_WORLD for null or empty.
        return new ShownPolygonArea(newPolygons, newLocationAreas, resolveShownArea(servicePolygons, holes));
    }

    /**
     * Keeps each polygon whose bounding box overlaps the given bounds. Example: a polygon boxed by
     * latitude 10 to 12 and longitude 20 to 22 against view bounds of 11 to 13 and 21 to 23
     * overlaps and is kept. Both returned lists are never null, only possibly empty.
     */
    private Pair<List<List<LatLng>>, List<LocationArea>> findVisibleAreas(Collection<LocationPolygon> polygons, LatLngBounds bounds) {
        List<List<LatLng>> newHoles = new ArrayList<>();
        List<LocationArea> newLocationAreas = new ArrayList<>();

        if (!ListUtils.isEmpty(polygons)) {
            for (LocationPolygon polygon : polygons) {
                LatLngBounds.Builder pBounds = LatLngBounds.builder();

                // The Google-type list must already be filled; with an empty list the builder has
                // no points and LatLngBounds.Builder.build throws IllegalStateException.
                List<LatLng> googleLatLng = polygon.getGoogleTypLatLngList();
                for (LatLng latLng : googleLatLng) {
                    pBounds.include(latLng);
                }
                //Check that the polygon bounds and view bounds are intersected and that the current hole list doesn't contain this hole
                boolean boundsIntersects = boundsIntersect(pBounds.build(), bounds);
                // List equality on the points means a polygon with the same outline as one already
                // added is skipped, so duplicates add neither a second hole nor a second outline.
                boolean insideServiceZone = boundsIntersects && !newHoles.contains(googleLatLng);

                if (insideServiceZone) {
                    //Adding hole to the list
                    if (!polygon.isOverlay()) {
                        // Overlay polygons get an outline but no hole, so the shading stays drawn
                        // over them.
                        newHoles.add(googleLatLng);
                    }
                    newLocationAreas.add(new LocationArea(polygon.getStyle(), googleLatLng));
                }
                LOGGER.debug(String.format("getVisibleAreasBounds: %1$s with id %2$s is %3$s service zone",
                        polygon.getLabel(), polygon.getId(), insideServiceZone ? "in" : "not in"));
            }
        }
        return new Pair<>(newHoles, newLocationAreas);
    }

    /**
     * Gets the visible bounds on the map
     *
     * @return LatLngBounds object
     */
    private LatLngBounds getVisibleBounds() {
        // Projects the top-right and bottom-left pixels of the full display, not of the map view,
        // to get north-east and south-west corners.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Point topRightCorner = new Point(size.x, 0);
        Point bottomLeftCorner = new Point(0, size.y);

        LatLng northeast, southwest;

        try {
            northeast = googleMap.getProjection().fromScreenLocation(topRightCorner);
            southwest = googleMap.getProjection().fromScreenLocation(bottomLeftCorner);

            // The LatLngBounds constructor throws IllegalArgumentException when the south-west
            // latitude is above the north-east one; that case is logged and the fallback below is
            // used.
            return new LatLngBounds(southwest, northeast);
        } catch (IllegalArgumentException ex) {
            ViaRiderApplication.getInstance().getExceptionHandler().logException(ex);
        }

        //Fallback when the projection could not be resolved
        return LatLngBounds.builder().include(new LatLng(0, 0)).build();
    }

    /**
     * Only toggles visibility; the overlay polygon itself is created in enableOverlay.
     */
    private void showOverlay() {
        if (overlayPolygon != null && overlayPolygon.isVisible() == false) {
            overlayPolygon.setVisible(true);
        }
    }

    /**
     * Newly created polygons and outlines start visible or follow mainPolygon, so the stored flag
     * is applied again after each redraw.
     */
    private void applyServiceAreaVisibility() {
        // Ensure service area visibility is always correct
        if (serviceAreasVisible) {
            showServiceAreas();
        } else {
            hideServiceAreas();
        }
    }

    private void hideOverlay() {
        if (overlayPolygon != null && overlayPolygon.isVisible() == true) {
            overlayPolygon.setVisible(false);
        }
    }

    /**
     * Check if two bounds are intersected
     *
     * @param bounds1 first bounds
     * @param bounds2 second bounds
     * @return true if the bounds intersect
     */
    private boolean boundsIntersect(LatLngBounds bounds1, LatLngBounds bounds2) {
        // Compares closed ranges on both axes, so boxes that only touch count as intersecting; for
        // example latitudes 0 to 1 and 1 to 2 meet at 1 and return true.
        try {
            return (bounds1.northeast.latitude >= bounds2.southwest.latitude &&
                    bounds1.southwest.latitude <= bounds2.northeast.latitude &&
                    bounds1.northeast.longitude >= bounds2.southwest.longitude &&
                    bounds1.southwest.longitude <= bounds2.northeast.longitude);
        } catch (IllegalArgumentException ex) {
            LOGGER.error("Error: ", ex);
            return false;
        }
    }

    private boolean isInExcludedZone(LatLng latLng) {
        // False whenever no excluded polygons are set, so the excluded check then never removes a
        // location from the service area.
        return !ListUtils.isEmpty(excludedPolygons) && LocationUtils2.containsLocation(excludedPolygons, latLng);
    }

    /**
     * Records the drawn holes, shown area and full state so that the next computation is compared
     * against what is on the map.
     */
    private void applyShownAreaState(ShownPolygonArea shownAreaState) {
        if (shownAreaState.getPolygons() != null) {
            shownAreaState.getPolygons().size();
            holes = shownAreaState.getPolygons();
        } else {
            holes = null;
        }
        shownArea = shownAreaState.getShownArea();
        this.shownAreaState = shownAreaState;
    }

    /**
     * Base options take the camera-dependent border color, the configured width and mainPolygon's
     * visibility, so mainPolygon must exist first, which drawAreas ensures. A known style then
     * overrides color, width and pattern and lifts the line to z-index 1.
     */
    private LocationArea styleAndDrawPolyline(LocationArea locationArea) {
        String styleKey = locationArea.getStyle();

        PolylineOptions options = new PolylineOptions()
                .color(getBorderColor())
                .width(ConfigManager.LocationManagerConfig.getPolygonBorderWidth())
                .visible(mainPolygon.isVisible());

        if (!TextUtils.isEmpty(styleKey) && polylineStyles != null && polylineStyles.containsKey(styleKey)) {
            PolylineStyle style = polylineStyles.get(styleKey);
            if (style != null) {
                applyStyleColor(options, style);
                applyThickness(options, style);
                applyDotPattern(options, style);

                options.zIndex(1.0f);
            }
        }

        // The closing point is read at index 0, so an area with no points throws
        // IndexOutOfBoundsException here.
        List<LatLng> bounds = locationArea.getPolylineBounds();
        options.addAll(bounds);
        // close the outline by repeating the first point
        options.add(bounds.get(0));

        // The polyline is stored on the area so that later removal, recoloring and visibility
        // changes can reach it.
        Polyline polyline = googleMap.addPolyline(options);
        locationArea.setPolyline(polyline);
        return locationArea;
    }


    /**
     * Animates the fill color of a polygon
     *
     * @param start      the color to start from
     * @param end        the color to end with
     * @param newPolygon the polygon to animate
     */
    private void animateFillColor(int start, int end, Polygon newPolygon) {
        // ArgbEvaluator interpolates each channel, alpha included, over 400 ms, setting the fill
        // on every frame.
        ValueAnimator coverAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);

        coverAnimation.setDuration(400);

        coverAnimation.addUpdateListener(animation -> {
            newPolygon.setFillColor((int) animation.getAnimatedValue());
        });
        coverAnimation.start();
    }

    /**
     * intoZone true fades from outZoneColor to dimColor, false the reverse. The start is always
     * the opposite constant, not the current fill, and no animation runs if the fill already
     * equals the target.
     */
    private void fadeFillColor(Polygon poly, boolean intoZone) {
        int start = (intoZone ? outZoneColor : dimColor);
        int end = intoZone ? dimColor : outZoneColor;
        if (poly.getFillColor() != end) {
            animateFillColor(start, end, poly);
        }
    }

    /**
     * Emits a single state and never completes; the subscription in loadShownArea handles just
     * that one item.
     */
    private void emitShownArea(LatLngBounds viewBounds, List servicePolygons, List holes, ObservableEmitter e) throws Exception {
        ShownPolygonArea shownAreaState = buildShownAreaState(viewBounds, servicePolygons, holes);
        e.onNext(shownAreaState);
    }

    /**
     * With applyStyles true, styled outlines take their style color (or the given resource when
     * the style has none) and the rest take the resource; with false, every outline takes the
     * resource. Areas without a polyline are skipped.
     */
    private void recolorPolylines(int borderColorResource, boolean applyStyles) {
        for (LocationArea locationArea : zonePolylines) {
            Polyline polyline = locationArea.getPolyline();
            String styleKey = locationArea.getStyle();

            if (polyline == null) {
                continue;
            }
            if (applyStyles && !TextUtils.isEmpty(styleKey) && polylineStyles != null && polylineStyles.containsKey(styleKey)) {
                PolylineStyle style = polylineStyles.get(styleKey);
                if (style != null) {
                    applyPolylineColor(polyline, style, borderColorResource);
                }
            } else {
                polyline.setColor(ContextCompat.getColor(activity, borderColorResource));
            }
        }
    }

    /**
     * Difference of the two distances to target in meters, truncated to int: 1200.7 m and 500.2 m
     * give 700. Differences under one meter count as equal, and distances on Earth stay far below
     * the int range.
     */
    private int compareDistance(LatLng pointA, LatLng pointB, LatLng target) {
        return Double.valueOf(SphericalUtil.computeDistanceBetween(pointA, target) - SphericalUtil.computeDistanceBetween(pointB, target)).intValue();
    }

    /**
     * Redraws only when the shown area kind or the whole state differs from the recorded one;
     * visibility, out-of-zone polygons and the camera flag are handled either way.
     */
    private void onAreaComputed(GoogleMap googleMap, ShownPolygonArea shownPolygonArea) throws Exception {
        ShownArea newShownArea = shownPolygonArea.getShownArea();
        if (shownArea != newShownArea || !Objects.equals(shownAreaState, shownPolygonArea)) {
            drawAreas(shownPolygonArea, googleMap);
        }
        applyServiceAreaVisibility();
        drawOutOfZonePolygons();
        cameraUnreliable = false;
    }

    /**
     * Converts synchronously through blockingGet, so the result is complete when the method
     * returns; a null source makes fromIterable throw NullPointerException.
     */
    private List<LatLng> toGoogleLatLngs(List<via.rider.frontend.entity.location.LatLng> src) {
        return Observable.fromIterable(src)
                .map(via.rider.frontend.entity.location.LatLng::getGoogleStyleLatLng)
                .toList().blockingGet();
    }

    /**
     * Keeps the map consistent after a failed computation with the same follow-up steps as
     * success, but without redrawing.
     */
    private void onAreaError(Throwable error) throws Exception {
        LOGGER.error("Something went wrong dimming service area", error);
        applyServiceAreaVisibility();
        drawOutOfZonePolygons();
        cameraUnreliable = false;
    }

    /**
     * Computes the shown area and draws it on the main thread
     *
     * @param servicePolygons list of hole polygons
     * @param holes           holes list
     */
    @SuppressLint("CheckResult")
    private void loadShownArea(GoogleMap googleMap, List<LocationPolygon> servicePolygons, List<LatLng> holes, LatLngBounds viewBounds) {
        // Both computation and drawing are scheduled on the main thread, which the map objects
        // require; the work runs in a later main-thread message, not inside this call, and the
        // subscription is not kept.
        Observable.<ShownPolygonArea>create(emitter -> emitShownArea(viewBounds, servicePolygons, holes, emitter))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(shownAreaState -> onAreaComputed(googleMap, shownAreaState),
                        throwable -> onAreaError(throwable));
    }

    /**
     * Existing outlines are collected before new ones are drawn and removed only afterwards, so
     * old and new outlines overlap briefly instead of leaving a gap.
     */
    private void drawAreas(ShownPolygonArea shownAreaState, GoogleMap googleMap) {
        final List<List<LatLng>> holes = shownAreaState.getPolygons();
        List<Polyline> toRemove = new ArrayList<>();

        if (!ListUtils.isEmpty(zonePolylines)) {
            toRemove = Observable.fromIterable(zonePolylines)
                    .filter(locationArea -> locationArea.getPolyline() != null)
                    .map(LocationArea::getPolyline)
                    .toList().blockingGet();
        }

        if (mainPolygon == null) {
            // Created once with the world outline; later calls only update its fill to the
            // camera-dependent color.
            mainPolygon = googleMap.addPolygon(new PolygonOptions()
                    .addAll(WORLD_OUTLINE)
                    .geodesic(true)
                    .strokeWidth(0)
                    .fillColor(getFillColor()));
        } else {
            mainPolygon.setFillColor(getFillColor());
        }

        List<LocationArea> locationAreas = shownAreaState.getLocationAreas();

        // Holes are replaced only when the list differs, which avoids resetting the polygon on
        // every camera move.
        if (!mainPolygon.getHoles().equals(holes)) {
            LOGGER.debug("setHoles");
            mainPolygon.setHoles(holes);
        }

        if (!ListUtils.isEmpty(locationAreas)) {
            drawPolylines(locationAreas);
        }
        removePolylines(toRemove);

        applyShownAreaState(shownAreaState);
    }

    /**
     * Runs after every area computation but draws only once per set of excluded polygons; reset
     * must set the list to null before the next set is drawn.
     */
    private void drawOutOfZonePolygons() {
        if (excludedPolygons != null && outOfZonePolygons == null) {
            outOfZonePolygons = new ArrayList<>();
            for (LocationPolygon excludedPolygon : excludedPolygons) {
                Polygon outOfZonePolygon = googleMap.addPolygon(new PolygonOptions()
                        .fillColor(getFillColor())
                        .visible(serviceAreasVisible)
                        .strokeWidth(ConfigManager.LocationManagerConfig.getPolygonBorderWidth())
                        .strokeColor(ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder))
                        .addAll(excludedPolygon.getGoogleTypLatLngList()));
                outOfZonePolygons.add(outOfZonePolygon);
            }
        }
    }

    /**
     * Throws NullPointerException for a polygon with no permission entry; inside the Rx chain this
     * becomes an error that updateForLocation turns into an empty list.
     */
    private Iterable excludedIdsOf(LocationPolygon polygon) throws Exception {
        return polygonPermissions.get(polygon.getId()).getExcludedPolygonIds();
    }

    /**
     * Draw polylines
     *
     * @param locationAreas areas whose outlines are drawn
     */
    private void drawPolylines(List<LocationArea> locationAreas) {
        // Replaces the tracked list with only the areas drawn now; removing the old polylines is
        // left to drawAreas.
        zonePolylines = new ArrayList<>();
        for (LocationArea locationArea : locationAreas) {
            zonePolylines.add(styleAndDrawPolyline(locationArea));
        }
    }

    /**
     * In multiple-origin mode every id passes. Otherwise an id passes only when its
     * excluded-origin list contains none of the containing ids: if a location lies in 3 and 7 and
     * 7 excludes origin 3, then 7 fails while 3, with an empty list, passes.
     */
    private boolean isAllowedOrigin(List<Integer> polygonIds, int id) {
        return multipleOriginPolygons || ListUtils.listDoesNotContainAny(polygonPermissions.get(id).getExcludedOriginPolygonIds(), polygonIds);
    }

    /**
     * Compares the centers of the two polygons' bounding boxes, not their outlines.
     */
    private int compareByDistance(LatLng location, LocationPolygon lp1, LocationPolygon lp2) {

        LatLngBounds l1 = boundsOf(lp1.getGoogleTypLatLngList());
        LatLngBounds l2 = boundsOf(lp2.getGoogleTypLatLngList());

        return compareDistance(l1.getCenter(), l2.getCenter(), location);
    }

    @Nullable
    private LatLng findPointInside(LatLng src, LocationPolygon polygon) {
        // Tries points 600 m from src at bearings 240, 300, 360, 60, 120 and 180 (420, 480 and 540
        // wrap by subtracting 360) and returns the first inside the polygon, or null if none is or
        // the polygon is null.
        for (int angle = 240; angle < 600; angle += 60) {
            LatLng point = SphericalUtil.computeOffset(src, 600, angle > 360 ? angle - 360 : angle);
            if (polygon != null && PolyUtil.containsLocation(point, polygon.getGoogleTypLatLngList(), false)) {
                return point;
            }
        }
        return null;
    }

    /**
     * Both non-empty gives VISIBLE_AREA, polygons without holes gives FAR_AREA, and a null or
     * empty polygon list gives WHOLE_WORLD whatever the holes.
     */
    private ShownArea resolveShownArea(List<LocationPolygon> poly, List<LatLng> holes) {
        if (!ListUtils.isEmpty(poly) && !ListUtils.isEmpty(holes)) {
            return ShownArea.VISIBLE_AREA;
        } else if (!ListUtils.isEmpty(poly) && ListUtils.isEmpty(holes)) {
            return ShownArea.FAR_AREA;
        } else {
            return ShownArea.WHOLE_WORLD;
        }
    }

    /**
     * Same lookup as excludedIdsOf, with the same error when a polygon has no permission entry.
     */
    private Iterable getAllowedIds(LocationPolygon polygon) throws Exception {
        return polygonPermissions.get(polygon.getId()).getAllowedPolygonIds();
    }

    private CameraUpdate getDefaultCameraUpdate() {
        // Scrolls the camera by 150 pixels on each axis, negative x and positive y.
        return CameraUpdateFactory.scrollBy(-150, 150);
    }

    /**
     * Wraps isAllowedOrigin in the checked-exception signature the Rx filter accepts.
     */
    private boolean isOriginAllowed(List integers, Integer integer) throws Exception {
        return isAllowedOrigin(integers, integer);
    }

    /**
     * Retrieves all excluded polygons of the given list
     *
     * @param polygons polygons whose excluded polygons are looked up
     * @return the excluded polygons
     */
    private Single<List<LocationPolygon>> getExcludedPolygons(List<LocationPolygon> polygons) {
        // Flattens the excluded ids of all given polygons into polygons; ids missing from
        // polygonsById are dropped and repeated ids give repeated entries.
        return Observable.fromIterable(polygons)
                .flatMapIterable(polygon -> excludedIdsOf(polygon))
                .filter(id -> polygonsById.containsKey(id))
                .map(id -> polygonsById.get(id))
                .toList();
    }

    /**
     * An empty list leaves the builder without points, and build then throws
     * IllegalStateException.
     */
    private LatLngBounds boundsOf(List<LatLng> googleList) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng ll : googleList) {
            builder.include(ll);
        }
        return builder.build();
    }

    /**
     * Returns the polygons containing the given location that are allowed as origin
     *
     * @param location The current location of the user
     * @return list of areas
     */
    private Single<List<LocationPolygon>> getPolygonsForLocation(LatLng location) {
        // First collects the ids of every known polygon that contains the location, whatever the
        // permissions.
        List<Integer> allIds = Observable.fromIterable(polygonsById.values())
                .filter(polygon -> PolyUtil.containsLocation(location, polygon.getGoogleTypLatLngList(), false))
                .map(LocationPolygon::getId)
                .toList().blockingGet();

        if (PolygonsInfoDebugUtil.isEnabled()) {
            PolygonsInfoDebugUtil.setContainingPolygons(Observable.fromIterable(polygonsById.values())
                    .filter(polygon -> PolyUtil.containsLocation(location, polygon.getGoogleTypLatLngList(), false))
                    .toList().blockingGet());
            PolygonsInfoDebugUtil.setUseMultipleOriginPolygons(multipleOriginPolygons);
        }

        // In multiple-origin mode every containing polygon must have a permission entry with a
        // non-empty allowed list. Example: containing ids 4 and 9, where only 4 has allowed ids,
        // gives a count of 1 against 2, so an empty list is returned.
        if(multipleOriginPolygons && allIds.size() != Observable.fromIterable(allIds)
                        .filter(id -> polygonPermissions.containsKey(id))
                        .map(id -> polygonPermissions.get(id))
                        .filter(pp -> !ListUtils.isEmpty(pp.getAllowedPolygonIds()))
                        .toList().blockingGet().size()) {
            return Single.just(new ArrayList<>());
        }

        // takeUntil also emits the element that matches, and passesOriginFilter matches every
        // element in single-origin mode, so that mode yields at most the first allowed polygon;
        // multiple-origin mode yields all of them.
        return Observable.fromIterable(allIds)
                .filter(id -> polygonPermissions.containsKey(id))
                .filter(id -> isOriginAllowed(allIds, id))
                .map(id -> polygonsById.get(id))
                .takeUntil((LocationPolygon polygon) -> passesOriginFilter(polygon))
                .toList();
    }

    /**
     * An unparsable color string is logged and leaves the polyline's current color; an empty one
     * falls back to the given resource.
     */
    private void applyPolylineColor(Polyline polyline, PolylineStyle style, @ColorRes int defaultColor) {
        String color = style.getColor();
        if (!TextUtils.isEmpty(color)) {
            try {
                polyline.setColor(Color.parseColor(color));
            } catch (Exception ex) {
                LOGGER.error("Failed to parse polyline color: " + color);
            }
        } else {
            polyline.setColor(ContextCompat.getColor(activity, defaultColor));
        }
    }

    /**
     * The style color is applied only while the camera is inside the service area; otherwise the
     * base border color set in styleAndDrawPolyline stays.
     */
    private void applyStyleColor(PolylineOptions options, PolylineStyle style) {
        String color = style.getColor();
        if (!TextUtils.isEmpty(color) && isCameraInService()) {
            try {
                options.color(Color.parseColor(color));
            } catch (Exception ex) {
                LOGGER.error("Failed to parse polyline color: " + color);
            }
        }

    }

    /**
     * Non-null bounds win and fit the view with 100 pixels of padding, in which case zoomTarget
     * and targetLocation are ignored.
     */
    private CameraUpdate buildCameraUpdate(float zoomTarget, LatLng targetLocation, LatLngBounds bounds) {
        if (bounds != null) {
            return CameraUpdateFactory.newLatLngBounds(bounds, 100);
        } else {
            CameraPosition newPosition = new CameraPosition.Builder()
                    .target(targetLocation)
                    .zoom(zoomTarget)
                    .build();
            return CameraUpdateFactory.newCameraPosition(newPosition);
        }
    }

    /**
     * Only the DOT pattern name is recognized; any other or missing pattern leaves the line solid.
     */
    private void applyDotPattern(PolylineOptions options, PolylineStyle style) {
        String pattern = style.getPattern();
        List<PatternItem> patternItems = null;
        if (PolylineStyle.PolylinePattern.DOT.name().equals(pattern)) {
            patternItems = Collections.singletonList(new Dot());
        }
        if (!ListUtils.isEmpty(patternItems)) {
            options.pattern(patternItems);
        }
    }

    /**
     * Searches rings of points around the original location, starting at 200 m and growing by 1.5
     * with int truncation: 200, 300, 450, 675, 1012 and so on up to 17286; the next value, 25929,
     * reaches the 20000 limit and ends the search with null. A location already inside is returned
     * as a copy.
     */
    @Nullable
    private LatLng findNearestInsideLocation(LatLng locationInOutside) {
        int radius = 200;
        LatLng suggestedLatLng = new LatLng(locationInOutside.latitude, locationInOutside.longitude);

        while (!isInServiceArea(suggestedLatLng)) {
            if (radius >= 20000) {
                break;
            }

            List<LatLng> nextRadiusLocations = LocationUtils2.getSurroundingPoints(suggestedLatLng, radius);
            for (LatLng location : nextRadiusLocations) {
                suggestedLatLng = location;
                if (isInServiceArea(suggestedLatLng)) {
                    return suggestedLatLng;
                }
            }

            radius = (int) (radius * 1.5);
            // The center is reset so that every ring is drawn around the original location, not
            // around the last point tested.
            suggestedLatLng = new LatLng(locationInOutside.latitude, locationInOutside.longitude);
        }

        //If no nearest location found we will return null
        if (!isInServiceArea(suggestedLatLng)) {
            suggestedLatLng = null;
        }

        return suggestedLatLng;
    }

    private void applyThickness(PolylineOptions options, PolylineStyle style) {

        // The width is overridden only when a Google Maps thickness is resolved; otherwise the
        // configured border width stays.
        Integer thickness = ObjectUtils.resolveOrNull(() -> style.getThickness().getGoogleMaps());
        if (thickness != null) {
            options.width(thickness.intValue());
        }

    }

    /**
     * Sets the kind directly without redrawing; the next computation compares against it.
     */
    public void setShownArea(ShownArea shownArea) {
        this.shownArea = shownArea;
    }

    /**
     * The flag is always stored, but map objects change only when the main polygon exists and is
     * hidden, so out-of-zone polygons and outlines follow only that transition.
     */
    void showServiceAreas() {
        serviceAreasVisible = true;
        if (mainPolygon != null && !mainPolygon.isVisible()) {
            mainPolygon.setVisible(true);

            if (!ListUtils.isEmpty(outOfZonePolygons)) {
                for (Polygon poly : outOfZonePolygons) {
                    poly.setVisible(true);
                }
            }

            if (ListUtils.isEmpty(zonePolylines)) {
                return;
            }

            for (LocationArea locationArea : zonePolylines) {
                locationArea.setVisible(true);
            }
        }
    }

    /**
     * Enable overlay polygon covering the whole map
     */
    public void enableOverlay() {
        // The active flag is set even when no polygon can be created, which still blocks
        // updateDimming; the polygon is created at most once until disableOverlay removes it.
        overlayActive = true;
        if (googleMap != null && overlayPolygon == null) {
            overlayPolygon = googleMap.addPolygon(new PolygonOptions()
                    .addAll(WORLD_OUTLINE)
                    .geodesic(true)
                    .strokeWidth(0)
                    .fillColor(getOverlayColor()));
            showOverlay();
        }
    }

    /** Explicit API to hide all service-related areas */
    void hideServiceAreas() {
        // Mirror of showServiceAreas: the flag is always stored and map objects are hidden only
        // when the main polygon is currently visible.
        serviceAreasVisible = false;
        if (mainPolygon != null && mainPolygon.isVisible()) {
            mainPolygon.setVisible(false);

            if (!ListUtils.isEmpty(outOfZonePolygons)) {
                for (Polygon poly : outOfZonePolygons) {
                    poly.setVisible(false);
                }
            }

            if (ListUtils.isEmpty(zonePolylines)) {
                return;
            }

            for (LocationArea locationArea : zonePolylines) {
                locationArea.setVisible(false);
            }
        }
    }

    /**
     * Hide and remove the overlay polygon
     */
    public void disableOverlay() {
        // Removes the polygon from the map and drops the reference, so the next enableOverlay
        // creates a fresh one.
        hideOverlay();
        overlayActive = false;
        if (overlayPolygon != null) {
            overlayPolygon.remove();
            overlayPolygon = null;
        }

    }

    /**
     * Called when the server provides updated values for service areas
     *
     * @param response ServiceAreaResponse with respective parameters
     */
    @SuppressLint("UseSparseArrays")
    public void updateFromResponse(@NonNull ServiceAreaResponse response) {
        // Without global settings the previous permissions, blocked message and origin mode stay
        // in effect.
        PolygonGlobalSettings globalSettings = response.getPolygonGlobalSettings();
        if (globalSettings != null) {
            polygonPermissions = globalSettings.getPolygonPermissionsMap();
            destinationBlockedMessage = globalSettings.getDestinationBlockedErrorMessage();
            multipleOriginPolygons = globalSettings.isUseMultipleOriginPolygons();
        }
        polylineStyles = response.getStyleInfo();

        // The merged polygons become the service area right away, with their Google-type points
        // converted.
        List<LocationPolygon> polygons = response.getMergedPolygons();

        servicePolygons = new ArrayList<>();
        for (LocationPolygon locationPolygon : polygons) {
            if (locationPolygon != null) {
                locationPolygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(locationPolygon.getLatLngList())));
                servicePolygons.add(locationPolygon);
            }
        }

        // Keeps the same list object; setServicePolygons later assigns a new list to
        // servicePolygons, so reset can compare the two and restore this one.
        lastServicePolygons = servicePolygons;
        Map<Integer, LocationPolygon> newPolygonsById = new HashMap<>();

        // Every polygon in the full list is converted in place and put in a fresh map; a repeated
        // id keeps the last one, and a conversion error is rethrown by blockingForEach.
        Observable.fromIterable(response.getPolygonList())
                .map(this::normalizePolygonSafely)
                .blockingForEach(polygon -> newPolygonsById.put(polygon.getId(), polygon));
        // The finished map replaces the old one in one assignment, so readers on other threads see
        // either the whole old map or the whole new one.
        polygonsById = newPolygonsById;

        PaymentMethodsCache.getInstance().setPolygons(polygonsById);

        // With a known location and polygons allowed there, updateForLocation sets the service
        // polygons itself; otherwise the merged list is shown.
        if (lastLocation == null || !updateForLocation(lastLocation)) {
            setServicePolygons(polygons);
        }
    }

    /**
     * Checks if the camera is currently in the service area
     *
     * @return true if camera in service area, false otherwise
     */
    public boolean isCameraInService() {
        // Depends on servicePolygons and excludedPolygons, so the camera-dependent fill and border
        // colors change when either changes.
        return isInServiceArea(googleMap.getCameraPosition().target);
    }

    /**
     * Update only polylines and polygon color when camera moved
     */
    public void onCameraMoved(CameraPosition cameraPosition) {
        // Above zoom 16.5 an empty polygon list is passed as null; below it the list is passed as
        // is. In both cases null holes make the result FAR_AREA or WHOLE_WORLD, and nothing is
        // computed while servicePolygons is null.
        postEvent(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.GET_SERVICE_BOUND));

        visibleBounds = getVisibleBounds();

        if (cameraPosition.zoom > 16.5 && !ListUtils.isEmpty(servicePolygons)) {
            loadShownArea(googleMap, servicePolygons, null, visibleBounds);
        } else if (cameraPosition.zoom > 16.5 && servicePolygons != null) {
            loadShownArea(googleMap, null, null, visibleBounds);
        } else if (servicePolygons != null) {
            loadShownArea(googleMap, servicePolygons, null, visibleBounds);
        }

    }

    /**
     * The location is stored even on early return, so updateFromResponse can retry it later.
     * Returns false when no permissions, polygons or origin polygons exist, and true otherwise,
     * even when no allowed polygons leave the service area unchanged.
     */
    public boolean updateForLocation(LatLng location) {
        lastLocation = location;

        if (polygonPermissions == null || hasNoPolygons()) {
            return false;
        }

        // Any error in the permission lookup is treated as no origin polygon.
        List<LocationPolygon> polygons = getPolygonsForLocation(location)
                .onErrorReturnItem(new ArrayList<>())
                .blockingGet();

        if (ListUtils.isEmpty(polygons)) {
            PolygonsInfoDebugUtil.refresh();
            return false;
        }

        List<LocationPolygon> polygonList = getAllowedPolygons(polygons)
                .onErrorReturnItem(new ArrayList<>())
                .blockingGet();

        // Exclusions come from the origin polygons' excluded ids only in single-origin mode;
        // multiple-origin mode clears them.
        if (!multipleOriginPolygons) {
            excludedPolygons = getExcludedPolygons(polygons)
                    .onErrorReturnItem(new ArrayList<>())
                    .blockingGet();
        } else {
            excludedPolygons = new ArrayList<>();
        }

        if (!polygonList.isEmpty()) {
            setServicePolygons(polygonList);
            PolygonsInfoDebugUtil.setAllowedPolygons(polygonList);
            PolygonsInfoDebugUtil.refresh();
        }

        return true;
    }

    /**
     * Used by takeUntil in getPolygonsForLocation to cut single-origin results to one polygon.
     */
    private boolean passesOriginFilter(LocationPolygon polygon) throws Exception {
        return !multipleOriginPolygons;
    }

    /**
     * Sorts by distance from location to each bounding-box center, nearest first.
     */
    private Observable<LocationPolygon> findNearestPolygons(LatLng location) {
        return Observable.fromIterable(servicePolygons)
                .sorted((lp1, lp2) -> compareByDistance(location, lp1, lp2));
    }

    /**
     * Creates a new single-thread executor when the current one is missing, shut down or
     * terminated.
     */
    private ExecutorService getExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * Mutates and returns the same object, so polygonsById holds the instances with converted
     * points.
     */
    private LocationPolygon normalizePolygon(LocationPolygon polygon) throws Exception {
        polygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(polygon.getLatLngList())));
        return polygon;
    }

    /**
     * Union of the allowed lists of all origin polygons; ids missing from polygonsById are dropped
     * and duplicates are kept.
     */
    private Single<List<LocationPolygon>> getAllowedPolygons(List<LocationPolygon> polygons) {
        return Observable.fromIterable(polygons)
                .flatMapIterable(polygon -> getAllowedIds(polygon))
                .filter(id -> polygonsById.containsKey(id))
                .map(id -> polygonsById.get(id))
                .toList();
    }

    /**
     * Writes into whatever map polygonsById holds at the moment of the call.
     */
    private void putPolygon(LocationPolygon polygon) throws Exception {
        polygonsById.put(polygon.getId(), polygon);
    }

    /**
     * The camera position is checked on every call, so outlines drawn while the camera is outside
     * the service area use the out-of-zone border.
     */
    private int getBorderColor() {
        return isCameraInService() ? ContextCompat.getColor(activity, R.color.dim_map_border_color)
                : ContextCompat.getColor(activity, R.color.colorOutOfZoneBorder);
    }

    private int getFillColor() {
        return isCameraInService() ? ContextCompat.getColor(activity, R.color.colorDimMap)
                : ContextCompat.getColor(activity, R.color.colorOutZoneMap);
    }

    private void removePolylines(List<Polyline> toRemove) {
        if (toRemove != null) {
            for (Polyline pp : toRemove) {
                pp.remove();
            }
        }
    }

    /**
     * Fill color of the overlay polygon
     */
    private int getOverlayColor() {
        return ContextCompat.getColor(activity, R.color.proposal_map_opacity);
    }

    /**
     * Checks if the coordinates given are in the service bounds polygon
     *
     * @param location coordinates to check
     * @return return true if the given location is in service area false otherwise
     */
    public boolean isInServiceArea(LatLng location) {
        // A location is in service when some service polygon contains it and no excluded polygon
        // does.
        return !isInExcludedZone(location) && LocationUtils2.containsLocation(servicePolygons, location);
    }

    /**
     * Checks if the coordinates given are in any of the polygons
     *
     * @param point coordinates to check
     * @return return true if the given location is in any polygon false otherwise
     */
    public boolean isInAnyPolygon(LatLng point) {
        // Ignores permissions and exclusions: any known polygon counts.
        return LocationUtils2.containsLocation(polygonsById.values(), point);
    }

    /**
     * Checks if the given coordinates is outside of the service area
     *
     * @param point coordinates to check
     * @return true if the point is outside of the service area but inside one of the polygons
     */
    public boolean isOutsideServiceArea(LatLng point) {
        // True only for a point covered by some known polygon but not by the service area; a point
        // outside every polygon gives false.
        if (polygonsById == null) {
            return false;
        }

        boolean outsideServiceArea = !isInServiceArea(point);
        boolean isInAnyPolygon = LocationUtils2.containsLocation(polygonsById.values(), point);

        return outsideServiceArea && isInAnyPolygon;
    }

    /**
     * Checks if the point is in a supplier polygon and it's not served by any other package supplier
     *
     * @param point          coordinates to check
     * @param supplier       supplier whose polygons must contain the point
     * @param otherSuppliers suppliers whose polygons must not contain the point
     * @return true if the point is inside the given <supplier>'s polygon and is not inside any of the <otherSuppliers> polygons
     */
    public boolean isSupplierAvailable(LatLng point, RideSupplier supplier, RideSupplier... otherSuppliers) {
        // The point must lie in an area of the given supplier and in none of the other suppliers'
        // areas, searched over all known polygons.
        if (hasNoPolygons()) {
            return false;
        }

        return LocationUtils2.isLocationInSupplierArea(point, polygonsById.values(), supplier) &&
                !LocationUtils2.isLocationInSupplierArea(point, polygonsById.values(), otherSuppliers);
    }

    /**
     * Async version to check if the point is in a supplier polygon and it's not served by any other package supplier
     *
     * @param point          coordinates to check
     * @param callback       receives the result on the main thread
     * @param supplier       supplier whose polygons must contain the point
     * @param otherSuppliers suppliers whose polygons must not contain the point
     */
    public void checkSupplierAsync(LatLng point, BooleanResultCallback callback, RideSupplier supplier, RideSupplier... otherSuppliers) {
        // Cancelling with interruption only stops a task that has not finished; the callback
        // always runs on the main thread and is skipped when null.
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }

        pendingTask = getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean sellable = isSupplierAvailable(point, supplier, otherSuppliers);

                ActivityUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(sellable);
                        }
                    }
                });
            }
        });
    }

    public boolean hasNoServiceAreas() {
        return ListUtils.isEmpty(servicePolygons);
    }

    /**
     * zoomTarget stays at the current zoom unless markerDistance exceeds 300000, when it becomes
     * 15.35. A marker outside the service area aims toward the nearest polygon; one inside keeps
     * an in-progress target, or centers on itself below 300000, or otherwise aims 600 m into its
     * polygon. Exactly 300000 keeps the current zoom and takes the last path.
     */
    public CameraUpdate getZoomCameraUpdate(Marker marker, boolean isZoomToMapInProgress, @Nullable CameraPosition currentZoomTarget, double markerDistance) {
        CameraUpdate cu = null;
        float zoomTarget = getMap().getCameraPosition().zoom;
        if (markerDistance > 300000) {
            zoomTarget = 15.35f;
        }
        LOGGER.debug("zoomTarget: " + zoomTarget + " polygonSize: " + markerDistance);
        LatLngBounds polygonBounds = null;
        Marker trackedMarker = marker;
        if (trackedMarker != null && !hasNoServiceAreas()) {
            LatLng markerPosition = trackedMarker.getPosition();
            LatLng targetLocation;
            if (!isInServiceArea(markerPosition)) {
                // Safe from an empty stream because hasNoServiceAreas was checked above.
                LocationPolygon nearestLp = findNearestPolygons(markerPosition).blockingFirst();
                LatLng nearestPolyCenter = boundsOf(nearestLp.getGoogleTypLatLngList()).getCenter();

                // If the point toward the polygon center is still outside, the ring search runs
                // from the center instead and may return null.
                targetLocation = LocationUtils2.getPointTowards(markerPosition, nearestPolyCenter);
                if (!isInServiceArea(targetLocation)) {
                    targetLocation = findNearestInsideLocation(nearestPolyCenter);
                }
                if (ConfigManager.LocationManagerConfig.isPolygonBlockerBoundsZoom()) {
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    for (LocationPolygon lp : servicePolygons) {
                        // Only the first vertex of each service polygon goes into the bounds, so
                        // the fitted view follows those points, not the full outlines.
                        builder.include(lp.getGoogleTypLatLngList().get(0));
                    }
                    polygonBounds = builder.build();
                }
            } else {
                if (isZoomToMapInProgress && currentZoomTarget != null) {
                    cu = buildCameraUpdate(zoomTarget, currentZoomTarget.target, null);
                    return cu;
                }
                if (markerDistance < 300000) {
                    cu = buildCameraUpdate(zoomTarget, marker.getPosition(), null);
                    return cu;
                }
                LocationPolygon polygon = findPolygonFromAll(markerPosition, true);
                targetLocation = findPointInside(markerPosition, polygon);
            }
            // A null target, from a failed ring search or no inside point found, falls back to the
            // default scroll update.
            if (targetLocation != null) {
                cu = buildCameraUpdate(zoomTarget, targetLocation, polygonBounds);
            } else {
    	        cu = getDefaultCameraUpdate();
            }
        } else {
    //Using a default update since we don't have the marker yet, or don't have any polygons.
            cu = getDefaultCameraUpdate();
        }

        return cu;
    }

    /**
     * True when no response has set the map or it holds no polygons.
     */
    public boolean hasNoPolygons() {
        return polygonsById == null || polygonsById.values().isEmpty();
    }

    @Nullable
    public CameraPosition getCityCameraPosition(Context context) {
        CameraPosition cameraPosition = null;
        City city = new CityRepository(context).getCity();

        // Only a stored city with a real id is used, and only when the polygon at the current
        // location belongs to that same city.
        if (!CityRepository.EMPTY_CITY_ID.equals(city.getCityId()) && city.getCityId() != -1) {
            LocationPolygon polygon = findPolygonFromAll(getCurrentLocation(), true);

            if (polygon != null && city.getCityId() == polygon.getCityId()) {
                cameraPosition = new CameraPosition.Builder()
                        .target(city.getCityCenter().getGoogleStyleLatLng())
                        .zoom(13.35f).build();
            }
        }
        return cameraPosition;
    }

    @Nullable
    public String getDestinationBlockedMessage() {
        return destinationBlockedMessage;
    }

    /**
     * Prefers a manual whitelist polygon at the location and returns null unless the polygon found
     * is one.
     */
    @Nullable
    protected LocationPolygon getManualWhitelistPolygon(LatLng location) {
        LocationPolygon polygon = findPolygonFromAll(location, true);

        if (polygon == null ||
                !polygon.isManualWhitelistSelection()) {
            return null;
        } else {
            return polygon;
        }
    }


    /**
     * Checks if the supplied location is inside a service polygon
     *
     * @param location coordinates to check
     * @return The LocationPolygon of the polygon containing the supplied location, or null if not inside a service polygon
     */
    @Nullable
    public LocationPolygon getPolygonAt(LatLng location) {
        // Searches the merged list from the last response in order and returns the first
        // containing polygon; polygons without converted points are skipped.
        if (!ListUtils.isEmpty(lastServicePolygons)) {
            for (LocationPolygon locationPolygon : lastServicePolygons) {
                if (!ListUtils.isEmpty(locationPolygon.getGoogleTypLatLngList()) &&
                        PolyUtil.containsLocation(location, locationPolygon.getGoogleTypLatLngList(), false)) {
                    return locationPolygon;
                }
            }
        }

        return null;
    }

    /**
     * Finds the service polygon containing the given point (prefers a manual polygon if requested)
     */
    public LocationPolygon findPolygon(LatLng point, boolean SelectManualPolygonIfHasOne) {
        // Searches only the current service polygons, though the guard in findPolygonIn still
        // depends on polygonsById.
        return findPolygonIn(point, SelectManualPolygonIfHasOne, servicePolygons);
    }

    /**
     * Searches all known polygons for one containing the given lat & lng
     *
     * @param point  - The lat & lng pair object provided by Google Maps API
     * @return the polygon containing the point, or null
     */
    @Nullable
    public LocationPolygon findPolygonFromAll(LatLng point, boolean SelectManualPolygonIfHasOne) {
        // A null collection is passed only when the map is null, and then the guard in
        // findPolygonIn skips the loop.
        return findPolygonIn(point, SelectManualPolygonIfHasOne, polygonsById == null ? null : polygonsById.values());
    }

    /**
     * Conversion fills in the Google-type points that hole and containment checks need; null
     * entries are skipped here but still reach loadShownArea, where they only affect the emptiness
     * check.
     */
    public void setServicePolygons(@NonNull List<LocationPolygon> polygons) {
        servicePolygons = new ArrayList<>();

        if (visibleBounds == null) {
            visibleBounds = getVisibleBounds();
        }

        for (LocationPolygon locationPolygon : polygons) {
            if (locationPolygon != null) {
                locationPolygon.setGoogleTypLatLng(new ArrayList<>(toGoogleLatLngs(locationPolygon.getLatLngList())));
                servicePolygons.add(locationPolygon);
            }
        }

        loadShownArea(googleMap, polygons, null, visibleBounds);
        // Posted right after scheduling, so listeners can run before the new shading is drawn.
        postEvent(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.SERVICE_AREA_LOADED));
    }

    /**
     * With the flag set, the first containing manual whitelist polygon is returned at once;
     * otherwise the last containing polygon in iteration order wins. Example: a point in A and
     * then manual B returns B with the flag and B without it, while in manual A and then B without
     * the flag it returns B.
     */
    public LocationPolygon findPolygonIn(LatLng point, boolean SelectManualPolygonIfHasOne, Collection<LocationPolygon> polygons) {
        LocationPolygon polygon = null;

        if (!hasNoPolygons() && point != null) {
            for (LocationPolygon MapPolygon : polygons) {
                //Only polygons with converted points are checked
                if (!ListUtils.isEmpty(MapPolygon.getGoogleTypLatLngList())) {
                    boolean containsLocation = PolyUtil.containsLocation(point, MapPolygon.getGoogleTypLatLngList(), false);

                    //Find a match
                    if (containsLocation) {
                        //If manual whitelist and select manual polygon
                        if (MapPolygon.isManualWhitelistSelection() && SelectManualPolygonIfHasOne) {
                            // Returns only if a manual polygon found otherwise return other polygons if found
                            LOGGER.debug("getPolygonByLocation: return polygon polygon.getId(): " + MapPolygon.getId());
                            return MapPolygon;
                        }

                        LOGGER.debug("getPolygonByLocation: else polygon.getId(): " + MapPolygon.getId());
                        polygon = MapPolygon;
                    }
                }
            }
        }
    	LOGGER.debug("getPolygonByLocation: return polygon retval: " + (polygon != null ? polygon.getId() : "null"));
        return polygon;
    }

    /**
     * Updates polygon fill colors and polyline colors
     * @param dim true for dimmed color, false for normal color
     */
    public void updateDimming(boolean dim) {
        // dim true fades fills into dimColor and recolors outlines with the dim border and their
        // styles; false fades to outZoneColor and gives every outline the out-of-zone border.
        if (overlayActive) {
            return;
        }

        if (mainPolygon != null) {
            fadeFillColor(mainPolygon, dim);
        }

        if (outOfZonePolygons != null) {
            for (Polygon poly : outOfZonePolygons) {
                fadeFillColor(poly, dim);
            }
        }

        if (!ListUtils.isEmpty(zonePolylines)) {
            if (dim) {
                recolorPolylines(R.color.dim_map_border_color, true);
            } else {
                recolorPolylines(R.color.colorOutOfZoneBorder, false);
            }
        }
    }

    /**
     * Public API to get a list of all polygons that contain the given location.
     * Useful to find overlapping zones.
     *
     * @param location The LatLng point to check.
     * @return A list of all matching LocationPolygons, or null if there are no polygons or no location.
     */
    @Nullable
    public List<LocationPolygon> getPolygonsContaining(LatLng location) {
        // Returns null when no polygons or no location exist, an empty list when none contain the
        // location, and always updates the debug helper.
        Collection<LocationPolygon> polygons = polygonsById == null ? null : polygonsById.values();

        if (hasNoPolygons() || location == null || polygons == null) {
            return null;
        }

        List<LocationPolygon> containingPolygons = Observable.fromIterable(polygons)
                .filter(polygon -> PolyUtil.containsLocation(location, polygon.getGoogleTypLatLngList(), false))
                .toList()
                .blockingGet();

        PolygonsInfoDebugUtil.setContainingPolygons(containingPolygons);
        PolygonsInfoDebugUtil.setUseMultipleOriginPolygons(multipleOriginPolygons);

        return containingPolygons;
    }

    /**
     * Redraws only when out-of-zone polygons are drawn or the service area differs from the merged
     * list; lastLocation is cleared in every case.
     */
    public void reset() {
        boolean zoneStateChanged = !ListUtils.isEmpty(outOfZonePolygons) ||!ListUtils.safeEquals(servicePolygons, lastServicePolygons);
        if (zoneStateChanged) {
            // Clearing exclusions and setting outOfZonePolygons to null lets drawOutOfZonePolygons
            // draw again for the next exclusion set.
            excludedPolygons = null;

            if (outOfZonePolygons != null) {
                for (Polygon polygon : outOfZonePolygons) {
                    polygon.remove();
                }
                outOfZonePolygons = null;
            }

            if (polylines != null) {
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines = null;
            }

            if(lastServicePolygons != null) {
                // Restores the merged list from the last response, which replaces servicePolygons
                // and schedules a redraw.
                setServicePolygons(lastServicePolygons);
            }
        }
        lastLocation = null;
    }

    /**
     * Takes effect on the next area computation, which also clears it.
     */
    public void setCameraUnreliable(boolean cameraUnreliable) {
        this.cameraUnreliable = cameraUnreliable;
    }

    @Nullable
    public List<LocationPolygon> getAllPolygons() {
        if (hasNoPolygons()) {
            return null;
        }

        return new ArrayList<>(polygonsById.values());
    }

    /**
     * Runs normalizePolygon and rethrows any throwable unchanged, without wrapping it.
     */
    public LocationPolygon normalizePolygonSafely(LocationPolygon polygon) {
        try {
            return normalizePolygon(polygon);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The cast to T is erased at runtime, so a checked exception passes through without being
     * declared; the RuntimeException return type only lets callers write throw, and the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        //noinspection unchecked
        throw (T) t;
    }
}
