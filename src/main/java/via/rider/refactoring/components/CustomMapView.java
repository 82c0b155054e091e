/*
 * Embeds a Google MapView in a gesture layout and keeps its overlays in step with view state:
 * markers keyed by MarkerType, route polylines with a heading marker at the route end, and an area
 * polygon with outline polylines and secondary polygons. Lifecycle calls are forwarded to the
 * MapView, and loadMap (or setGoogleMap) must supply the GoogleMap before methods such as
 * addMarker, setRoutePolylines or onChanged, which call it directly. Camera requests arrive as
 * CameraAnimationParams through onChanged, become a CameraUpdate, and on finish or cancel dispatch
 * an optional pending event to AppStateMachine; camera idle, cancel and start callbacks dispatch
 * map-move events, with a one-shot suppression flag. Routes and polygon holes are computed on the
 * computation scheduler and applied on the main thread, tracked by disposables that destroyMapView
 * releases.
 */
package via.rider.refactoring.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingMethod;
import androidx.databinding.BindingMethods;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.InverseBindingMethod;
import androidx.databinding.InverseBindingMethods;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import hannover.rider.R;

import io.reactivex.functions.Consumer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

import via.rider.components.MapGestureLayout;
import via.rider.callbacks.CameraMoveListener;
import via.rider.frontend.entity.location.LocationArea;
import via.rider.frontend.entity.location.PolylineStyle;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.mapstate.MarkersViewState;
import via.rider.mapstate.PolygonUiModel;
import via.rider.map.VisibleRouteFilter;
import via.rider.model.MarkerType;
import via.rider.model.ShownPolygonArea;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.map.BaseMapMoveEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapMoveStartedEvent;
import via.rider.statemachine.payload.CameraAnimationParams;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.util.PermissionHelper;
import via.rider.viewmodel.ProposalMapViewModel;
import via.smvvm.dimensions.DimensionValue;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;

/**
 * Lets data binding set the bookingMarkersViewModel attribute through setBookingMarkersViewModel.
 */
