/*
 * Drives the map on the booking and ride screens by handing each request to one of six
 * sub-controllers built in the constructor: camera framing, markers, service-area polygons, ride
 * requests and proposals, points of interest, and walking directions. Map events (scroll, drag,
 * double tap, zoom, camera idle, gesture changes, map ready) fan out in the same order to the
 * camera, marker and polygon controllers. The scroll handler also updates two "map moved" flags,
 * which stop the automatic reframing in the wait-for-ride and in-ride modes until a centering
 * button is pressed or resetRideMode runs. Two buttons, set through setLocationButton and
 * setInRideButton, show the framing the camera can switch to next and toggle their type on each
 * press. Tracking follows either the rider's location, through the map's my-location listener, or
 * the van, through the marker controller's bounds callback. Starting one stops the other.
 */
package via.rider.controllers.googlemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import hannover.rider.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.FavoritePickupDropoffActivity;
import via.rider.activities.MapActivity;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.BooleanResultCallback;
import via.rider.callbacks.CameraMoveListener;
import via.rider.callbacks.CompletionListener;
import via.rider.callbacks.MapPointFilter;
import via.rider.callbacks.TouchListener;
import via.rider.callbacks2.DrawListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.callbacks2.RoutePolylineListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.SingleClickListener;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.dialog.ActivityDialog;
import via.rider.eventbus.event.MarkerEvent;
import via.rider.eventbus.event.ProposalEvent;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.RouteMarkerManager;
import via.rider.managers.SettingsManager;
import via.rider.model.AddressType;
import via.rider.model.CenteringButtonType;
import via.rider.model.InRideButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.PolygonPoint;
import via.rider.model.RouteSegment;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.RideRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.DialogUtils;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.rider.util.PermissionHelper;

/**
 * Implements TouchListener to see map touches, RouteBoundsCallback to receive the van-tracking
 * bounds changes it installs on the marker controller, and CameraSetupOptions, which it passes to
 * the camera controller it builds.
 */
public class BookingMapController extends BaseMapController implements TouchListener, RouteBoundsCallback, GoogleMapCameraController.CameraSetupOptions {

    private static final ViaLogger logger = ViaLogger.getLogger(BookingMapController.class);

    /**
     * Stays null until setLocationButton runs. showWaitForRideInitialLocation,
     * onCenterButtonClicked, showWaitForRideCurrentLocation and showPickupAndVanInWaitForRide
     * dereference it without a check, so it must be set before those are called.
     */
    private CurrentLocationButton locationButton;
    /**
     * Set by setInRideButton. Its type alternates between CAR_DROPOFF and CURRENT_CAR_LOCATION,
     * and it names the framing the next press will show.
     */
    private InRideLocationButton inRideButton;
    /**
     * Built only when the constructor gets a non-null MapCameraListener. Nearly every camera
     * method dereferences it directly.
     */
    private GoogleMapCameraController routeController;
    private MarkerController markerController;
    public ServicePolygonController servicePolygonController;
    private RideRequestController rideRequestController;
    private PoiController poiController;
    private WalkingDirectionsController walkingDirectionsController;
    private ZoomTrackingRepository zoomTrackingRepository;
    /**
     * The fix at which the my-location listener last reframed the camera. Later fixes within 10 m
     * of it are ignored. Nothing clears it, so a new tracking session compares against the last
     * fix of an earlier one.
     */
    private Location lastLocation;
    /**
     * Read only by trackZoomClick, for its route-shown attributes. setRouteState also gives it the
     * marker controller.
     */
    private PickupMapController routeState;
    private RideRepository rideRepository;

    /**
     * Camera target captured on ACTION_DOWN and compared on ACTION_UP to tell a real pan from a
     * tap.
     */
    private LatLng lastCameraTarget = null;
    private PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * Set on the first scroll while the in-ride button is visible. While it is set, showVanInRide
     * leaves the camera where the rider put it. It is cleared by an in-ride button press, by
     * resetRideMode, or by a scroll while the button is gone.
     */
    private boolean mIsMapMovedInRideMode = false;
    /**
     * The wait-for-ride counterpart: once set, showVanInWaitForRide stops reframing pickup and
     * van. It is cleared by a centering-button press, by resetRideMode, or by a scroll while the
     * location button is gone.
     */
    private boolean mIsMapMovedInWaitForRideMode = false;

    /**
     * Debounce for the in-ride button. A press turns it off and it turns back on 1000 ms later, so
     * presses within that second are dropped.
     */
    private boolean mInRideButtonEnabled = true ;

    /**
     * Outer listener that onBoundsChanged forwards to after stopping location tracking. It may
     * stay null.
     */
    private RouteBoundsCallback routeBoundsCallback;

    /** The address whose pin the rider places now. */
    private AddressType addressType = AddressType.PICKUP;
    /** Map padding last set through setMapPadding; the top starts at the marker padding. */
    private int mapPaddingTop;
    /**
     * Starts at 0 until setMapPadding runs. updateMapIcons reuses it so that growing the top
     * padding does not lose the bottom.
     */
    private int mapPaddingBottom;
    /** Told when the ride's route line is drawn, redrawn, hidden or removed. */
    private final List<RoutePolylineListener> routePolylineListeners = new ArrayList<>();