@BindingMethods({
    @BindingMethod(
            attribute = "bookingMarkersViewModel",
            type = CustomMapView.class,
            method = "setBookingMarkersViewModel"),
})
@InverseBindingMethods({
    // Pairs the attribute with getBookingMarkersViewModel so two-way binding can read the current
    // LiveData back.
    @InverseBindingMethod(
            attribute = "bookingMarkersViewModel",
            type = CustomMapView.class,
            method = "getBookingMarkersViewModel"),
})
public class CustomMapView extends MapGestureLayout implements Observer<CameraAnimationParams>,
    CameraMoveListener, DimensionsProvider {
    // One logger shared by all instances, used for padding, visibility and route-failure messages.
    private static final ViaLogger logger = ViaLogger.getLogger(CustomMapView.class);

    // Source of the trip state and of the route builders; read through getValue() wherever it is
    // used, so it must hold a value before markers or routes are refreshed.
    private MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel;
    // Decides which marker types are visible and supplies their options, icons and positions;
    // replacing it triggers refreshRoutes once the map exists.
    private MarkersViewState markersViewState;
    // Primary area polygon built by drawOverlays; its holes are later replaced by applyHoles.
    private Polygon polygon;
    // Outline polylines of the route areas; recreated as a new list on every clearOverlays.
    private List<Polyline> polylines;
    // Extra polygons drawn with a stroke; recreated as a new list on every clearOverlays.
    private List<Polygon> secondaryPolygons;
    // Last polygon model applied; compared in setPolygonUIModel to decide between recoloring in
    // place and a full redraw.
    private PolygonUiModel polygonUiModel;
    // The single route computation in flight; replacing it disposes the previous one so only the
    // latest result is applied.
    private Disposable pendingDisposable;
    // Holds the hole-filtering jobs started from loadPolygonBounds; disposed in destroyMapView.
    private CompositeDisposable disposables;
    // Child view created in initMapView; every lifecycle handler forwards to it.
    private MapView mapView;
    // State family remembered after the last refreshRoutes, as returned by getCurrentStateParent.
    private Class<? extends BaseRiderTripState> parentStateClass;
    // Set when the map finishes loading or through setGoogleMap; null until then.
    private GoogleMap googleMap;
    // Stored by setListeners for the two-way binding of the view model attribute.
    private InverseBindingListener inverseBindingListener;
    // Arrow drawn at the end of a pickup route, rotated along its last segment; at most one exists
    // at a time.
    private Marker headingMarker;
    // Polylines currently on the map for the route, removed and emptied by clearRoute.
    private List<Polyline> routePolylines = new ArrayList<>();
    // Options of the drawn route; isSameRoute compares new options against these to skip
    // redrawing.
    private List<PolylineOptions> routeOptions = new ArrayList<>();
    // Markers currently on the map, at most one per MarkerType; syncMarkers keeps this map and the
    // map overlays in step.
    private Map<MarkerType, Marker> markers = new HashMap<>();
    // Origin position the current route was built for; null after clearRoute so the next refresh
    // always fetches again.
    private LatLng originLatLng = null;
    // End position the current route was built for: the destination marker for a destination
    // route, the pickup marker for a pickup route.
    private LatLng destinationLatLng = null;
    // Route areas drawn with a polyline, kept so updatePolylineColors can restyle them without a
    // redraw.
    private List<LocationArea> styledRouteSegments = new ArrayList<>();
    // Map padding in pixels, passed to GoogleMap.setPadding as a set of four; only top and bottom
    // change in applyPadding.
    private int mapPaddingLeft;
    private int mapPaddingTop;
    private int mapPaddingRight;
    private int mapPaddingBottom;

    // When set, the next camera idle or move-canceled event is not dispatched.
    private boolean cameraMoveSuppressed = false;

    // Inflation constructor; delegates with a zero default style attribute.
    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Delegates with a zero default style resource.
    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    // Every constructor ends here, so initMapView runs exactly once per view, after the layout
    // base class is set up.
    public CustomMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Creates the MapView child and the disposable container before any other method can use
        // them.
        initMapView(context, attrs, defStyleAttr);
    }

    // Called when the camera stops; reports the final camera position unless a suppression was
    // requested, then refreshes polygon holes for the new viewport.
    @Override
    public void onCameraIdle() {
        // A suppressed idle still clears the flag below, so suppression covers only one idle or
        // canceled event.
        if (!cameraMoveSuppressed) {
            dispatchMapMoveEvent(MapMoveFinishedEvent.class, googleMap);
        }
        // Reset flag after dispatching events
        cameraMoveSuppressed = false;

        // Holes are filtered against what is visible, so they are recomputed only while the
        // polygon is shown.
        if (polygonUiModel != null && polygonUiModel.isVisible()) {
            loadPolygonBounds();
        }
    }

    // True only when the marker exists and the current state is an instance of the state class
    // remembered at the last refreshRoutes; with BaseRiderTripState remembered, any state of that
    // type matches.
    public boolean isMarkerBoundToState(MarkerType markerType) {
        if (markers.containsKey(markerType) && parentStateClass != null &&
            parentStateClass.isAssignableFrom(bookingMarkersViewModel.getValue().getCurrentState().getClass())) {
                return true;
        }

        return false;
    }

    // Applies the current markers view state: syncs markers first, then chooses the route to show.
    // When both line actions are NONE the drawn route is left as it is; a pickup SHOW wins over a
    // destination SHOW, and any other combination, such as a HIDE, clears the route. The state
    // family is stored last, so isMarkerBoundToState during this sync still sees the previous one.
    public void refreshRoutes() {
        syncMarkers();
        GeodesicLineAction originPickupLineAction = bookingMarkersViewModel.getValue().getOriginPickupGeodesicLineAction();
        GeodesicLineAction geodesicLineAction = bookingMarkersViewModel.getValue().getGeodesicLineAction();
        if (!GeodesicLineAction.NONE.equals(originPickupLineAction) || !GeodesicLineAction.NONE.equals(geodesicLineAction)) {
            if (GeodesicLineAction.SHOW.equals(originPickupLineAction)) {
                refreshPickupRoute();
            } else if (GeodesicLineAction.SHOW.equals(geodesicLineAction)) {
                refreshDestinationRoute();
            } else {
                clearRoute();
            }
        }
        parentStateClass = getCurrentStateParent();
    }

    // Visits every MarkerType once and adds, removes or updates its map marker; NONE falls through
    // the switch and leaves the marker untouched.
    private void syncMarkers() {
        for (MarkerType markerType : MarkerType.values()) {
            switch (getMarkerAction(markerType)) {
                case ADD:
                    addMarker(markerType);
                    break;
                case REMOVE:
                    removeMarker(markerType);
                    break;
                case UPDATE:
                    updateMarker(markerType);
                    break;
            }
        }
    }

    // Picks the action from two facts: whether the view state wants the marker and whether one is
    // in the markers map. Because isMarkerBoundToState also requires the key, UPDATE is chosen
    // exactly when the marker is wanted and present. Example: wanted and absent gives ADD,
    // unwanted and present gives REMOVE, unwanted and absent gives NONE.
    @NonNull
    private MarkerAction getMarkerAction(MarkerType markerType) {
        boolean isRequested = getMarkersViewState().isVisible(markerType);
        final boolean isExists = hasMarker(markerType) || isMarkerBoundToState(markerType);

        if (isRequested && isExists) {
            return MarkerAction.UPDATE;
        } else if (!isRequested && markers.containsKey(markerType)) {
            return MarkerAction.REMOVE;
        } else if (isRequested && !markers.containsKey(markerType)) {
            return MarkerAction.ADD;
        } else {
            return MarkerAction.NONE;
        }
    }

    private boolean hasMarker(MarkerType markerType) {
        return markers.containsKey(markerType);
    }

    // Takes the options from the view state and attaches the state's icon; null options are
    // returned as they are.
    @NonNull
    private MarkerOptions createMarkerOptions(MarkerType markerType) {
        MarkerOptions options = getMarkersViewState().getMarkerOptions(markerType);
        if (options != null) {
            options.icon(getMarkersViewState().getMarkerIcon(markerType));
        }
        return options;
    }

    // Copies the new options onto the existing marker, calling each setter only when the value
    // differs so the map is not asked to redraw unchanged properties; the icon is always set.
    // Throws when no marker of this type is stored.
    private void updateMarker(MarkerType markerType) throws IllegalStateException {
        MarkerOptions options = createMarkerOptions(markerType);
        final Marker marker = this.markers.get(markerType);
        if (marker == null) {
            throw new IllegalStateException(String.format("updateMarker was called for %1$s, but none existed", markerType.name()));
        }

        if (marker.getAlpha() != options.getAlpha()) {
            marker.setAlpha(options.getAlpha());
        }
        if (marker.getPosition() != options.getPosition()) {
            marker.setPosition(options.getPosition());
        }
        if (marker.getRotation() != options.getRotation()) {
            marker.setRotation(options.getRotation());
        }
        if (!android.text.TextUtils.equals(marker.getSnippet(), options.getSnippet())) {
            marker.setSnippet(options.getSnippet());
        }
        if (!android.text.TextUtils.equals(marker.getTitle(), options.getTitle())) {
            marker.setTitle(options.getTitle());
        }
        if (marker.getZIndex() != options.getZIndex()) {
            marker.setZIndex(options.getZIndex());
        }
        marker.setIcon(options.getIcon());
    }

    // Adds a marker to the map and records it; throws if one of this type is already stored, so
    // each type maps to at most one map marker.
    private void addMarker(MarkerType markerType) throws IllegalStateException {
        if (this.markers.containsKey(markerType)) {
            throw new IllegalStateException(String.format("addMarker was called for %1$s, but such marker already exists", markerType.name()));
        }

        MarkerOptions options = createMarkerOptions(markerType);
        Marker marker = googleMap.addMarker(options);
        this.markers.put(markerType, marker);
    }

    // Removes the marker from both the map and the markers map, keeping the two in step; throws
    // when none is stored.
    private void removeMarker(MarkerType markerType) throws IllegalStateException {
        Marker marker = this.markers.get(markerType);
        if (marker == null) {
            throw new IllegalStateException(String.format("removeMarker was called for %1$s, but such marker does not exists", markerType.name()));
        }

        marker.remove();
        this.markers.remove(markerType);
    }

    // Applies a camera request: no-op for null; otherwise builds the update, animates or moves,
    // and afterwards dispatches the pending event if one is set.
    @Override
    public void onChanged(@Nullable CameraAnimationParams cameraAnimationParams) {
        if (cameraAnimationParams != null) {

            // Runs for both finish and cancel, so the pending event is dispatched even when
            // another camera move interrupts the animation.
            Runnable onActionComplete = () -> {
                if (cameraAnimationParams.getPendingEventClazz() != null) {
                    Event.Builder eventBuilder = new Event.Builder(cameraAnimationParams.getPendingEventClazz());
                    if (cameraAnimationParams.getEventPaylod() != null) {
                        eventBuilder.setPayload(cameraAnimationParams.getEventPaylod());
                    }

                    // The payload is attached only when present, so the event may be dispatched
                    // without one.
                    AppStateMachine.getInstance().dispatch(eventBuilder);
                }
            };

            GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    onActionComplete.run();
                }

                @Override
                public void onFinish() {
                    onActionComplete.run();
                }
            };

            // A positive duration uses the timed animation; a null or zero duration falls back to
            // the map's default animation length.
            if (cameraAnimationParams.isAnimate()) {
                if (cameraAnimationParams.getAnimationDuration() != null && cameraAnimationParams.getAnimationDuration() > 0) {
                    googleMap.animateCamera(buildCameraUpdate(cameraAnimationParams), cameraAnimationParams.getAnimationDuration(), cancelableCallback);
                } else {
                    googleMap.animateCamera(buildCameraUpdate(cameraAnimationParams), cancelableCallback);
                }
            } else {
                // moveCamera is immediate, so completion is signalled right away by calling
                // onFinish directly.
                googleMap.moveCamera(buildCameraUpdate(cameraAnimationParams));
                cancelableCallback.onFinish();
            }
        }
    }

    // Maps the current state to IdleState or ProposalState when it is one of them, otherwise to
    // BaseRiderTripState as the catch-all.
    private Class<? extends BaseRiderTripState> getCurrentStateParent() {
        if (bookingMarkersViewModel.getValue().getCurrentState() instanceof IdleState) {
            return IdleState.class;
        } else if (bookingMarkersViewModel.getValue().getCurrentState() instanceof ProposalState) {
            return ProposalState.class;
        }
        return BaseRiderTripState.class;
    }

    // Returns the bottom margin of the view tagged "GoogleWatermark"; any failure, such as the
    // view not being found, yields 0.
    private int getGoogleWatermarkBottomPadding() {
        try {
            View googleMapWatermark = findViewWithTag("GoogleWatermark");
            return ((ViewGroup.MarginLayoutParams)googleMapWatermark.getLayoutParams()).bottomMargin;
        } catch(Throwable watermarkNotFound) {
            return 0;
        }
    }

    // Forwards the saved state to the MapView; the host must call this before the other lifecycle
    // handlers.
    public void onCreateMap(Bundle bundle) {
        this.mapView.onCreate(bundle);
    }

    // Destroys the map view and disposes the hole-filtering jobs and the pending route job; later
    // additions to the disposed container are disposed immediately by RxJava.
    public void destroyMapView() {
        this.mapView.onDestroy();

        disposables.dispose();
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
        }
    }

    // Applies top and bottom padding from the given dimensions and returns whether any value
    // changed. Other types are ignored, and nothing is stored while the map is missing, so a later
    // call can still apply the value. Example: bottom 0 and BOTTOM 120 calls setPadding(left, top,
    // right, 120) and returns true; repeating it with 120 returns false.
    public boolean applyPadding(@Nullable DimensionValue... dimensions) {
        boolean isChanged = false;

        if (dimensions != null && dimensions.length > 0) {
            for (DimensionValue dimension : dimensions) {
                switch (dimension.getType()) {
                    case BOTTOM:
                        if (this.mapPaddingBottom != dimension.getValue() && googleMap != null) {
                            mapPaddingBottom = dimension.getValue();
                            // The padding is reapplied as a full set so the unchanged sides keep
                            // their stored values.
                            googleMap.setPadding(mapPaddingLeft, mapPaddingTop, mapPaddingRight, mapPaddingBottom);
                            isChanged = true;
                            logger.debug("setPadding mMapPaddingBottom: " + mapPaddingBottom);
                        }
                        break;
                    case TOP:
                        if (this.mapPaddingTop != dimension.getValue() && googleMap != null) {
                            mapPaddingTop = dimension.getValue();
                            googleMap.setPadding(mapPaddingLeft, mapPaddingTop, mapPaddingRight, mapPaddingBottom);
                            isChanged = true;
                            logger.debug("setPadding mMapPaddingTop: " + mapPaddingTop);
                        }
                        break;
                }
            }
        }

        return isChanged;
    }

    // Forwards low-memory notices to the MapView.
    public void handleLowMemory() {
        this.mapView.onLowMemory();
    }

    // Forwards the pause event to the MapView.
    public void handlePause() {
        this.mapView.onPause();
    }

    // Forwards the resume event to the MapView.
    public void handleResume() {
        this.mapView.onResume();
    }

    // Lets the MapView write its state into the host's bundle.
    public void saveMapState(Bundle bundle) {
        this.mapView.onSaveInstanceState(bundle);
    }

    // Forwards the start event to the MapView.
    public void handleStart() {
        this.mapView.onStart();
    }

    // Replaces the drawn route unless the new options have the same points as the stored ones.
    // Clearing first also removes the heading marker and resets the cached endpoints, which the
    // apply methods then set again.
    public void setRoutePolylines(List<PolylineOptions> polylineOptions) {
        if (!isSameRoute(polylineOptions)) {
            clearRoute();
            this.routeOptions = polylineOptions;
            // An empty or null list leaves the map with no route after the clear above.
            if (!ListUtils.isEmpty(polylineOptions)) {
                for (PolylineOptions polyline : polylineOptions) {
                    routePolylines.add(googleMap.addPolyline(polyline));
                }
            }
        }
    }

    // Forwards the stop event to the MapView.
    public void handleStop() {
        this.mapView.onStop();
    }

    public MutableLiveData<ProposalMapViewModel> getBookingMarkersViewModel() {
        return this.bookingMarkersViewModel;
    }

    public MarkersViewState getMarkersViewState() {
        return markersViewState;
    }

    // Fetches a route from origin to destination only when either marker position differs from the
    // one the drawn route was built for. Example: origin unchanged but destination moved triggers
    // a fetch; both unchanged does nothing.
    public void refreshDestinationRoute() {
        if (!via.rider.infra.utils.ObjectUtils.safeEquals(originLatLng, getMarkersViewState().getLatLng(MarkerType.ORIGIN_MARKER)) ||
            !via.rider.infra.utils.ObjectUtils.safeEquals(destinationLatLng, getMarkersViewState().getLatLng(MarkerType.DESTINATION_MARKER))) {
            fetchRoute(this::getDestinationRoute, this::applyDestinationRoute);
        }
    }

    // Same as the destination refresh, but the end point compared and cached is the pickup marker.
    public void refreshPickupRoute() {
        if (!via.rider.infra.utils.ObjectUtils.safeEquals(originLatLng, getMarkersViewState().getLatLng(MarkerType.ORIGIN_MARKER)) ||
            !via.rider.infra.utils.ObjectUtils.safeEquals(destinationLatLng, getMarkersViewState().getLatLng(MarkerType.PICKUP_MARKER))) {
            fetchRoute(this::getPickupRoute, this::applyPickupRoute);
        }
    }

    /**
     * Suppresses the next camera idle or move-canceled event.
     */
    public void suppressCameraMoveEvents() {
        // Makes the next onCameraIdle or onCameraMoveCanceled skip its dispatch; each of them
        // resets the flag.
        this.cameraMoveSuppressed = true;
    }

    // Reports a canceled camera move unless suppressed, then clears the one-shot flag.
    @Override
    public void onCameraMoveCanceled() {
        if (!cameraMoveSuppressed) {
            dispatchMapMoveEvent(MapMoveCanceledEvent.class, googleMap);
        }
        // Reset flag after dispatching events
        cameraMoveSuppressed = false;
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Move-started events are never suppressed; only the rider's gesture starts a move of the pin.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            // Carries the camera position at the start of the move as the payload.
            dispatchMapMoveEvent(MapMoveStartedEvent.class, googleMap);
        }
    }

    // Removes the drawn route and its heading marker and forgets its endpoints, so the next
    // refresh fetches again.
    public void clearRoute() {
        // Disposes any route computation in flight so its result cannot redraw the route after the
        // clear.
        disposePending();
        originLatLng = null;
        destinationLatLng = null;
        routeOptions.clear();
        if (routePolylines != null && !routePolylines.isEmpty()) {
            for (Polyline poly : routePolylines) {
                poly.remove();
            }
            routePolylines.clear();
        }
        if (headingMarker != null) {
            headingMarker.remove();
            headingMarker = null;
        }
    }

    // Stores the LiveData only; markers and routes read its value on the next refresh.
    public void setBookingMarkersViewModel(MutableLiveData<ProposalMapViewModel> bookingMarkersViewModel) {
        logger.debug("CustomMapView: setBookingMarkersViewModel");
        this.bookingMarkersViewModel = bookingMarkersViewModel;
    }

    // Lets the host supply the map directly; loadMap sets the same field and also registers the
    // cancel listener.
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    // Stores the binding listener of the two-way view model attribute.
    public void setListeners(InverseBindingListener inverseBindingListener) {
        this.inverseBindingListener = inverseBindingListener;
    }

    // Refreshes markers and routes right away when the map exists; before that, the state is only
    // stored.
    public void setMarkersViewState(@NonNull MarkersViewState markersViewState) {
        logger.debug("CustomMapView: setMarkersViewState");
        this.markersViewState = markersViewState;
        if (googleMap != null) {
            refreshRoutes();
        }
    }

    // Toggles the blue location dot only when the map exists and location permission is granted;
    // otherwise the call is ignored.
    @SuppressLint("MissingPermission")
    public void setMyLocationDotVisibility(boolean visible) {
        logger.debug("Change my location dot visibility = " + visible);
        if (googleMap != null && PermissionHelper.hasPermissions(getContext(), PermissionHelper.LOCATION_PERMISSION)) {
            googleMap.setMyLocationEnabled(visible);
        }
    }

    // Applies a new polygon model; an equal model is ignored. When only the z-index or geodesic
    // flag changed and overlays exist, colors are updated in place; any other change redraws
    // everything.
    public void setPolygonUIModel(PolygonUiModel polygonShownState) {
        if (!Objects.equals(polygonShownState, polygonUiModel)) {
            // Must run before the assignment below, because it compares the new model with the
            // previous one.
            boolean actionTaken = canUpdateInPlace(polygonShownState);

            polygonUiModel = polygonShownState;

            if (actionTaken) {
                updatePolygonColors();
                updatePolylineColors();
            } else {
                drawOverlays();
            }
        }
    }

    // Requests the map asynchronously; onMapLoaded stores it and registers the cancel listener
    // before the caller's callback runs, so the callback can use every method here.
    public void loadMap(@NonNull OnMapReadyCallback onMapReadyCallback) {
        OnMapReadyCallback mapReadyCallback = googleMap -> onMapLoaded(onMapReadyCallback, googleMap);
        this.mapView.getMapAsync(mapReadyCallback);
    }

    // This listener dispatches a canceled event directly through dispatchCameraMoveCanceled,
    // without consulting cameraMoveSuppressed.
    private void addCameraMoveCanceledListener(@NonNull GoogleMap googleMap) {
        googleMap.setOnCameraMoveCanceledListener(() -> dispatchCameraMoveCanceled(googleMap));
    }

    // Compares routes by the points of each polyline in order; color, width and pattern are not
    // compared. An empty or null list on either side, or a size mismatch, counts as different.
    private boolean isSameRoute(List<PolylineOptions> polylineOptions) {
        if (ListUtils.isEmpty(routeOptions) || ListUtils.isEmpty(polylineOptions) || routeOptions.size() != polylineOptions.size()) {
            return false;
        }
        for (int i = 0; i < routeOptions.size(); i++) {
            if (!routeOptions.get(i).getPoints().equals(polylineOptions.get(i).getPoints())) {
                return false;
            }
        }
        return true;
    }

    // Builds the origin-to-destination polylines; runs on the computation scheduler through
    // fetchRoute.
    private List getDestinationRoute() throws Exception {
        return getBookingMarkersViewModel().getValue().buildRoutePolylines();
    }

    // Runs on the main thread with the computed route, draws it and records which marker positions
    // it belongs to.
    private void applyDestinationRoute(List polyOps) throws Exception {
        setRoutePolylines((List<PolylineOptions>) polyOps);
        originLatLng = getMarkersViewState().getLatLng(MarkerType.ORIGIN_MARKER);
        destinationLatLng = getMarkersViewState().getLatLng(MarkerType.DESTINATION_MARKER);
    }

    // Builds the polylines toward the pickup point; runs on the computation scheduler through
    // fetchRoute.
    private List getPickupRoute() throws Exception {
        return getBookingMarkersViewModel().getValue().buildPickupPolylines();
    }

    // Draws the pickup route, caches its endpoints and places an arrow at the end of its last
    // polyline.
    private void applyPickupRoute(List polyOps) throws Exception {
        setRoutePolylines((List<PolylineOptions>) polyOps);
        originLatLng = getMarkersViewState().getLatLng(MarkerType.ORIGIN_MARKER);
        destinationLatLng = getMarkersViewState().getLatLng(MarkerType.PICKUP_MARKER);
        if (!ListUtils.isEmpty(polyOps)) {
            int numOfSegments = polyOps.size();
            // The arrow follows the final segment of the last polyline, so at least two points are
            // needed to get a direction.
            PolylineOptions lastPolyLineOptions = (PolylineOptions) polyOps.get(numOfSegments - 1);
            List<LatLng> polyLinePoints = lastPolyLineOptions.getPoints();
            if (polyLinePoints != null && polyLinePoints.size() > 1) {
                int numOfPoints = polyLinePoints.size();
                BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(getContext(), R.drawable.geodesic_line_end);
                icon.setTint(ContextCompat.getColor(getContext(), R.color.proposal_main_text_color));
                // Heading in degrees from north of the segment between the last two points;
                // rotating the marker by it points the arrow along the route's end.
                double heading = SphericalUtil.computeHeading(polyLinePoints.get(numOfPoints - 2), polyLinePoints.get(numOfPoints - 1));
                // Only one heading marker is kept, so the previous one is removed before the new
                // one is added.
                if (headingMarker != null) {
                    headingMarker.remove();
                }
                // The centred anchor makes the rotation pivot on the route's last point.
                headingMarker = googleMap.addMarker(new MarkerOptions().position(polyLinePoints.get(numOfPoints - 1))
                        .rotation((float)heading)
                        .draggable(false)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromBitmap(icon.getBitmap())));
            }
        }
    }

    // Disposes the pending route job if it is still active.
    private void disposePending() {
        if (pendingDisposable != null) {
            if (!pendingDisposable.isDisposed()) {
                pendingDisposable.dispose();
                pendingDisposable = null;
            }
        }
    }

    // Runs the route builder on the computation scheduler and the handler on the main thread,
    // where map objects may be touched; errors are logged and leave the map unchanged. Registering
    // it disposes the earlier job, so with two quick refreshes only the second result is drawn.
    private void fetchRoute(Callable<List<PolylineOptions>> routePolylinesOptions, Consumer<List<PolylineOptions>> handler) {
        setPendingDisposable(Single.fromCallable(routePolylinesOptions)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler, throwable -> logger.error("Failed to build route: " + throwable.getMessage())));
    }

    // Cancels the earlier route job before storing the new one.
    private void setPendingDisposable(Disposable disposable) {
        disposePending();
        pendingDisposable = disposable;
    }

    // Fades a polygon's fill between two ARGB colors over 400 ms, blending all four channels on
    // every animation frame.
    private void animateFillColor(int startColor, int endColor, Polygon polygon) {
        final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        final ValueAnimator animator = ValueAnimator.ofObject(argbEvaluator, startColor, endColor);
        animator.setDuration(400); //milliseconds
        animator.addUpdateListener(animation -> polygon.setFillColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * Apply the style color on the PolylineOptions.
     * If the style has no color, the options keep their color.
     */
    private void applyStyleColor(PolylineOptions polylineOptions, PolylineStyle style, boolean visible) {
        // A missing or empty color, or visible set to false, leaves the options' color unchanged.
        String styleColor = style.getColor();
        if (!TextUtils.isEmpty(styleColor) && visible) {
            try {
                // Color.parseColor throws for an unknown format; the failure is logged and the
                // earlier color kept.
                polylineOptions.color(Color.parseColor(styleColor));
            } catch (Exception e) {
                logger.error("Failed to parse polyline color: " + styleColor);
            }
        }
    }

    /**
     * Apply the style color on the exists Polylines.
     * If the style has no color, the default color is used.
     */
    private void applyPolylineColor(Polyline existsPolyline, PolylineStyle style, @ColorRes int defaultColorRes) {
        // With a color string the polyline takes it, unless it fails to parse, in which case the
        // current color stays; without one, the given resource color is applied.
        String styleColor = style.getColor();
        if (!TextUtils.isEmpty(styleColor)) {
            try {
                existsPolyline.setColor(Color.parseColor(styleColor));
            } catch (Exception e) {
                logger.error("Failed to parse polyline color: " + styleColor);
            }
        } else {
            // Apply default style color
            existsPolyline.setColor(ContextCompat.getColor(getContext(), defaultColorRes));
        }
    }

    // Only the DOT pattern name is recognised; any other value leaves the options' pattern
    // unchanged.
    private void applyPolylinePattern(PolylineOptions polylineOptions, PolylineStyle style) {
        String pattern = style.getPattern();
        List<PatternItem> patternItems = null;
        if (PolylineStyle.PolylinePattern.DOT.name().equals(pattern)) {
            patternItems = Collections.singletonList(new Dot());
        }
        if (!ListUtils.isEmpty(patternItems)) {
           polylineOptions.pattern(patternItems);
        }
    }

    // Sets the width from the style's Google Maps thickness; when resolveOrNull yields null the
    // width set earlier stays.
    private void applyPolylineWidth(PolylineOptions polylineOptions, PolylineStyle style) {
        Integer polylineWidth = ObjectUtils.resolveOrNull(() -> style.getThickness().getGoogleMaps());
        if (polylineWidth != null) {
            polylineOptions.width(polylineWidth);
        }
    }

    // Chooses the update from the number of locations: none with both scroll offsets scrolls by
    // pixels, none without them keeps the current position, exactly one centres on it, and two or
    // more fit their bounds.
    private CameraUpdate buildCameraUpdate(@NonNull CameraAnimationParams cameraAnimationParams) {
        if (ListUtils.isEmpty(cameraAnimationParams.getLocations())) {
            if (cameraAnimationParams.getScrollByX() != null && cameraAnimationParams.getScrollByY() != null) {
                return scrollCameraUpdate(cameraAnimationParams);
            } else {
                // A move to the current position changes nothing, but still lets the callbacks in
                // onChanged run.
                CameraPosition currentPosition = googleMap.getCameraPosition();
                return CameraUpdateFactory.newCameraPosition(currentPosition);
            }
        } else if (ListUtils.safeSize(cameraAnimationParams.getLocations()) == 1) {
            return positionCameraUpdate(cameraAnimationParams);
        } else {
            return boundsCameraUpdate(cameraAnimationParams);
        }
    }

    // Scrolls by the given pixel offsets on both axes.
    private CameraUpdate scrollCameraUpdate(@NonNull CameraAnimationParams cameraAnimationParams) {
        return CameraUpdateFactory.scrollBy(cameraAnimationParams.getScrollByX(), cameraAnimationParams.getScrollByY());
    }

    // Builds a position from the first location; values left null in the params keep the builder's
    // defaults rather than the current camera's.
    private CameraUpdate positionCameraUpdate(@NonNull CameraAnimationParams cameraAnimationParams) {

        CameraPosition.Builder cameraPositionBuilder = CameraPosition.builder();

        if (cameraAnimationParams.getLocations().get(0) != null) {
            cameraPositionBuilder.target(cameraAnimationParams.getLocations().get(0));
        }

        if (cameraAnimationParams.getBearing() != null) {
            cameraPositionBuilder.bearing(cameraAnimationParams.getBearing());
        }

        if (cameraAnimationParams.getTilt() != null) {
            cameraPositionBuilder.tilt(cameraAnimationParams.getTilt());
        }

        if (cameraAnimationParams.getZoom() != null) {
            cameraPositionBuilder.zoom(cameraAnimationParams.getZoom());
        }

        return CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build());
    }

    // Fits every location into the view. A non-zero bound size uses a square of that many pixels;
    // for example 600 with offset 50 fits the bounds in a 600 by 600 box with 50 pixels of
    // padding. Zero uses the map view's own size, which the library requires to be laid out
    // already.
    private CameraUpdate boundsCameraUpdate(@NonNull CameraAnimationParams cameraAnimationParams) {

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        for (LatLng location : cameraAnimationParams.getLocations()) {
            boundsBuilder.include(location);
        }

        LatLngBounds bounds = boundsBuilder.build();

        return cameraAnimationParams.getBoundSize() != 0 ?
                CameraUpdateFactory.newLatLngBounds(bounds, cameraAnimationParams.getBoundSize(),
                        cameraAnimationParams.getBoundSize(), cameraAnimationParams.getOffset()) :
                CameraUpdateFactory.newLatLngBounds(bounds, cameraAnimationParams.getOffset());
    }

    // Creates the MapView with the same attributes, fills this layout with it and turns off the
    // layout's own gesture handling.
    private void    initMapView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        disposables = new CompositeDisposable();

        mapView = new MapView(context, attrs, defStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(layoutParams);
        addView(mapView);

        // disable map gesture layout
        setGesturesEnabled(false);
    }

    // Returns true only when both models exist, their polygon points are equal, the z-index or
    // geodesic flag changed, and a polygon and outline polylines are already drawn; only then can
    // colors be changed without redrawing.
    private boolean canUpdateInPlace(PolygonUiModel polygonUiModel) {
        boolean actionTaken = false;

        if (polygonUiModel != null && this.polygonUiModel != null) {
            final boolean routeAreaZIndexChanged = polygonUiModel.getZIndex() != this.polygonUiModel.getZIndex();
            final boolean geodesicChanged = polygonUiModel.isGeodesic() != this.polygonUiModel.isGeodesic();

            if (ListUtils.safeEquals(polygonUiModel.getPolygonPoints(), this.polygonUiModel.getPolygonPoints()) &&
                (routeAreaZIndexChanged || geodesicChanged) &&
                polygon != null && !ListUtils.isEmpty(polylines)) {
                actionTaken = true;
            }
        }

        return actionTaken;
    }

    // Fades the primary polygon and every secondary polygon to the model's fill color; all of them
    // start from the primary polygon's current fill.
    private void updatePolygonColors() {
        int startColor = polygon.getFillColor();
        int endColor = polygonUiModel.getFillColor(getContext());

        animateFillColor(startColor, endColor, polygon);

        if (secondaryPolygons != null) {
            for (Polygon secondaryPolygon : secondaryPolygons) {
                animateFillColor(startColor, endColor, secondaryPolygon);
            }
        }
    }

    // Gives every outline the model's polyline color, then restyles the route areas that have a
    // known style, using the dim border color when the style has none.
    private void updatePolylineColors() {
        for (Polyline polyline : polylines) {
            polyline.setColor(polygonUiModel.getPolylineColor(getContext()));
        }

        if (polygonUiModel.hasStyledRoutes()) {
            for (LocationArea locationArea : styledRouteSegments) {
                final Polyline polyline = locationArea.getPolyline();
                final String locationAreaStyle = locationArea.getStyle();

                // Only areas that got a polyline in drawOverlays and whose style key is in the
                // model's style map are restyled.
                if (polyline != null && !TextUtils.isEmpty(locationAreaStyle) &&
                    polygonUiModel.getPolylineStyles().containsKey(locationAreaStyle)) {
                    PolylineStyle polylineStyle = polygonUiModel.getPolylineStyles().get(locationAreaStyle);
                    if (polylineStyle != null) {
                        applyPolylineColor(polyline, polylineStyle, R.color.dim_map_border_color);
                    }
                }
            }
        }
    }

    // Dispatches the canceled event for the camera-cancel listener registered in loadMap.
    private void dispatchCameraMoveCanceled(GoogleMap googleMap) {
        dispatchMapMoveEvent(MapMoveCanceledEvent.class, googleMap);
    }

    // The payload is the camera position at the time of dispatch.
    private void dispatchMapMoveEvent(Class<? extends BaseMapMoveEvent> eventClazz, @NonNull GoogleMap googleMap) {
        AppStateMachine.getInstance().dispatch(new Event.Builder(eventClazz).setPayload(googleMap.getCameraPosition()));
    }

    // Computes the visible bounds on the main thread, where the map can be read, then filters hole
    // points against them off the main thread and applies the result back on it.
    private void loadPolygonBounds() {
        if (!ListUtils.isEmpty(polygonUiModel.getPolygonPoints())) {
            LatLngBounds bounds = new VisibleRouteFilter().computeVisibleBounds(googleMap, getDisplay());
            disposables.add(new VisibleRouteFilter().filterRoutes(polygonUiModel.getHolePoints(), bounds, polygonUiModel.getRouteAreas())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyHoles));
        }
    }

    // Holes are set only when they differ from the current ones, avoiding a redraw of the polygon
    // for an unchanged result.
    private void applyHoles(ShownPolygonArea shownPolygonArea) throws Exception {
        if (polygon != null && !ListUtils.safeEquals(polygon.getHoles(), shownPolygonArea.getPolygons())) {
            polygon.setHoles(shownPolygonArea.getPolygons());
        }
    }

    // Redraws every area overlay from the current model; nothing happens until both the map and
    // the model exist.
    private void drawOverlays() {
        if (googleMap == null || polygonUiModel == null) {
            return;
        }
        // Must run first: besides removing old overlays it creates the lists that the outline and
        // secondary polygon loops below add to.
        clearOverlays();

        // All outer rings are appended to one point list, so they form a single polygon outline
        // with no stroke; the hole rings are cut out of it.
        if (!ListUtils.isEmpty(polygonUiModel.getPolygonPoints())) {
            PolygonOptions polygonOptions = new PolygonOptions().fillColor(polygonUiModel.getFillColor(getContext()))
                .geodesic(true)
                .visible(polygonUiModel.isVisible())
                .strokeWidth(0);

            for (List<LatLng> poly : polygonUiModel.getPolygonPoints()) {
                polygonOptions.addAll(poly);
            }

            for (List<LatLng> poly : polygonUiModel.getHolePoints()) {
                polygonOptions.addHole(poly);
            }

            polygon = googleMap.addPolygon(polygonOptions);
        }

        if (!ListUtils.isEmpty(polygonUiModel.getRouteAreas())) {
            // Each route area becomes its own outline polyline in the model's color and stroke
            // width, overridden by its named style when the style map has one.
            for (LocationArea locationArea : polygonUiModel.getRouteAreas()) {
                PolylineOptions polylineOptions = new PolylineOptions()
                    .visible(polygonUiModel.isVisible())
                    .color(polygonUiModel.getPolylineColor(getContext()))
                    .width(polygonUiModel.getStrokeWidth());

                if (!TextUtils.isEmpty(locationArea.getStyle()) && polygonUiModel.getPolylineStyles().containsKey(locationArea.getStyle())) {
                    PolylineStyle polylineStyle = polygonUiModel.getPolylineStyles().get(locationArea.getStyle());
                    if (polylineStyle != null) {
                        applyStyleColor(polylineOptions, polylineStyle, true);
                        applyPolylineWidth(polylineOptions, polylineStyle);
                        applyPolylinePattern(polylineOptions, polylineStyle);
                        // Styled outlines are drawn above unstyled ones, which keep the default
                        // z-index of 0.
                        polylineOptions.zIndex(1);
                    }
                }

                // Appending the first point again closes the ring, since a polyline is not closed
                // automatically.
                polylineOptions.addAll(locationArea.getPolylineBounds());
                // Repeat the first point to close the outline
                polylineOptions.add(locationArea.getPolylineBounds().get(0));

                Polyline p = googleMap.addPolyline(polylineOptions);
                polylines.add(p);
                locationArea.setPolyline(p);
                // Keeps the area with its polyline so later color changes can restyle it in place.
                styledRouteSegments.add(locationArea);
            }
        }

        // Secondary polygons get both fill and stroke from the model, unlike the primary polygon.
        if (!ListUtils.isEmpty(polygonUiModel.getSecondaryPolygonPoints())) {
            for (List<LatLng> poly : polygonUiModel.getSecondaryPolygonPoints()) {
                PolygonOptions polygonOptions = new PolygonOptions().fillColor(polygonUiModel.getFillColor(getContext()))
                    .strokeColor(polygonUiModel.getStrokeColor(getContext()))
                    .strokeWidth(polygonUiModel.getStrokeWidth())
                    .visible(polygonUiModel.isVisible())
                    .addAll(poly);

                secondaryPolygons.add(googleMap.addPolygon(polygonOptions));
            }
        }
    }

    // Removes every area overlay from the map and resets the outline, styled-segment and secondary
    // polygon lists to empty.
    private void clearOverlays() {
        if (polygon != null) {
            polygon.remove();
        }

        if (polylines != null) {
            for (Polyline polyline : polylines) {
                polyline.remove();
            }
        }

        polylines = new ArrayList<>();
        polylines.clear();
        styledRouteSegments.clear();

        if (secondaryPolygons != null) {
            for (Polygon poly : secondaryPolygons) {
                poly.remove();
            }
        }

        secondaryPolygons = new ArrayList<>();
    }

    // Stores the loaded map and registers the cancel listener before handing the map to the
    // caller.
    private void onMapLoaded(OnMapReadyCallback onMapReadyCallback, GoogleMap googleMap) {
        this.googleMap = googleMap;
        addCameraMoveCanceledListener(this.googleMap);
        onMapReadyCallback.onMapReady(this.googleMap);
    }

    // What syncMarkers does for one marker type; chosen by getMarkerAction.
    private enum MarkerAction {
        NONE,
        ADD,
        REMOVE,
        UPDATE
    }

    // Route request from the view model: NONE keeps the drawn route, SHOW draws it, and HIDE
    // clears it through refreshRoutes' fallback branch.
    public enum GeodesicLineAction {
        NONE,
        SHOW,
        HIDE
    }

    // Provides no dimensions of its own; callers receive null.
    @Nullable
    @Override
    public List<DimensionValue> getDimensions() {
        return null;
    }
}