    /**
     * Applies the top marker padding and also remembers it, so a later updateMapIcons adds the
     * info-window height to the same base. Then it configures gestures and builds the
     * sub-controllers on the same activity and map.
     */
    public BookingMapController(
            Activity activity,
            @NonNull GoogleMap googleMap,
            MapCameraListener mapCameraListener) {
        super(activity, googleMap);
        googleMap.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top), 0, 0);
        mapPaddingTop = getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top);
        googleMap.setIndoorEnabled(false);
        logger.debug("BOOK_FLOW, enableGestures 5");
        configureUiSettings();

        // Without a camera listener routeController stays null, and the camera methods that use it
        // unguarded cannot be called.
        if (mapCameraListener != null) {
            routeController = new GoogleMapCameraController(activity, googleMap, mapCameraListener, (GoogleMapCameraController.CameraSetupOptions) this);
        }
        markerController = new MarkerController(activity, googleMap, this);
        servicePolygonController = new ServicePolygonController(activity, googleMap);
        rideRequestController = new RideRequestController(activity, googleMap);
        poiController = new PoiController(activity, googleMap);
        walkingDirectionsController = new WalkingDirectionsController(activity, googleMap);
        zoomTrackingRepository = new ZoomTrackingRepository(activity);
        rideRepository = new RideRepository(activity);
    }

    /**
     * setAllGesturesEnabled(false) runs after the individual flags and overrides them, so the code
     * must re-enable zoom and scroll after it. With an accessibility screen reader on, those two
     * stay off as well and the map takes no gestures. Rotate and tilt stay off in every case.
     */
    public void configureUiSettings() {

        if (googleMap != null) {
            boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
            UiSettings settings = googleMap.getUiSettings();
            settings.setCompassEnabled(true);
            settings.setZoomControlsEnabled(false);
            settings.setRotateGesturesEnabled(false);
            settings.setMyLocationButtonEnabled(false);
            settings.setTiltGesturesEnabled(false);
            settings.setAllGesturesEnabled(false);
            settings.setZoomGesturesEnabled(!isVoiceOverEnabled);
            settings.setScrollGesturesEnabled(!isVoiceOverEnabled);
            settings.setMapToolbarEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, mGoogleMap == null");

        }
    }

    /**
     * Unlike configureUiSettings, this also turns off zoom and scroll. moveCameraToCity uses it
     * before its animation.
     */
    public void disableGestures() {
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        } else {
            logger.debug("BOOK_FLOW, googleMap == null");
        }
    }

    public void moveToPickup(@NonNull LatLng pickupLatLng) {
        routeController.animateToLocation(pickupLatLng);
    }

    /**
     * A null location is ignored rather than passed to the camera controller.
     */
    public void showRiderLocation(@NonNull Location currentLoc) {
        if (currentLoc != null) {
            routeController.centerOnLocation(currentLoc);
        }
    }

    public void animateRouteBounds(@NonNull LatLng pickup, @NonNull LatLng dropoff, int animationDuration, GoogleMap.CancelableCallback cancelableCallback) {
        routeController.showOriginAndDestination(pickup, dropoff, animationDuration, cancelableCallback);
    }

    /**
     * Refreshes the pickup-and-van framing on each van update, but only while the rider has not
     * panned and the button type is LOCATION. That type is the one showPickupAndVanInWaitForRide
     * sets, so LOCATION means the pickup-and-van framing is the current one. Unlike
     * showPickupAndVanInWaitForRide, this does not restart van tracking.
     */
    public void showVanInWaitForRide() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, showVanInWaitForRideOnMap: mIsMapMovedInWaitForRideMode = " + mIsMapMovedInWaitForRideMode);
        if (!mIsMapMovedInWaitForRideMode) {
            if (locationButton != null && locationButton.getButtonType().equals(CenteringButtonType.LOCATION)) {
                if (getPickupMarker() != null) {
                    if (getVanMarker() != null) {
                        // The flag passed on is the negation of isFarFromLastLocation for the
                        // pickup. It is true when the pickup lies near the rider's last location.
                        boolean isFarFromLastLocation = !routeController.isFarFromLastLocation(getPickupMarker().getPosition());
                        routeController.showBoundsWithOffset(  getVanMarker().getPosition(),
                                getPickupMarker().getPosition(),
                                isFarFromLastLocation, routeController.getOffset(),
                                null, false, getRiderMarkerCount());
                    }
                }
            }
        }
    }

    /**
     * Pickup and van are framed together only when both markers exist and the pickup is far from
     * the rider's last location. In every other case, including no van yet, the current-location
     * framing is used.
     */
    public void showWaitForRideInitialLocation() {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showWaitForRideInitialLocation");
        locationButton.setVisibility(View.VISIBLE);
        if (getVanMarker() != null && getPickupMarker() != null && routeController.isFarFromLastLocation(getPickupMarker().getPosition())) {
            showPickupAndVanInWaitForRide(false, null);
        } else {
            showWaitForRideCurrentLocation();
        }
    }

    /**
     * Both framings use the van marker's position, or fall back to the dropoff when there is no
     * van marker yet. With the button type CAR_DROPOFF the van alone is shown; otherwise the
     * camera frames the van and destination.
     */
    public void showVanInRide(@NonNull LatLng dropoff, @Nullable LatLng destination) {
        if (!mIsMapMovedInRideMode) {
            LatLng vanLocation = dropoff;
            logger.debug("IN_RIDE, showVanInRideOnMap; "+dropoff);

            if (getVanMarker() != null) {
                vanLocation = getVanMarker().getPosition();
            }

            if (inRideButton != null && inRideButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
                routeController.showVanLocation(vanLocation, null);
            } else {
                routeController.showBounds(vanLocation, destination, true);
            }
        }
    }

    public void clearMarkers() {
        markerController.clearMarkers();
    }

    public void hideRouteMarkers() {
        markerController.hideRouteMarkers();
    }

    public void hideAllMarkers() {
        markerController.hideAllMarkers();
    }

    public void updateMarkers() {
        markerController.updateMarkers();
    }

    public void clearPickupMarkers() {
        markerController.clearPickupMarkers();
    }

    public void clearRouteOverlays() {
        markerController.clearRouteOverlays();
    }

    public void clearRouteMarkerState() {
        markerController.clearRouteMarkerState();
    }

    public void clearMarkerOverlays() {
        markerController.clearMarkerOverlays();
    }

    public void clearMarkerHighlights() {
        markerController.clearMarkerHighlights();
    }

    public void resetMarkerHighlight() {
        markerController.resetMarkerHighlight();
    }

    /**
     * Same effect as setPolygonEnabled(false).
     */
    public void removeServicePolygon() {
        servicePolygonController.disableOverlay();
    }

    public void hideServicePolygon() {
        if (servicePolygonController != null) {
            servicePolygonController.hideServiceAreas();
        }
    }

    public void refreshServicePolygon() {
        servicePolygonController.showServiceAreas();
    }

    public void setPolygonVisible(boolean visible) {
        servicePolygonController.updateDimming(visible);
    }

    public void setPolygonEnabled(boolean enabled) {
        if (enabled) {
            servicePolygonController.enableOverlay();
        } else {
            servicePolygonController.disableOverlay();
        }
    }

    public void clearPolygonShape() {
        servicePolygonController.reset();
    }

    /**
     * Markers are kept or dropped by the same polygon test that isInServiceArea uses.
     */
    public void updateServiceAreaFilter() {
        markerController.applyServiceAreaFilter(latLng -> isInServiceAreaForMarkers(latLng));
    }

    public void resetServicePolygon() {
        if (servicePolygonController != null) {
            servicePolygonController.reset();
        }
    }

    /**
     * Requires a user marker; a null one throws here.
     */
    public void centerPolygonOnUser() {
        servicePolygonController.updateForLocation(getUserMarker().getPosition());
    }

    public boolean isRouteDisplayed() {
        return routeController.isStartPositionSet();
    }

    public boolean isRouteBoundsShown() {
        return routeController.isMovedByUser();
    }

    public boolean isCameraInServiceArea() {
        return servicePolygonController.isCameraInService();
    }

    /**
     * True once the polygon controller has at least one service area to show.
     */
    public boolean isServicePolygonShown() {
        return !servicePolygonController.hasNoServiceAreas();
    }

    public boolean isServiceAreaLoaded() {
        return !servicePolygonController.hasNoPolygons();
    }

    /**
     * A null response leaves the current service areas unchanged.
     */
    public void applyServiceArea(@Nullable ServiceAreaResponse serviceAreaResponse) {
        if (serviceAreaResponse != null) {
            servicePolygonController.updateFromResponse(serviceAreaResponse);
        }
    }

    /**
     * The POI controller checks candidate points against the service polygons through the search
     * variant of the area test.
     */
    public void selectPoiAt(LatLng latLng, LocationSelectionState mode, ActivityDialog.LoadingListener loader) {
        poiController.selectPoiAt(latLng, mode, latLngArg -> isInServiceAreaForSearch(latLngArg), loader);
    }

    public void showApiError(APIError error) {
        if (markerController != null) {
            markerController.showApiError(error);
        }
    }

    public void hideDestinationMarker() {
        markerController.hideDestinationMarker();
    }

    public void setRideSupplier(SuggestedProposalPresenter proposalPresenter, RideSupplier rideSupplier) {
        rideRequestController.setRideSupplier(proposalPresenter, markerController, rideSupplier);
    }

    public void showRideRequest(LatLng latLng, RideSupplier rideSupplier, int index, SuggestedProposalPresenter proposalPresenter) {
        rideRequestController.showRideRequest(latLng, rideSupplier, index, proposalPresenter, markerController);
    }

    /**
     * -1 is passed as the selected index when the caller gives none.
     */
    public void showRideProposal(boolean enabled, RideSupplier rideSupplier, int index, SuggestedProposalPresenter proposalPresenter, ExpenseCodeController expenseCodeController) {
        showRideProposal(enabled, rideSupplier, index, proposalPresenter, expenseCodeController, -1);
    }

    public void showRideProposal(boolean enabled, RideSupplier rideSupplier, int index, SuggestedProposalPresenter proposalPresenter, ExpenseCodeController expenseCodeController, int selectedIndex) {
        rideRequestController.showRideProposal(enabled, rideSupplier, index, proposalPresenter, this.markerController, expenseCodeController, selectedIndex);
    }

    public WalkingDirectionsController getWalkingDirections() {
        return walkingDirectionsController;
    }

    public void setAddressMarker(@NonNull AddressType addressType) {
        markerController.setAddressMarker(addressType, null);
    }

    public void setAddressMarkerVisible(@NonNull AddressType addressType, boolean visible) {
        markerController.setAddressMarkerVisible(addressType, null, visible);
    }

    public Marker getUserMarker() {
        return markerController.getUserMarker();
    }

    public Marker getVanMarker() {
        return markerController.getVanMarker();
    }
    public Marker getDropoffMarker() {
        return markerController.getDropoffMarker();
    }

    public Marker getPickupMarker() {
        return markerController.getPickupMarker();
    }

    public Marker getCurrentMarker() {
        return markerController.getCurrentMarker();
    }

    public void updateRouteLocation(Location location) {
        routeController.setLastLocation(location);
    }

    public void resetMarkers() {
        markerController.resetMarkers();
    }

    public void resetMarkerState() {
        markerController.resetMarkerState();
    }

    public void updatePickupPosition(@NonNull LatLng latLng) {
        routeController.moveCameraToStartPosition(latLng);
    }

    /**
     * Clears the marker controller's pickup padding, then zeroes the camera controller's extra
     * padding so both agree.
     */
    public void resetPickupPadding() {
        markerController.resetPickupPadding();
        setCameraPadding(0);
    }

    public void resetDropoffWithDelay(@NonNull LatLng latLng, GoogleMapCameraController.CameraResetListener middlePosition) {
        routeController.resetDropoffWithDelay(latLng, middlePosition);
    }

    public void centerOnLastKnownLocation(boolean waitForOverlay, int padding, CompletionListener completionListener) {
        routeController.centerOnLastKnownLocation(waitForOverlay, padding, completionListener);
    }

    public void moveCameraTo(LatLng latLng, String title, boolean waitForOverlay, int padding, CompletionListener completionListener) {
        routeController.moveCameraTo(latLng, title, waitForOverlay, padding, completionListener);
    }

    public int getMarkerIndexByKey(@NonNull String markerKey) {
        return markerController.getMarkerIndexByKey(markerKey);
    }

    /**
     * Like resetPickupPadding but for the general camera padding held by the marker controller.
     */
    public void resetCameraPadding() {
        markerController.resetCameraPadding();
        setCameraPadding(0);
    }

    /**
     * Resets the route padding and zeroes camera padding. onProposalState resets only the former.
     */
    public void resetRoutePadding() {
        markerController.resetRoutePadding();
        setCameraPadding(0);
    }

    public void addCameraListener(CameraMoveListener cameraMoveListener) {
        routeController.addCameraListener(cameraMoveListener);
    }

    public void removeCameraListener(CameraMoveListener cameraMoveListener) {
        routeController.removeCameraListener(cameraMoveListener);
    }

    public void updateMarkerAt(LatLng latLngProvider) {
        markerController.updateMarkerAt(latLngProvider);
    }

    public void updateMarkerFor(LatLng latLng) {
        markerController.updateMarkerFor(latLng);
    }

    public CameraUpdate buildCameraUpdate(Marker marker, boolean centerOnUser, CameraPosition cameraPosition, double zoom) {
        return servicePolygonController.getZoomCameraUpdate(marker, centerOnUser, cameraPosition, zoom);
    }

    public void setMarkerVisibility(boolean visible) {
        markerController.setMarkerVisibility(visible);
    }

    public void resetRideMode() {
        logger.debug("TRACKING_WAIT_FOR_RIDE, resetRideMode");
        mIsMapMovedInWaitForRideMode = false;
        mIsMapMovedInRideMode = false;
    }

    /**
     * routeState must be non-null, since the marker controller is handed to it at once.
     */
    public void setRouteState(PickupMapController routeState) {
        this.routeState = routeState;
        routeState.setMarkers(markerController);
    }

    public void clearLocationButtonHighlight() {
        if (locationButton != null) {
            locationButton.clearHighlight();
        }
    }

    /**
     * The location arrives asynchronously. The button is updated in the callback, and a null
     * location changes nothing.
     */
    public void requestCurrentLocation() {
        LocationProvider.getInstance().getLastKnownLocation(currLoc -> {
            updateCenteringForLocation(currLoc);
        });
    }

    /**
     * Does nothing without a button, a map or a fix. Otherwise it compares the fix with the camera
     * target: within 5 m, for example 3 m, the button is reset to full scale and hidden because
     * the map is already centered there; at 12 m it is shown again if hidden. Independently, the
     * highlight shows whether the rider lies outside the visible region.
     */
    private void updateCenteringForLocation(Location currLoc) {
        if (locationButton != null && googleMap != null && currLoc != null) {
            LatLng cameraTarget = getCameraTarget();
            Location cameraTargetLocation = new Location("");
            cameraTargetLocation.setLatitude(cameraTarget.latitude);
            cameraTargetLocation.setLongitude(cameraTarget.longitude);

            if (currLoc.distanceTo(cameraTargetLocation) < 5f) {
                locationButton.setScaleX(1f);
                locationButton.setScaleY(1f);
                locationButton.setVisibility(View.GONE);
                locationButton.clearHighlight();
            } else {
                if (locationButton.getVisibility() == View.GONE) {
                    locationButton.setVisibility(View.VISIBLE);
                }
            }

            // When the projection throws, getVisibleBounds returns a one-point box at 0,0, so
            // nearly any real location counts as off screen and gets highlighted.
            LatLngBounds latLngBounds = getVisibleBounds();
            if (!latLngBounds.contains(new LatLng(currLoc.getLatitude(), currLoc.getLongitude()))) {
                locationButton.highlight();
            } else {
                locationButton.clearHighlight();
            }
        }
    }

    /**
     * The five area tests below all ask the polygon controller the same question. They differ only
     * in which caller or filter uses them.
     */
    private boolean isInServiceAreaForMarkers(LatLng latLng) {
        return servicePolygonController.isInServiceArea(latLng);
    }

    public boolean isInServiceAreaForRoute(LatLng latLng) {
        return servicePolygonController.isInServiceArea(latLng);
    }

    private boolean isInServiceAreaForCamera(LatLng latLng) {
        return servicePolygonController.isInServiceArea(latLng);
    }

    private boolean isInServiceAreaForSearch(LatLng latLng) {
        return servicePolygonController.isInServiceArea(latLng);
    }

    public boolean isInServiceArea(LatLng latLng) {
        return servicePolygonController.isInServiceArea(latLng);
    }

    // True when pickup, dropoff and van markers are all on the map
    private boolean isRideContextReady() {
        return getPickupMarker() != null && getDropoffMarker() != null && getVanMarker() != null;
    }

    /**
     * The heartbeat goes only to the marker controller, which moves van and ride markers from it.
     */
    public void onHeartBeat(HeartBeatResponse heartBeatResponse, boolean isInitialHeartbeat) {
        markerController.onHeartBeat(heartBeatResponse, isInitialHeartbeat);
    }

    /**
     * Camera controller first, then markers, then polygons. The same order is kept by every
     * fan-out handler below.
     */
    @Override
    public void onScrolled() {
        logger.debug("IN_RIDE_SCROLL, onScrolled()");
        routeController.onScrolled();
        markerController.onScrolled();
        servicePolygonController.onScrolled();
    }

    @Override
    public void onDoubleTap() {
        logger.debug("IN_RIDE_SCROLL, onDoubleTap()");
        routeController.onDoubleTap();
        markerController.onDoubleTap();
        servicePolygonController.onDoubleTap();
    }

    @Override
    public void onCameraIdle() {
        routeController.onCameraIdle();
        markerController.onCameraIdle();
        servicePolygonController.onCameraIdle();
    }

    /**
     * While a proposal is being accepted the button is hidden and nothing else happens. Without a
     * button, the code falls through and still fetches a location.
     */
    @SuppressLint("CheckResult")
    public void onButtonTypeChanged(BookRideFlowController.ButtonType buttonType) {
        if (BookRideFlowController.ButtonType.ACCEPTING_PROPOSAL.equals(buttonType)) {
            if (locationButton != null) {
                locationButton.setVisibility(View.GONE);
                return;
            }
        }
        // The button is updated only after the last known location arrives, through
        // scheduleCenteringUpdate.
        LocationProvider.getInstance().getLastKnownLocation(currLoc -> scheduleCenteringUpdate(buttonType, currLoc));
    }

    /**
     * The location is wrapped in Optional because RxJava 2 rejects null values in onNext. The
     * emission hops to a new thread and back to the main thread, so the view changes in the
     * subscriber run on the UI thread; errors are only logged.
     */
    private void scheduleCenteringUpdate(BookRideFlowController.ButtonType buttonType, Location currLoc) {
        Observable.<Optional<Location>>create(emitter -> {
            emitter.onNext(Optional.ofNullable(currLoc));
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(optionalLocation -> {
                    BookingMapController.this.handleCenteringLocation(buttonType, optionalLocation);
                }, throwable -> {
                    logger.debug(throwable.getMessage());
                });
    }

    /**
     * Passes a raw Optional through to updateCenteringButton; the throws clause is never exercised
     * by its body.
     */
    private void handleCenteringLocation(BookRideFlowController.ButtonType buttonType, Optional currLoc) throws Exception {
        updateCenteringButton(buttonType, currLoc);
    }

    /**
     * A hidden button becomes CAR type when a van exists and location services are off, since then
     * only the van can be centered on. A CAR button is always shown unhighlighted. For other
     * types, visibility and highlight follow the rider's distance from the camera target, as in
     * updateCenteringForLocation, with two differences: a present van keeps the button visible,
     * and the highlight is skipped on the DROPOFF step.
     */
    private void updateCenteringButton(BookRideFlowController.ButtonType buttonType, Optional<Location> currLoc) {
        if (locationButton != null) {
            if (locationButton.getVisibility() == View.GONE && getVanMarker() != null && !LocationUtils.isLocationServicesEnabled(ViaRiderApplication.getInstance())) {
                locationButton.setButtonType(CenteringButtonType.CAR);
            }

            if (locationButton.getButtonType().equals(CenteringButtonType.CAR)) {
                locationButton.clearHighlight();
                locationButton.setVisibility(View.VISIBLE);
            } else {

                if (googleMap != null) {
                    LatLng cameraTarget = getCameraTarget();
                    Location cameraTargetLocation = new Location("");
                    cameraTargetLocation.setLatitude(cameraTarget.latitude);
                    cameraTargetLocation.setLongitude(cameraTarget.longitude);

                    // 5 is the default when there is no fix. Since 5 is not below 5, the button is
                    // then shown; for example, no location gives distance 5, so the button goes to
                    // VISIBLE.
                    float targetLocationDistance = 5f;
                    if (currLoc.isPresent()) {
                        targetLocationDistance = currLoc.get().distanceTo(cameraTargetLocation);
                    }

                    logger.debug("CHECK_CURRENT_LOCATION, currLocation = " + currLoc
                            + ", cameraTarget = " + cameraTarget
                            + ", distance = " + targetLocationDistance
                    );
                    // Hidden only when the camera is within 5 m of the rider and no van is on the
                    // map.
                    if (targetLocationDistance < 5f && getVanMarker() == null) {
                        locationButton.setScaleX(1f);
                        locationButton.setScaleY(1f);
                        locationButton.setVisibility(View.GONE);
                        locationButton.clearHighlight();
                    } else {
                        if (locationButton.getVisibility() == View.GONE) {
                            locationButton.setVisibility(View.VISIBLE);
                        }
                    }

                    LatLngBounds latLngBounds = getVisibleBounds();
                    if (currLoc.isPresent()
                            && !(buttonType == BookRideFlowController.ButtonType.DROPOFF)
                            && !latLngBounds.contains(new LatLng(currLoc.get().getLatitude(), currLoc.get().getLongitude()))) {
                        locationButton.highlight();
                    } else {
                        locationButton.clearHighlight();
                    }
                }
            }
        }
    }

    public void showMarkerForSupplier(LatLng latLng, RideSupplier rideSupplier, boolean isAnimated) {
        markerController.showMarkerForSupplier(latLng, rideSupplier, isAnimated);
    }

    /**
     * Only the ride status is taken from the heartbeat manager.
     */
    public void updateRideOverview(RouteSegment segment, HeartBeatManager rideLifecycleTracker) {
        walkingDirectionsController.updateRideOverview(segment, rideLifecycleTracker.getRideStatus());
    }

    public void onRideOverview(RouteSegment segment) {
        walkingDirectionsController.onRideOverview(segment);
    }

    public void checkSupplierAsync(LatLng destination, BooleanResultCallback resultCallback, RideSupplier rideSupplier, RideSupplier... validSupplierList) {
        servicePolygonController.checkSupplierAsync(destination, resultCallback, rideSupplier, validSupplierList);
    }

    public boolean isMarkerAt(LatLng latLng) {
        return markerController.isMarkerAt(latLng);
    }

    /**
     * False when there is no POI controller, so callers need no null check.
     */
    public boolean isPoiNearby(LatLng latLng) {
        return (poiController != null && poiController.isPoiNearby(latLng));
    }

    @Nullable
    public PoiEntity getPoiAtLatLng(LatLng latLng) {
        return poiController.getPoiAtLatLng(latLng);
    }

    @Nullable
    public PoiEntity getPoiNearLatLng(LatLng latLng) {
        return poiController.getPoiNearLatLng(latLng);
    }

    public boolean isPoiSelectable(LatLng latLng) {
        return poiController.isPoiSelectable(latLng);
    }

    /**
     * The projection can throw IllegalArgumentException when the map cannot give a region. A
     * degenerate box around 0,0 is returned instead of propagating.
     */
    public LatLngBounds getVisibleBounds() {
        try {
            return googleMap.getProjection().getVisibleRegion().latLngBounds;
        } catch (IllegalArgumentException e) {
            LatLng latLng = new LatLng(0d, 0d);
            return LatLngBounds.builder().include(latLng).build();
        }
    }

    /**
     * Convert the marker position to screen point
     *
     * @return Point with the x and y position of the marker.
     */
    public Point toScreenPoint(Marker marker) {
        // A null marker gives a null point rather than an exception.
        return marker != null ? googleMap.getProjection().toScreenLocation(marker.getPosition()) : null;
    }


    /**
     * The lint suppression relies on the annotation: callers must already hold coarse or fine
     * location permission.
     */
    @SuppressLint("MissingPermission")
    @RequiresPermission(anyOf = {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"})
    public void setMyLocationEnabled(boolean isEnabled) {
        logger.debug("Change my location dot visibility = " + isEnabled);
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(isEnabled);
        }
    }

    /**
     * These counts read 0 when there is no marker controller, rather than throwing.
     */
    public int getVanMarkerCount() {
        return markerController != null ? markerController.getVanMarkerCount() : 0;
    }

    public int getDropoffMarkerCount() {
        return markerController != null ? markerController.getDropoffMarkerCount() : 0;
    }

    public int getRiderMarkerCount() {
        return markerController != null ? markerController.getRiderMarkerCount() : 0;
    }

    public int getRouteMarkerCount() {
        return markerController != null ? markerController.getRouteMarkerCount() : 0;
    }

    public int getCarMarkerCount() {
        return markerController != null ? markerController.getCarMarkerCount() : 0;
    }

    public void setMarkerIcon(Drawable icon) {
        markerController.setMarkerIcon(icon);
    }

    public void setDestinationIcon(Drawable icon) {
        markerController.setDestinationIcon(icon);
    }

    public void setVanIcon(Drawable icon) {
        markerController.setVanIcon(icon);
    }

    /**
     * Ends both kinds of tracking: the marker controller's van following and the my-location
     * listener.
     */
    public void stopAllTracking() {
        markerController.stopTracking();
        logger.debug("LOC_TRACKING: stopLocationTracking() 1");
        stopLocationTracking();
    }

    /**
     * Kept here for onBoundsChanged and also handed straight to the marker controller.
     * startVanTracking later swaps the marker controller's callback for this controller, which
     * still reaches the stored one through onBoundsChanged.
     */
    public void setRouteBoundsCallback(RouteBoundsCallback routeBoundsCallback) {
        this.routeBoundsCallback = routeBoundsCallback;
        if (markerController != null) {
            markerController.setRouteBoundsCallback(routeBoundsCallback);
        }
    }

    public void setCameraPadding(int padding) {
        routeController.setCameraPadding(padding);
    }

    /**
     * Forwards the flag to the three controllers; it does not touch the map's UiSettings itself.
     */
    @Override
    public void setGesturesEnabled(boolean enabled) {
        routeController.setGesturesEnabled(enabled);
        markerController.setGesturesEnabled(enabled);
        servicePolygonController.setGesturesEnabled(enabled);
    }

    /**
     * The base class sees the map first, then each sub-controller in the usual order.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        super.onMapReady(googleMap);
        routeController.onMapReady(googleMap);
        markerController.onMapReady(googleMap);
        servicePolygonController.onMapReady(googleMap);
    }

    /**
     * 17 is returned when there is no map, the same zoom used for single-point framing below.
     */
    public float getZoom() {
        if (googleMap != null) {
            return googleMap.getCameraPosition().zoom;
        }
        return 17F;
    }

    public void animateCamera(CameraUpdate cameraUpdate, boolean adjustMarkerBounds) {
        routeController.animateCamera(cameraUpdate, adjustMarkerBounds);
    }

    @Override
    public void onCameraDrag(float distanceX, float distanceY) {
        routeController.onCameraDrag(distanceX, distanceY);
        markerController.onCameraDrag(distanceX, distanceY);
        servicePolygonController.onCameraDrag(distanceX, distanceY);
    }

    /**
     * The filters are rebuilt on every camera change. With the zone filter setting off, POIs and
     * markers are tested against the service polygons; with it on, both share one allowed-area
     * check over the app repositories.
     */
    public void onCameraPositionChanged(CameraPosition position) {
        servicePolygonController.onCameraMoved(position);
        if (!SettingsManager.getInstance(activity).isZoneFilterEnabled()) {
            poiController.setLocationFilter(latLng -> isInServiceAreaForCamera(latLng));
            markerController.setLocationFilter(latLng -> isInServiceAreaForRoute(latLng));
        } else {
            MapPointFilter mapPointFilter = latLng -> LocationUtils2.isInAllowedArea(AppRepositories.getInstance(), latLng);
            poiController.setLocationFilter(mapPointFilter);
            markerController.setLocationFilter(mapPointFilter);
        }
    }

    /**
     * The sub-controllers see the scroll before the moved flags are updated, so those flags take
     * effect from the next reframing on.
     */
    @Override
    public void onMapScrolled(float x, float y) {
        routeController.onMapScrolled(x, y);
        markerController.onMapScrolled(x, y);
        servicePolygonController.onMapScrolled(x, y);
        checkMapMovedInRideMode();
        checkMapMovedInWaitForRideMode();
    }

    /**
     * Only the first scroll after a reset flips the button. For example, CAR_DROPOFF becomes
     * CURRENT_CAR_LOCATION and the flag blocks further flips until it is cleared. A gone button
     * clears the flag so the next ride starts fresh.
     */
    private void checkMapMovedInRideMode() {
        if (inRideButton != null && inRideButton.getVisibility() == View.VISIBLE
                && !mIsMapMovedInRideMode) {
            logger.debug("IN_RIDE, checkMapMovedInRideMode, change button type");
            mIsMapMovedInRideMode = true;
            InRideButtonType newButtonType = inRideButton.getButtonType() == InRideButtonType.CAR_DROPOFF ?
                    InRideButtonType.CURRENT_CAR_LOCATION : InRideButtonType.CAR_DROPOFF;
            inRideButton.setButtonType(newButtonType);
        } else if (inRideButton != null && inRideButton.getVisibility() == View.GONE) {
            mIsMapMovedInRideMode = false;
        }
    }

    @Override
    public void onZoomChanged(double zoom) {
        routeController.onZoomChanged(zoom);
        markerController.onZoomChanged(zoom);
        servicePolygonController.onZoomChanged(zoom);
    }

    public void cancelRideRequest() {
        rideRequestController.cancelRideRequest();
    }

    /**
     * True when any one of the six listed suppliers serves the point.
     */
    public boolean isSupportedSupplier(LatLng latLng) {
        return servicePolygonController.isSupplierAvailable(latLng, RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE, RideSupplier.AUTONOMOUS_VEHICLE);
    }

    /**
     * For a LOCATION button, the camera goes to the rider's location and the button stays visible
     * only while a van exists to switch back to. For any other type it frames pickup and van.
     * Either way the wait-for-ride moved flag is cleared so automatic reframing resumes.
     */
    public void onCenterButtonClicked() {


        if (locationButton.getButtonType().equals(CenteringButtonType.LOCATION)) {
            logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Current Location");
            if (getVanMarker() != null) {
                locationButton.setVisibility(View.VISIBLE);
                locationButton.clearHighlight();
            } else {
                locationButton.setVisibility(View.GONE);
                locationButton.clearHighlight();
            }

            if (activity instanceof MapActivity) {
                MapActivity mapActivity = (MapActivity) activity;
                String zoomMode = mapActivity.getLocationSelectionState() == LocationSelectionState.PICKUP ? "set_pu" : "set_do";
                // With a ride id the screen is reported as "wfr". Otherwise it depends on the
                // selection state: for example, PICKUP gives "set_pu" and any other state gives
                // "set_do".
                String rideScreen = !rideRepository.getRideId().isPresent() ? zoomMode : "wfr";
                trackZoomClick("mylocation", rideScreen);
            }

            mIsMapMovedInWaitForRideMode = false;
            showWaitForRideCurrentLocation();


        } else {
            if (routeController != null) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, Click: Center on PU + Van");
                mIsMapMovedInWaitForRideMode = false;
                // False when there is no pickup marker. Otherwise it is the negation of
                // isFarFromLastLocation, as in showVanInWaitForRide.
                boolean isFarFromLastLocation = getPickupMarker() != null && !(routeController.isFarFromLastLocation(getPickupMarker().getPosition()));
                trackZoomClick("carlocation", "wfr");
                showPickupAndVanInWaitForRide(isFarFromLastLocation, null);
            }
        }
    }

    /**
     * The click listener has two paths. Outside FavoritePickupDropoffActivity, with pickup,
     * dropoff and van markers all present, a press only posts a ProposalEvent, and only on the two
     * map activities. In all other cases it logs the zoom click and asks for location permission
     * when location services are on, or offers the system location settings when they are off.
     */
    public void setLocationButton(@NonNull CurrentLocationButton currentLocationButton) {
        locationButton = currentLocationButton;
        currentLocationButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (activity != null) {
                    if (!(activity instanceof FavoritePickupDropoffActivity) && BookingMapController.this.isRideContextReady()) {
                        if (activity instanceof MapActivity || activity instanceof MapActivityNew) {
                            postEvent(new ProposalEvent());
                        }
                    } else {
                        if (activity instanceof MapActivity) {
                            MapActivity mapActivity = (MapActivity) activity;
                            String zoomMode = mapActivity.getLocationSelectionState() == LocationSelectionState.PICKUP ? "set_pu" : "set_do";
                            trackZoomClick("mylocation", zoomMode);
                        }

                        if (LocationUtils.isLocationServicesEnabled(activity)) {
                            // Request code 1 is passed to the helper. The result arrives in
                            // onLocationPermissionResult.
                            permissionHelper.requestPermissions(activity, 1, granted -> onLocationPermissionResult(granted), PermissionHelper.LOCATION_PERMISSIONS);
                        } else {
                            showLocationSettingsDialog();
                        }
                    }
                }
            }

            // A null last-known location leaves the camera where it is.
            private void moveToLocation(Location lastKnownLocation) {
                if (lastKnownLocation != null) {
                    showRiderLocation(lastKnownLocation);
                }
            }

            // The dialog's answer arrives as a nullable Boolean; it is unboxed here, so only a
            // non-null answer can be handled.
            private void openPermissionSettings(Boolean openPermissionsSettings) {
                logger.debug("Permissions: open permissions settings = " + openPermissionsSettings);
                if (openPermissionsSettings) {
                    PermissionHelper.openAppSettings(activity);
                }
            }

            // On a grant, the camera centers on the last known location. A permanent denial offers
            // the app settings. A plain denial does nothing, so the next press asks again.
            private void onLocationPermissionResult(Boolean granted) {
                if (granted) {
                    LocationProvider.getInstance().getLastKnownLocation(lastKnownLocation -> moveToLocation(lastKnownLocation));
                } else {
                    if (permissionHelper.isPermanentlyDenied(PermissionHelper.LOCATION_PERMISSIONS)) {
                        PermissionHelper.showOpenSettingsDialog(activity, activity.getString(R.string.permission_location_prompt), openPermissionSettings -> openPermissionSettings(openPermissionSettings));
                    }
                }
            }
        });
    }

    /**
     * The provider is read at each draw start rather than once, so the marker follows whatever
     * position it returns at that moment. When drawing ends, all markers are cleared.
     */
    public void setWalkingDirectionsListener(WalkingDirectionsController.WalkingDirectionsCallbacks.PathUpdateCallback pathUpdateCallback, LatLngProvider latLngProvider) {
        walkingDirectionsController.setWalkingDirectionsListener(pathUpdateCallback, new DrawListener() {
            @Override
            public void onStart() {
                updateMarkerPosition(latLngProvider.getLatLng());
            }

            @Override
            public void onEnd() {
                clearMarkers();
            }
        });
    }

    /**
     * The marker controller is told whether the new position lies in a service area, so it can
     * draw the marker accordingly.
     */
    public void updateMarkerPosition(LatLng latLng) {
        markerController.updateMarkerPosition(latLng, isInServiceArea(latLng));
    }

    public void enablePoiSelection() {
        if (poiController != null) {
            poiController.setPoiSelectionEnabled(true);
        }
    }

    public void disablePoiSelection() {
        if (poiController != null) {
            poiController.setPoiSelectionEnabled(false);
        }
    }

    public void setShownArea(ServicePolygonController.ShownArea shownArea) {
        servicePolygonController.setShownArea(shownArea);
    }

    @Nullable
    public LocationPolygon getServiceAreaInfo(LatLng location, boolean includeShape) {
        return servicePolygonController.findPolygon(location, includeShape);
    }

    public LocationPolygon getServiceAreaInfoAt(LatLng userLatLng, boolean includeShape) {
        return servicePolygonController.findPolygonFromAll(userLatLng, includeShape);
    }

    @Nullable
    public LocationPolygon getServiceAreaAtLocation(LatLng latLng) {
        return servicePolygonController.getPolygonAt(latLng);
    }

    @Nullable
    public String getSelectedAreaName() {
        return servicePolygonController.getDestinationBlockedMessage();
    }

    /**
     * Returns null instead of throwing when there is no polygon controller.
     */
    public LocationPolygon getServiceAreaAt(LatLng latLng) {
        ServicePolygonController servicePolygonController1 = servicePolygonController;
        return servicePolygonController1 != null ? servicePolygonController1.getManualWhitelistPolygon(latLng) : null;
    }

    public CameraPosition buildCameraPosition(Context context) {
        return servicePolygonController.getCityCameraPosition(context);
    }

    @Nullable
    public List<LocationPolygon> getServiceAreaList() {
        return servicePolygonController.getAllPolygons();
    }

    /**
     * Compares the last location with the camera target on the sphere. For example, 25 m gives
     * false and 30 m or more gives true.
     */
    public boolean isFarFromRoute() {
        return SphericalUtil.computeDistanceBetween(LocationUtils2.toLatLng(routeController.getLastLocation()).getGoogleStyleLatLng(), routeController.getCameraTarget()) >= 30;
    }

    public boolean isInServiceZone(LatLng latLng) {
        return servicePolygonController.isInAnyPolygon(latLng);
    }

    /**
     * Gestures are turned off before the animation. The zoom comes from the service area under the
     * user marker, which must exist. max is used both as the center-on-user flag and as the
     * marker-bounds flag of the animation.
     */
    public void moveCameraToCity(boolean max, Context context) {
        CameraPosition cameraPosition = buildCameraPosition(context);
        logger.debug("BOOK_FLOW, disableGestures 3, moveCameraToCity: " + max);
        disableGestures();
        LocationPolygon serviceArea = getServiceAreaAtLocation(getUserMarker().getPosition());
        double preferredZoom = LocationUtils2.getPreferredZoom(serviceArea);

        animateCamera(buildCameraUpdate(getUserMarker(), max, cameraPosition, preferredZoom), max);
    }

    /**
     * ride_id is added only when a ride id is present. The two route flags are "Yes" or "No", and
     * only when a route state is set. Everything is sent as one zoom_click event of type Other.
     */
    public void trackZoomClick(@NonNull String zoomMode, @NonNull String rideScreen) {
        Map<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("zoom_mode", zoomMode);
        eventAttributes.put("ride_screen", rideScreen);

        if (rideRepository != null && rideRepository.getRideId().isPresent()) {
            eventAttributes.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
        }

        if (routeState != null) {
            eventAttributes.put("is_route_shown", routeState.isRouteShown() ? "Yes" : "No");
            eventAttributes.put("is_route_tasks_shown", routeState.isRouteTasksShown() ? "Yes" : "No");
        }

        trackEvent("zoom_click", MParticle.EventType.Other, eventAttributes);
    }

    /**
     * The positive button opens the system location settings. Cancel has no listener and only
     * dismisses the dialog.
     */
    protected void showLocationSettingsDialog() {
        DialogUtils.showDialog(activity, null,
                getResources().getString(R.string.please_enable_location),
                getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(intent);
                    }
                }, getResources().getString(R.string.cancel), null, false);
    }

    /**
     * With a pickup, the camera frames pickup and rider and starts following the rider. Without
     * one it only centers on the rider. When both are null, nothing moves.
     */
    private void showPickupAndCurrentLocation(Marker pickup, Location currentLocation) {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide show rider + pickup, currentLoc = " + currentLocation + ", pu = " + getPickupMarker());
        if (pickup != null && pickup.getPosition() != null) {
            routeController.showMyLocationAndPickup(pickup.getPosition(), currentLocation, null, getRiderMarkerCount());
            startCurrentLocationTracking();
        } else if (currentLocation != null) {
            showRiderLocation(currentLocation);
        }
    }

    /**
     * Sets the button to CAR so the next press returns to the van. When the pickup is far from the
     * last location or location services are off, tracking stops and the camera animates to the
     * pickup alone. Otherwise the pickup-and-rider framing waits for the last known location.
     */
    private void showWaitForRideCurrentLocation() {
        locationButton.setButtonType(CenteringButtonType.CAR);
        zoomTrackingRepository.setZoomMode(CenteringButtonType.LOCATION.name());
        final Marker pickup = getPickupMarker();
        if (pickup != null && (routeController.isFarFromLastLocation(pickup.getPosition()) || !LocationUtils.isLocationServicesEnabled(activity))) {
            logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndCurrentLocationInWaitForRide (location far)");
            stopLocationTracking();
            moveToPickup(pickup.getPosition());
        } else {
            LocationProvider.getInstance().getLastKnownLocation(currentLocation -> showPickupAndCurrentLocation(pickup, currentLocation));
        }
    }

    /**
     * The mirror of showWaitForRideCurrentLocation: it records CAR as the zoom mode and sets the
     * button to LOCATION. Framing and van tracking start only when both van and pickup markers
     * exist. afterRouteDone is passed through to the camera controller.
     */
    public void showPickupAndVanInWaitForRide(boolean fromPu, MapActivity.Callback afterRouteDone) {
        logger.debug("TRACKING_WAIT_FOR_RIDE: showPickupAndVanInWaitForRide, includeCurrentLocation = " + fromPu + ", pu = " + getPickupMarker() + ", van = " + getVanMarker());
        zoomTrackingRepository.setZoomMode(CenteringButtonType.CAR.name());
        locationButton.setButtonType(CenteringButtonType.LOCATION);

        if (getVanMarker() != null && getPickupMarker() != null) {
            routeController.showBoundsWithOffset(getVanMarker().getPosition(), getPickupMarker().getPosition(), fromPu, routeController.getOffset(), afterRouteDone, false, getRiderMarkerCount());
            startVanTracking();
        }

    }

    /**
     * Any previous listener is removed first, so at most one my-location listener is active. Each
     * fix then reframes pickup and rider when it is the first one or more than 10 m from the last
     * reframed fix; for example, 8 m is ignored and 15 m reframes. Without a pickup marker nothing
     * happens and lastLocation is not updated.
     */
    public void startCurrentLocationTracking() {
        logger.debug("LOC_TRACKING: stopLocationTracking() 5");
        stopLocationTracking();
        if (googleMap != null) {
            logger.debug("LOC_TRACKING: startCurrentLocationTracking()");
            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    logger.debug("LOC_TRACKING: onMyLocationChange");
                    if (lastLocation == null || (lastLocation != null && location.distanceTo(lastLocation) > 10d)) {
                        if (getPickupMarker() != null) {
                            routeController.showMyLocationAndPickup(getPickupMarker().getPosition(), location, null, getRiderMarkerCount());
                            lastLocation = location;
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the my-location listener is removed. Van following in the marker controller is
     * untouched.
     */
    public void stopLocationTracking() {
        if (googleMap != null) {
            googleMap.setOnMyLocationChangeListener(null);
        }
    }

    /**
     * Rider tracking and van tracking exclude each other, so the my-location listener goes first.
     * The marker controller then reports the van's bounds here, to onBoundsChanged.
     */
    private void startVanTracking() {
        logger.debug("LOC_TRACKING: startVanTracking() 4");
        stopLocationTracking();
        logger.debug("LOC_TRACKING: startVanTracking()");
        markerController.setRouteBoundsCallback(this);
    }

    public void onMarkerEvent(MarkerEvent markerEvent) {
        markerController.onMarkerEvent(markerEvent);
    }

    /**
     * A press locks the button for one second, then toggles: CAR_DROPOFF frames van and dropoff
     * (only when a dropoff exists) and becomes CURRENT_CAR_LOCATION, while any other type centers
     * on the van and becomes CAR_DROPOFF. Without a van the button is hidden. The in-ride moved
     * flag is cleared so showVanInRide reframes again.
     */
    public void setInRideButton(@NonNull InRideLocationButton inRideLocationButton) {
        inRideButton = inRideLocationButton;
        inRideLocationButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (activity != null && mInRideButtonEnabled) {

                    mInRideButtonEnabled = false;
                    // The re-enable runs on the main thread, where the click itself arrives.
                    ActivityUtil.scheduleOnMainThread(() -> enableInRideButton(), 1000L);

                    if (activity instanceof MapActivity || activity instanceof MapActivityNew) {
                        mIsMapMovedInRideMode = false;
                        if (getVanMarker() != null) {
                            inRideButton.setVisibility(View.VISIBLE);
                            if (inRideButton.getButtonType().equals(InRideButtonType.CAR_DROPOFF)) {
                                if (getDropoffMarker() != null) {
                                    logger.debug("IN_RIDE, center on car-dropoff, type = " + inRideButton.getButtonType().name());
                                    inRideButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
                                    routeController.showBounds(getVanMarker().getPosition(), getDropoffMarker().getPosition(), true);
                                    trackZoomClick("routelocation", "in-ride");
                                }
                            } else {
                                logger.debug("IN_RIDE, center on car, type = " + inRideButton.getButtonType().name());
                                inRideButton.setButtonType(InRideButtonType.CAR_DROPOFF);
                                routeController.showVanLocation(getVanMarker().getPosition(), null);
                                trackZoomClick("mylocation", "in-ride");
                            }
                        } else {
                            inRideButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            private void enableInRideButton() {
                mInRideButtonEnabled = true;
            }
        });
    }

    /**
     * Applies only while a ride id exists. The first scroll with the button visible stops
     * showVanInWaitForRide from reframing. A gone button clears the flag.
     */
    private void checkMapMovedInWaitForRideMode() {
        if (rideRepository.getRideId() != null && rideRepository.getRideId().isPresent()) {

            if (locationButton != null && locationButton.getVisibility() == View.VISIBLE
                    && !mIsMapMovedInWaitForRideMode) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = true");
                mIsMapMovedInWaitForRideMode = true;
            } else if (locationButton != null && locationButton.getVisibility() == View.GONE) {
                logger.debug("TRACKING_WAIT_FOR_RIDE, checkMapMovedInWaitForRideMode = false");
                mIsMapMovedInWaitForRideMode = false;
            }
        }
    }

    /**
     * A pan counts only when the camera target moved more than 100 m between ACTION_DOWN and
     * ACTION_UP. A 150 m drag stops rider tracking, while a 40 m drag keeps it, leaving the stored
     * target until the next ACTION_DOWN overwrites it. Other actions are ignored.
     */
    @Override
    public void onTouch(MotionEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    logger.debug("USER INTERACTION WITH MAP: ACTION_DOWN");
                    if (googleMap != null) {
                        lastCameraTarget = googleMap.getCameraPosition().target;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    logger.debug("USER INTERACTION WITH MAP: ACTION_UP");
                    if (lastCameraTarget != null && googleMap != null &&
                            SphericalUtil.computeDistanceBetween(googleMap.getCameraPosition().target, lastCameraTarget) > 100) {
                        logger.debug("USER INTERACTION WITH MAP: ACTION_UP. Stopping tracking van/user location");
                        lastCameraTarget = null;
                        logger.debug("LOC_TRACKING: stopLocationTracking() 2");
                        stopLocationTracking();
                    }
                    break;
            }
        }
    }

    /**
     * Reached when van tracking reports new bounds. The rider's my-location listener is stopped
     * before the outer callback, when one is set, sees the change.
     */
    @Override
    public void onBoundsChanged(@NonNull PolygonPoint polygonPoint, @Nullable LatLng cameraTargetBefore, @Nullable LatLng cameraTargetAfter) {
        stopLocationTracking();
        if (routeBoundsCallback != null) {
            routeBoundsCallback.onBoundsChanged(polygonPoint, cameraTargetBefore, cameraTargetAfter);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // the address pin

    public void setAddressType(@NonNull AddressType addressType) {
        // Read by updateCenterPin, showAddressPin and hideAddressPin, which all act on this type.
        this.addressType = addressType;
    }

    /** Places the pin of the current address type at the camera's target, as the pin being placed. */
    public void updateCenterPin() {
        setAddressMarker(addressType);
    }

    /** Switches to the address type and places its pin afresh at the camera's target. */
    public void refreshAddress(@NonNull AddressType addressType) {
        setAddressType(addressType);
        updateCenterPin();
    }

    /**
     * Switches to the address type. With moveToPin the camera goes to that type's pin where one
     * stands; otherwise, or without such a pin, the pin is placed at the camera's target.
     */
    public void updateAddress(@NonNull AddressType addressType, boolean moveToPin) {
        setAddressType(addressType);
        // Any type other than DROPOFF uses the pickup pin.
        Marker pin = addressType == AddressType.DROPOFF ? getDropoffMarker() : getPickupMarker();
        if (moveToPin && pin != null) {
            // moveToPickup only animates the camera to a position, so it serves for the dropoff
            // pin too.
            moveToPickup(pin.getPosition());
        } else {
            updateCenterPin();
        }
    }

    /**
     * Acts on the current address type's pin without moving it.
     */
    public void showAddressPin() {
        setAddressMarkerVisible(addressType, true);
    }

    public void hideAddressPin() {
        setAddressMarkerVisible(addressType, false);
    }

    /** In a proposal both pins stand on their points, shown, and neither is lifted. */
    public void onProposalState() {
        // Only the marker controller's route padding is reset. Unlike resetRoutePadding, the
        // camera padding is left as it is.
        markerController.resetRoutePadding();
        if (getPickupMarker() != null) {
            getPickupMarker().setVisible(true);
        }
        if (getDropoffMarker() != null) {
            getDropoffMarker().setVisible(true);
        }
    }

    /**
     * While loading, the pickup pin's info window says so; afterwards the text goes and an open
     * window is redrawn without it.
     */
    public void setPickupInfoWindowLoading(boolean loading) {
        Marker pickup = getPickupMarker();
        if (pickup == null) {
            return;
        }
        if (loading) {
            pickup.setTitle(getResources().getString(R.string.map_info_window_loading));
            pickup.showInfoWindow();
        } else {
            pickup.setTitle(null);
            // Redrawn only if already open, so clearing the title never pops up a closed window.
            if (pickup.isInfoWindowShown()) {
                pickup.showInfoWindow();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // the ride's markers

    public void removeDropoffMarker() {
        markerController.clearDropoffMarker();
    }

    public void clearVanMarker() {
        markerController.clearVanMarker();
    }

    /** The cars of the ride suppliers leave the map once the rider's ride is accepted. */
    public void hideCarMarker() {
        // hideIdleState does the same together with turning off POI picking.
        markerController.hideCarMarkers();
    }

    public void setDropoffPosition(@NonNull LatLng dropoff) {
        markerController.setDropoffPosition(dropoff);
    }

    /** The idle map shows the suppliers' cars nearby and lets the rider pick points of interest. */
    public void showIdleState() {
        markerController.showCarMarkers();
        enablePoiSelection();
    }

    /** With a ride on the map the suppliers' cars and the point-of-interest picking go. */
    public void hideIdleState() {
        markerController.hideCarMarkers();
        disablePoiSelection();
    }

    /** Follows the van (the ride's bounds reach the bounds callback), or stops following it. */
    public void setTrackingVehicle(boolean trackingVehicle) {
        // True also removes the my-location listener through startVanTracking. False only stops
        // the marker controller's following, leaving any rider tracking running.
        if (trackingVehicle) {
            startVanTracking();
        } else {
            markerController.stopTracking();
        }
    }

    /** Pixel sizes of the pickup (origin) and dropoff pins' icons. */
    public int getOriginMarkerWidth() {
        return markerController.getPickupIconWidth();
    }

    public int getOriginMarkerHeight() {
        return markerController.getPickupIconHeight();
    }

    public int getDropoffMarkerWidth() {
        return markerController.getDropoffIconWidth();
    }

    public int getDropoffMarkerHeight() {
        return markerController.getDropoffIconHeight();
    }

    // ---------------------------------------------------------------------------------------------
    // walking routes and the ride's route

    public void showDropoffWalkingRoute(RouteSegment segment, RouteMarkerManager routeMarkerManager) {
        // The walk from the dropoff to the destination is drawn like the walk to the pickup; the
        // route manager offers no markers of its own to place.
        walkingDirectionsController.onRideOverview(segment);
    }

    /** Frames the selected route, from its start to its end, with the in-ride padding. */
    public void updateInRideMap(@Nullable RouteSegment route) {
        // Nothing to frame for a missing or empty route. A one-point route frames that point
        // against itself.
        if (route == null || route.isEmpty()) {
            return;
        }
        List<LatLng> points = route.getPoints();
        // Only the first and last points are framed, so a route bending far outside the line
        // between them can fall partly off screen.
        routeController.showBounds(points.get(0), points.get(points.size() - 1), true);
    }

    public void addMapListener(@NonNull RoutePolylineListener listener) {
        // Equal listeners are registered once. Notification follows registration order.
        if (!routePolylineListeners.contains(listener)) {
            routePolylineListeners.add(listener);
        }
    }

    /**
     * These package-private notifiers call each registered listener in turn on the caller's
     * thread.
     */
    void notifyRouteStart() {
        for (RoutePolylineListener listener : routePolylineListeners) {
            listener.onRouteStart();
        }
    }

    void notifyPolylineAdded(Polyline polyline) {
        for (RoutePolylineListener listener : routePolylineListeners) {
            listener.onPolylineAdded(polyline);
        }
    }

    void notifyRouteSelected(RouteSegment routeSegment) {
        for (RoutePolylineListener listener : routePolylineListeners) {
            listener.onRouteSelected(routeSegment);
        }
    }

    void notifyRouteCleared() {
        for (RoutePolylineListener listener : routePolylineListeners) {
            listener.onRouteCleared();
        }
    }

    void notifyRouteHidden() {
        for (RoutePolylineListener listener : routePolylineListeners) {
            listener.onRouteHidden();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // padding and camera

    public void setMapPadding(int top, int bottom) {
        // Stored so updateMapIcons can add an info-window height to the same top and keep the
        // bottom. Left and right stay 0.
        mapPaddingTop = top;
        mapPaddingBottom = bottom;
        if (googleMap != null) {
            googleMap.setPadding(0, top, 0, bottom);
        }
    }

    /** The offset (pixels) the route framing keeps around the ride's points. */
    public void setMapOffset(int offset) {
        routeController.setOffset(offset);
    }

    /**
     * The van's info window (infoWindowHeight pixels, 0 while none is shown) stands above the
     * markers' icons, so the top padding grows by it to keep it on screen.
     */
    public void updateMapIcons(int infoWindowHeight) {
        if (googleMap != null) {
            // For example, top 120, bottom 200 and a 60 px window give padding (0, 180, 0, 200).
            // Passing 0 restores the padding set through setMapPadding.
            googleMap.setPadding(0, mapPaddingTop + infoWindowHeight, 0, mapPaddingBottom);
        }
    }

    /** Frames both positions with the in-ride padding and the offset set through setMapOffset. */
    public void zoomToPositions(@NonNull LatLng origin, @NonNull LatLng dropoff) {
        routeController.showBounds(origin, dropoff, true);
    }

    /** Animates to the accepted ride's van and pickup, or to the pickup while there is no van. */
    public void zoomToAcceptedRouteAnimated() {
        Marker pickup = getPickupMarker();
        if (pickup == null) {
            return;
        }
        // With a van, the camera frames van and pickup. Without one it only animates to the
        // pickup.
        if (getVanMarker() != null) {
            routeController.showBounds(getVanMarker().getPosition(), pickup.getPosition(), false);
        } else {
            moveToPickup(pickup.getPosition());
        }
    }

    /** Like zoomToAcceptedRouteAnimated, but the camera jumps there. */
    public void zoomToAcceptedRoute() {
        Marker pickup = getPickupMarker();
        if (pickup == null || googleMap == null) {
            return;
        }
        CameraUpdate update;
        if (getVanMarker() != null) {
            LatLngBounds bounds = LatLngBounds.builder().include(pickup.getPosition()).include(getVanMarker().getPosition()).build();
            // The padding is the top-offset dimension plus the framing offset, as getRoutePadding
            // computes.
            update = CameraUpdateFactory.newLatLngBounds(bounds, getRoutePadding());
        } else {
            // One point gives no box to fit, so a fixed zoom of 17 is used.
            update = CameraUpdateFactory.newLatLngZoom(pickup.getPosition(), 17f);
        }
        // moveCamera with bounds throws IllegalStateException before the map view has been laid
        // out. The camera then stays where it was and only a debug line is logged.
        try {
            googleMap.moveCamera(update);
        } catch (IllegalStateException e) {
            logger.debug("zoomToAcceptedRoute: map not laid out yet, " + e.getMessage());
        }
    }

    /** Animates to the ride on the map: its pickup, van and dropoff, as far as they are shown. */
    public void animateToRide() {
        if (googleMap == null) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        LatLng single = null;
        int count = 0;
        // single keeps the last non-null position. It is used only when exactly one marker was
        // found.
        for (Marker marker : new Marker[]{getPickupMarker(), getVanMarker(), getDropoffMarker()}) {
            if (marker != null) {
                builder.include(marker.getPosition());
                single = marker.getPosition();
                count++;
            }
        }
        if (count == 0) {
            return;
        }
        // For example, a pickup alone zooms to 17 on it, while pickup and van are fitted as bounds
        // with the route padding. A single point is not fitted as bounds because a zero-size box
        // would zoom in to the maximum.
        CameraUpdate update = count == 1
                ? CameraUpdateFactory.newLatLngZoom(single, 17f)
                : CameraUpdateFactory.newLatLngBounds(builder.build(), getRoutePadding());
        try {
            googleMap.animateCamera(update);
        } catch (IllegalStateException e) {
            logger.debug("animateToRide: map not laid out yet, " + e.getMessage());
        }
    }

    /** Centers on the rider's last known location, when there is one. */
    public void moveToCurrentLocation() {
        // Asynchronous; no fix means no camera move.
        LocationProvider.getInstance().getLastKnownLocation(location -> {
            if (location != null) {
                showRiderLocation(location);
            }
        });
    }

    /**
     * For example, a top-offset dimension of 48 px and an offset of 32 px give 80 px around the
     * bounds.
     */
    private int getRoutePadding() {
        return getResources().getDimensionPixelOffset(R.dimen.map_offset_top) + routeController.getOffset();
    }

    /**
     * Supplies the position the walking-directions marker moves to each time a draw starts.
     */
    public interface LatLngProvider {
        LatLng getLatLng();
    }

    /**
     * Whether the camera is still moving to frame the route (the rider and pickup, or the ride's
     * bounds).
     */
    public boolean isRouteAnimating() {
        // False when there is no camera controller.
        return routeController != null && routeController.isCameraAnimating();
    }

    /**
     * Stops what the controller follows on its own (the van and the rider's location), as when the
     * map goes away or the rider takes the camera over.
     */
    public void onMapDestroy() {
        // Ends van following and the my-location listener. The sub-controllers and the listeners
        // registered here are left as they are.
        stopAllTracking();
    }
}
