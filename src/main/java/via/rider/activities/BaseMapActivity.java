/*
 * Hosts a Google map fragment and ties it to location updates, touch gestures, service-area
 * polygons and the address text that subclasses show. onCreate adds the map fragment and connects
 * a GoogleApiClient; onStart asks for the map, and onMapReady builds the BookingMapController,
 * applies the map style, fetches service bounds and centres on the start location. A location
 * source is attached only once both the API client is connected and the map is ready, whichever of
 * onConnected and onMapReady runs last. Camera and gesture callbacks go to the controller and then
 * refresh the address through abstract hooks the subclass implements.
 */
package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.IntentSender;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.CompletionListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.components.CurrentLocationButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapGestureLayout;
import via.rider.components.MapWrapperLayout;
import via.rider.controllers.AppStateController;
import via.rider.controllers.googlemap.BookingMapController;
import via.rider.controllers.googlemap.ServicePolygonController;
import via.rider.eventbus.event.AddressSetEvent;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.request.ServiceAreaRequest2;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.model.CenteringButtonType;
import via.rider.model.MapZoomChange;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.util.EmailUtils;
import via.rider.util.LocationServicesChecker;
import via.rider.util.IdFormatter;
import via.rider.util.LocationProvider;
import via.rider.util.login.LoginNavigator;
import via.rider.util.PermissionHelper;

/**
 * Subclasses supply the map container id, address text access and lookup, service-area response
 * handling, map UI and listener setup, and the in-ride location button.
 */
public abstract class BaseMapActivity
        extends
        BasePaymentActivity implements MapGestureLayout.ZoomListener, MapCameraListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleApiClient.ConnectionCallbacks {
    /**
     * While this is non-null, camera moves still update the camera state but no longer rewrite the
     * address text.
     */
    protected ProposalDeeplink proposalDeeplink = null;
    /**
     * Set by both onMapReady and onMapLoaded; together with isGoogleApiConnected it gates
     * attachLocationSource.
     */
    protected boolean isMapLoaded = false;
    protected RideSupplier rideSupplier = RideSupplier.VIA;
    private static final ViaLogger LOGGER2 = ViaLogger.getLogger(BaseMapActivity.class);
    /**
     * Listeners waiting on an in-flight service-area request; created on the first
     * requestServiceBounds call and emptied when that request succeeds or fails.
     */
    private List<ServiceBoundsListener> pendingServiceBoundsListeners;
    protected GoogleMap googleMap;
    protected SupportMapFragment supportMapFragment;
    /**
     * Built lazily by getGoogleMapController once googleMap is set, or directly in onMapReady from
     * the map it receives.
     */
    private BookingMapController googleMapController;
    protected MapWrapperLayout mapWrapperLayout;
    protected Location currentLocation;
    private String defaultMapStyle;
    private String mapStyleWithPois;
    /**
     * -1 matches no style, so the first setMapStyle(0) call always applies a style once the map
     * exists.
     */
    private int currentMapStyle = -1;
    protected CurrentLocationButton currentLocationButton;
    protected AppStateController appStateController;

    protected AddressHistoryRepository addressHistoryRepository;
    protected FavoritesAddressRepository favoritesAddressRepository;

    protected GoogleApiClient googleApiClient;
    /**
     * Set by onConnected and cleared by onConnectionSuspended.
     */
    private boolean isGoogleApiConnected;
    /**
     * Supplied by the map when it activates the location source; each new fix is passed to it so
     * the map's own location display moves.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    protected MapFragment mapFragment;

    /**
     * Handle returned when updates are requested, kept so deactivate can remove exactly those
     * updates.
     */
    private LocationCallback locationCallback;

    /**
     * Null fixes are dropped, and so are fixes that arrive before the map controller exists, so
     * currentLocation keeps its previous value in both cases.
     */
    private void updateLocation(Location location) {
        if (location != null && getGoogleMapController() != null) {
            currentLocation = location;
            getGoogleMapController().updateRouteLocation(currentLocation);
        }
    }

    /**
     * Feeds each fix first to the map's location listener and then to the route; when the
     * controller reports the rider far from the route, the subclass hook onMapStateUpdated runs.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (locationChangedListener != null) {
                locationChangedListener.onLocationChanged(location);
            }
            getGoogleMapController().updateRouteLocation(location);
            if (getGoogleMapController().isFarFromRoute()) {
                onMapStateUpdated();
            }
        }
    };


    /**
     * Passing null makes setAddressAndLocation use the current camera target; nothing happens
     * until a route is displayed.
     */
    private void setAddressForFirstTime() {
        if ((getGoogleMapController() != null) && getGoogleMapController().isRouteDisplayed()) {
            LOGGER2.debug("ADDRESS_ISSUES, setAddressForFirstTime()");
            setAddressAndLocation(null);
        }
    }

    /**
     * Called from both onMapReady and onConnected, so the source is attached by whichever of the
     * two completes last; an earlier call only logs a warning. The map calls activate when it
     * needs fixes, which starts updates with a 3000L interval, and deactivate removes them.
     */
    private void attachLocationSource() {
        if (isGoogleApiConnected && isMapLoaded) {
            getGoogleMapController().getMap().setLocationSource(new LocationSource() {
                @Override
                public void activate(OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;
                    locationCallback = LocationProvider.getInstance()
                            .requestLocationUpdates(locationListener, 3000L);
                    LOGGER2.verbose("LocationSource activated");
                }

                @Override
                public void deactivate() {
                    LocationProvider.getInstance().removeLocationUpdates(locationCallback);
                    LOGGER2.verbose("LocationSource deactivated");
                }
            });

        } else {
            LOGGER2.warning("LocationSource was not attached to map");
        }
    }


    /**
     * Does nothing when location services are unavailable. Otherwise it refreshes the last known
     * location and centres on it, and after centring it sets polygon visibility from whether the
     * service area is loaded.
     */
    protected void moveToCurrentLocation(boolean isAnimated, int zoom) {
        if (LocationServicesChecker.isAvailable(this)) {
            requestCurrentLocation();
            if (getGoogleMapController() != null) {
                getGoogleMapController().centerOnLastKnownLocation(isAnimated, zoom,
                        new CompletionListener() {
                            @Override
                            public void onComplete() {
                                updateMyLocationEnabled(isMapInteractionActive());
                            }
                        });
            }
        }
    }


    /**
     * initMapFragment runs first so a missing map is requested; until the controller exists the
     * camera does not move and targetSolver is never called. The shown area is reset to UNKNOWN
     * and onCameraChangeStarted fires before the move begins.
     */
    protected void moveToLocation(LatLng location, String address, boolean isAnimated, int zoom,
            CompletionListener targetSolver) {
        initMapFragment();
        if (getGoogleMapController() != null) {
            getGoogleMapController().setShownArea(ServicePolygonController.ShownArea.UNKNOWN);
            onCameraChangeStarted();
            getGoogleMapController().moveCameraTo(location, address, isAnimated, zoom,
                    targetSolver);
        }
    }

    /**
     * Moves without an address and without a completion callback.
     */
    protected void moveToPosition(LatLng location, boolean isAnimated, int zoomFactor) {
        moveToLocation(location, null, isAnimated, zoomFactor, null);
    }

    /**
     * Pinch zoom from the gesture layout is passed straight to the controller.
     */
    @Override
    @CallSuper
    public void zoomBy(double factor) {
        getGoogleMapController().onZoomChanged(factor);
    }

    /**
     * Drag distances from the gesture layout move the map camera through the controller.
     */
    @Override
    @CallSuper
    public void panBy(float distanceX, float distanceY) {
        getGoogleMapController().onCameraDrag(distanceX, distanceY);
    }

    /**
     * Gestures are toggled in two places: in the fragment's own gesture handling and in the Google
     * map's UI settings. The cast holds because onCreate creates supportMapFragment with
     * MapFragment.newInstance().
     */
    protected void setGesturesEnabled(boolean enabled) {
        ((MapFragment) supportMapFragment).setGesturesEnabled(enabled);
        if (googleMap != null) {
            googleMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    /**
     * Returns null until googleMap has been assigned; after that the same instance is reused.
     */
    public BookingMapController getGoogleMapController() {
        if (googleMapController == null && googleMap != null) {
            googleMapController = new BookingMapController(this, googleMap, this);
        }
        return googleMapController;
    }

    public List<ServiceBoundsListener> getPendingServiceBoundsListeners() {
        return pendingServiceBoundsListeners;
    }

    /**
     * Uses the controller's getServiceAreaInfo, while getServiceArea below uses
     * getServiceAreaInfoAt and lets it change state. Both return null before the map is ready.
     */
    protected LocationPolygon getServiceAreaOrNull(LatLng position) {
        return (getGoogleMapController() != null) ? getGoogleMapController().getServiceAreaInfo(position, true) : null;
    }

    protected LocationPolygon getServiceArea(LatLng position) {
        return getServiceAreaForced(position, true);
    }

    protected LocationPolygon getServiceAreaForced(LatLng position, boolean shouldChangeState) {
        return (getGoogleMapController() != null) ? getGoogleMapController().getServiceAreaInfoAt(position, shouldChangeState) : null;
    }

    /**
     * Created on first access, so callers such as onStart and onStop always get a non-null
     * controller.
     */
    public AppStateController getAppStateController() {
        if (appStateController == null) {
            appStateController = new AppStateController();
        }
        return appStateController;
    }

    /**
     * Decides whether to send a service-area request or reuse cached data. A forced call always
     * sends one. An unforced call sends only when the service polygon is shown and no listener is
     * already pending, so at most one unforced request runs at a time. When no request is sent,
     * the listener is queued if the controller is missing or the polygon is shown, so the
     * in-flight request will serve it; otherwise it is answered at once from the controller's
     * cached list. Example: polygon shown and one listener pending, so a second call sends nothing
     * and both listeners get the same response.
     */
    protected void requestServiceBounds(ServiceBoundsListener listener, boolean forced, RequestFailureInvestigation investigation) {
        boolean isExecuteRequest = true;
        if (!forced && getGoogleMapController() != null) {
            isExecuteRequest = getGoogleMapController().isServicePolygonShown();
        }
        if (!forced && isExecuteRequest && pendingServiceBoundsListeners != null) {
            isExecuteRequest = pendingServiceBoundsListeners.isEmpty();
        }
        if (pendingServiceBoundsListeners == null) {
            pendingServiceBoundsListeners = new ArrayList<>();
        }
        // Add pending listener
        if ((listener != null) && (isExecuteRequest || (getGoogleMapController() == null)
                || getGoogleMapController().isServicePolygonShown())) {
            pendingServiceBoundsListeners.add(listener);
        }
        LOGGER2.debug("getServiceBounds isExecuteRequest=" + isExecuteRequest + " forceRequest=" + forced + " getGoogleMapController() == null: " +
                (getGoogleMapController() == null) + " mPendingServiceBoundsListeners=" + pendingServiceBoundsListeners);
        if (isExecuteRequest) {
            // Without stored credentials no request is sent and the user is sent to login.
            Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();
            if (credentials.isPresent()) {
                ServiceAreaRequest2 request = new ServiceAreaRequest2(
                        credentials.get(),
                        getCityId(), getClientInfo(),
                        new ResponseListener<ServiceAreaResponse>() {
                            @Override
                            public void onResponse(ServiceAreaResponse response) {
                                // The subclass handles the response before the waiting listeners
                                // are told, so they run against the updated state.
                                handleServiceAreaResponse(response);
                                if (pendingServiceBoundsListeners != null) {
                                    for (ServiceBoundsListener pendingListener : pendingServiceBoundsListeners) {
                                        if (pendingListener != null) {
                                            pendingListener.onServiceBoundsReceived(response
                                                    .getPolygonList());
                                        }
                                    }
                                    pendingServiceBoundsListeners.clear();
                                }
                            }
                        }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(APIError error) {
                        if (pendingServiceBoundsListeners != null) {
                            // The queue is copied and cleared before the callbacks run, so a
                            // listener that calls requestServiceBounds again is queued for the new
                            // request rather than wiped or iterated over. On failure, listeners
                            // get the controller's cached service areas, and if there is no
                            // controller they are dropped without a call.
                            List<ServiceBoundsListener> waiting = new ArrayList<>(pendingServiceBoundsListeners);
                            pendingServiceBoundsListeners.clear();
                            if (getGoogleMapController() != null) {
                                for (ServiceBoundsListener pendingListener : waiting) {
                                    if (pendingListener != null) {
                                        pendingListener.onServiceBoundsReceived(
                                                getGoogleMapController().getServiceAreaList());
                                    }
                                }
                            }
                        }
                    }
                });
                request.setFailureInvestigation(investigation).send();
            } else {
                LoginNavigator.navigateToLogin(this);
            }
        } else if ((getGoogleMapController() != null) &&
                   !getGoogleMapController().isServicePolygonShown() && listener != null) {
            listener.onServiceBoundsReceived(getGoogleMapController().getServiceAreaList());
        }
    }

    /**
     * Only hides the service polygon; markers and camera are left as they are.
     */
    protected void resetGoogleMap() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().hideServicePolygon();
        }
    }

    @CallSuper
    public void onGesturesEnabledChanged(boolean enabled) {
        getGoogleMapController().setGesturesEnabled(enabled);
    }

    /**
     * True only once the controller exists and reports its service area loaded. This result drives
     * polygon visibility throughout the class.
     */
    protected boolean isMapInteractionActive() {
        return (getGoogleMapController() != null) && getGoogleMapController().isServiceAreaLoaded();
    }

    protected boolean isInServiceArea(LatLng location) {
        return getGoogleMapController().isInServiceAreaForRoute(location);
    }

    /**
     * Every camera step resets the wrapper layout's state.
     */
    @Override
    public void onCameraMoving() {
        mapWrapperLayout.resetState();
    }

    protected void onBeforeMarkerClick() {
        LOGGER2.debug("onBeforeMarkerClick");
    }

    /**
     * Camera moves before a route is shown are only logged. While the route animates, null is
     * passed as the current address, so a new address is looked up unless the area has a manual
     * whitelist label. Otherwise the existing text is kept. updateAddressOnCamera runs even when a
     * proposal deeplink suppresses the address change.
     */
    @Override
    public void onCameraPositionChanged(@NonNull CameraPosition cameraPosition) {
        if ((getGoogleMapController() != null) && getGoogleMapController().isRouteDisplayed()) {
            LOGGER2.debug("GEOCODER_CHECK, onCameraMoved(): address = " + getAddressText() + ", " + cameraPosition);
            if (proposalDeeplink == null) {
                if (getGoogleMapController().isRouteAnimating()) {
                    setAddressByLocation(cameraPosition.target, null);
                } else {
                    setAddressByLocation(cameraPosition.target, getAddressText());
                }
            }
            updateAddressOnCamera(cameraPosition);
        } else {
            LOGGER2.debug("GEOCODER_CHECK, FIRST default onCameraMoved: " + cameraPosition);
        }
    }

    protected void onCameraChangeFinished() {
        LOGGER2.debug("onCameraChangeFinished");
    }

    protected void onCameraChangeStarted() {
        LOGGER2.debug("onCameraChangeStarted");
    }

    /**
     * Sets whether the service polygon is visible; before the map is ready it does nothing.
     */
    protected void updateMyLocationEnabled(boolean isEnabled) {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setPolygonVisible(isEnabled);
        }
    }

    @Override
    @CallSuper
    public void onTouchDown(float x, float y) {
        // The touch-down point is handed to the controller as a scroll start.
        if (getGoogleMapController() != null) {
            getGoogleMapController().onMapScrolled(x, y);
        }
    }

    @Override
    @CallSuper
    public void onTouchDisabled(MotionEvent event) {
    }

    /**
     * A pinch zoom ends when the fingers lift, so the camera position is taken up then, as after a
     * double-tap zoom.
     */
    @Override
    @CallSuper
    public void onTouchUp(boolean wasScaling) {
        if (wasScaling && getGoogleMapController() != null) {
            updateCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    public abstract void setAddressText(String addressText);

    protected abstract String getAddressText();

    /**
     * Picks the text in a fixed order: a manual whitelist area's label, then a non-empty
     * currentAddress, then a lookup through fetchAddressForLocation. For example, inside a
     * whitelist area its label wins even when currentAddress is set. getServiceArea is called with
     * state change enabled, so this lookup can also update the controller.
     */
    protected void setAddressByLocation(LatLng latLng, String currentAddress) {
        LocationPolygon serviceArea = getServiceArea(latLng);
        if ((serviceArea != null) && serviceArea.isManualWhitelistSelection()) {
            setAddressText(serviceArea.getLabel());
        } else if (!TextUtils.isEmpty(currentAddress)) {
            setAddressText(currentAddress);
        } else {
            LOGGER2.debug("setAddressByLocation() latLng: " + latLng);
            fetchAddressForLocation(latLng);
        }
    }

    protected abstract void fetchAddressForLocation(LatLng latLng);

    public abstract void handleServiceAreaResponse(ServiceAreaResponse response);

    /**
     * Polygon visibility is refreshed first, then the controller gets the new camera, and the
     * subclass hook runs last so it sees both.
     */
    protected void updateAddressOnCamera(CameraPosition cameraPosition) {
        updateMyLocationEnabled(isMapInteractionActive());
        updateCameraPosition(cameraPosition);
        onMapStateUpdated();
    }

    protected void updateCameraPosition(CameraPosition position) {
        getGoogleMapController().onCameraPositionChanged(position);
    }

    /**
     * Empty hook run after camera updates, map load and off-route fixes.
     */
    public void onMapStateUpdated() {

    }

    @Override
    @CallSuper
    public void onScrolled() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().onScrolled();
        }
    }

    @Override
    @CallSuper
    public void onDoubleTapZoom() {
        // A double-tap zoom has no later touch-up with scaling, so the resulting camera position
        // is pushed right away.
        if (getGoogleMapController() != null) {
            getGoogleMapController().onDoubleTap();
            updateCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    @Override
    @CallSuper
    public void onMultiFingerPan() {
        // Treated the same as a one-finger scroll.
        getGoogleMapController().onScrolled();
    }

    @Override
    public void onZoomChanged(MapZoomChange change) {
    }

    /**
     * Returns true when an address update was started, using latLng if given or else the camera
     * target. Returns false when neither exists, for example before the map is ready. A missing
     * map is requested first.
     */
    public boolean setAddressAndLocation(LatLng latLng) {
        if (googleMap == null) {
            initMapFragment();
        }
        updateMyLocationEnabled(isMapInteractionActive());
        if (latLng != null) {
            setAddressByLocation(latLng, getAddressText());
            return true;
        } else if ((getGoogleMapController() != null) && (getGoogleMapController().getCameraTarget() != null)) {
            LOGGER2.debug("setAddressAndLocation() latLng: " + getGoogleMapController()
                    .getCameraTarget().latitude + "," +
                          getGoogleMapController().getCameraTarget().longitude);
            setAddressByLocation(getGoogleMapController().getCameraTarget(), getAddressText());
            return true;
        }
        return false;
    }

    /**
     * Needs the controller, so before the map is ready it does nothing; the in-ride button is
     * optional.
     */
    protected void initLocationButtons() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideButton(getInRideLocationButton());
            }
        }
    }

    /**
     * Style 0 is the default JSON, and any other value is the variant with business places shown.
     * Repeating the current value does nothing. currentMapStyle changes only when the map exists,
     * so a call made before the map is ready is not recorded and will apply on a later call.
     */
    protected void setMapStyle(int mapStyle) {
        if (mapStyle != currentMapStyle) {
            if (googleMap != null) {
                googleMap.setMapStyle(new MapStyleOptions(mapStyle == 0 ? defaultMapStyle :
                        mapStyleWithPois));
                currentMapStyle = mapStyle;
            }
        }
    }

    /**
     * The lint warning is suppressed because location permission is checked at runtime just before
     * enabling.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocation() {
        if (getGoogleMapController() != null) {
            if (PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
                getGoogleMapController().setMyLocationEnabled(true);
            }
        }
    }

    public abstract int getMapContainerId();

    /**
     * Runs only while googleMap is null; it looks up the fragment in the map container and returns
     * quietly if none is attached yet. getMapAsync later calls onMapReady on this activity.
     */
    protected void initMapFragment() {
        if (googleMap == null) {
            mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(getMapContainerId());
            if (mapFragment == null) {
                return;
            }
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        LOGGER2.warning("onConnectionFailed()");
        // When Play services offers a resolution, its flow is started with request code 9000;
        // otherwise the availability check is called only for its side effects and its result is
        // ignored.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException exception) {
                LOGGER2.warning("connection failed: " + exception);
            }
        } else {
            LocationServicesChecker.isAvailable(this);
        }
    }

    protected void clearMapMarkers() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().resetServicePolygon();
        }
    }

    /**
     * If getInitialMapLocation returns null, the address falls back to the camera target while the
     * same null is still passed as the pickup position.
     */
    public void centerOnStartLocation() {
        LatLng latLng = getInitialMapLocation();
        LOGGER2.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + latLng);
        setAddressAndLocation(latLng);
        if (getGoogleMapController() != null) {
            getGoogleMapController().updatePickupPosition(latLng);
        }
    }

    /**
     * The last known fix arrives asynchronously and goes through updateLocation, which ignores
     * null fixes.
     */
    protected void requestCurrentLocation() {
        if (!LocationServicesChecker.isAvailable(this)) {
            return;
        }
        LocationProvider.getInstance()
                .getLastKnownLocation(location -> updateLocation(location));
    }


    public abstract void setupMapUi();

    protected void onMarkerClicked(LatLng location, String tag, String markerTitle) {
    }

    protected void onServiceAreaLoaded() {
    }

    /**
     * Delivered on the main thread; the first address is set only while activityStartAllowed is
     * false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInternetConnected(InternetConnectedEvent event) {
        if (!activityStartAllowed) {
            LOGGER2.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, " +
                          "activity is not visible, setAddressForFirstTime()");
            setAddressForFirstTime();
        } else {
            LOGGER2.debug("ADDRESS_ISSUES, OnInternetConnectedEvent, activity is visible");
        }
    }


    /**
     * The map has rendered, so polygon visibility and the subclass are updated and the controller
     * refreshes its service-area filter.
     */
    @Override
    public void onMapLoaded() {
        isMapLoaded = true;
        LOGGER2.debug("CHECK_FAV_ADDRESS, MAP_LOADED");
        LOGGER2.debug("1CLICK_STEP2, CommonBaseMapActivity, onMapLoaded()");
        updateMyLocationEnabled(isMapInteractionActive());
        onMapStateUpdated();
        getGoogleMapController().updateServiceAreaFilter();
    }


    /**
     * Sets up the map in a fixed order once it is ready.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        LOGGER2.debug("onMapReady");

        // The controller is built from map directly because googleMap is still null here, so
        // getGoogleMapController would return null; if a controller already exists it is handed
        // the new map.
        if (getGoogleMapController() == null) {
            LOGGER2.debug("onMapReady creating getGoogleMapController() instance");
            googleMapController = new BookingMapController(this, map, this);
        } else {
            getGoogleMapController().onMapReady(map);
        }

        enableMyLocation();
        initLocationButtons();
        mapFragment.setMapController(getGoogleMapController());
        googleMap = map;
        // Marked loaded here as well so the attachLocationSource call at the end can succeed
        // without waiting for onMapLoaded.
        isMapLoaded = true;
        if (map == null) {
            return;
        }

        // The pickup marker bitmap height is passed so the wrapper layout can offset for the
        // marker.
        int pickupHeight = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
                R.drawable.pickup_marker, null)).getBitmap()
                .getHeight();
        mapWrapperLayout.setGoogleMap(googleMap, pickupHeight);

        // A seasonal style takes priority, and the bundled raw style is used when it is empty.
        defaultMapStyle = SeasonalConfigRepository.getInstance()
                .getMapStyle(this);

        if (TextUtils.isEmpty(defaultMapStyle)) {
            defaultMapStyle = IdFormatter.readRawString(R.raw.map_style);
        }

        // Same style with business POIs made visible
        mapStyleWithPois = defaultMapStyle.substring(0, defaultMapStyle.length() - 1) +
                           ",{\n" +
                           "    \"featureType\": \"poi.business\",\n" +
                           "    \"stylers\": [\n" +
                           "      {\n" +
                           "        \"visibility\": \"on\"\n" +
                           "      }\n" +
                           "    ]\n" +
                           "  }" +
                           "]";

        setMapStyle(0);

        LOGGER2.debug("CHECK_FAV_ADDRESS, getmapasync");
        // Forced and with no listener, so the response only reaches handleServiceAreaResponse.
        requestServiceBounds(null, true,
                new RequestFailureInvestigation(getClass(), "onMapReady"));

        // Registering this makes onMapLoaded fire after the first render.
        googleMap.setOnMapLoadedCallback(this);
        setupMapListeners();
        setupMapUi();
        LOGGER2.debug("CHECK_CURRENT_LOCATION, onMapReady");
        centerOnStartLocation();
        attachLocationSource();
    }

    public abstract void setupMapListeners();


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkerSelected(Marker marker) {
        // Markers arrive over the event bus on the main thread, and the marker id is passed as the
        // tag.
        onMarkerClicked(marker.getPosition(), marker.getId(), marker.getTitle());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map fragment is paused and resumed explicitly alongside the activity, and on pause
        // the controller is asked to request the current location.
        if (supportMapFragment != null) {
            supportMapFragment.onPause();
        }
        if (getGoogleMapController() != null) {
            getGoogleMapController().requestCurrentLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (supportMapFragment != null) {
            supportMapFragment.onResume();
        }
        // Location display is re-enabled on resume, since permission may have been granted while
        // paused.
        enableMyLocation();
    }

    @Subscribe
    public void onServiceAreaEvent(ServiceAreaEvent event) {
        switch (event.getType()) {
            case SERVICE_AREA_LOADED:
                onServiceAreaLoaded();
                break;
        }
        updateMyLocationEnabled(isMapInteractionActive());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetAddress(AddressSetEvent event) {
        // FavoritePickupDropoffActivity ignores these events; other subclasses apply the address
        // only while activityStartAllowed is true.
        if (!(this instanceof FavoritePickupDropoffActivity)) {
            if (activityStartAllowed) {
                setAddressText(event.getAddress());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStateChanged(CameraStateEvent event) {
        // Translates bus camera events into the overridable hooks.
        switch (event) {
            case CHANGE_FINISHED:
                onCameraChangeFinished();
                break;
            case CHANGE_STARTED:
                onCameraChangeStarted();
                break;
            case MARKER_CLICKED:
                onBeforeMarkerClick();
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The second gate for attachLocationSource; it succeeds here only if the map has already
        // loaded.
        isGoogleApiConnected = true;
        attachLocationSource();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only clears the flag; a location source already attached to the map stays in place.
        isGoogleApiConnected = false;
    }

    /**
     * Receives either fresh polygons from the server or the controller's cached list after a
     * failure.
     */
    protected interface ServiceBoundsListener {

        void onServiceBoundsReceived(List<LocationPolygon> serviceBounds);
    }

    public abstract InRideLocationButton getInRideLocationButton();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client connects asynchronously and reports back through onConnected or
        // onConnectionSuspended.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .build();
        googleApiClient.connect();
        addressHistoryRepository = new AddressHistoryRepository(this);
        mapWrapperLayout = findViewById(R.id.map_relative_layout);
        // Registered here and unregistered in onDestroy, so bus events reach this activity for its
        // whole lifetime.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        favoritesAddressRepository = AppRepositories.getInstance().getFavoritesAddressRepository();

        // The map fragment is added under the tag "map" into the subclass's container;
        // initMapFragment later finds it by that container id.
        supportMapFragment = MapFragment.newInstance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(getMapContainerId(), supportMapFragment, "map");
        fragmentTransaction.commit();

        currentLocationButton = findViewById(R.id.ivCurrentLocation);
        currentLocationButton.setButtonType(CenteringButtonType.LOCATION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER2.debug("onStart()");
        // The state controller is marked active between onStart and onStop.
        if (getAppStateController() != null) {
            getAppStateController().setActive(true);
        }
        // The map is requested only when location services are available.
        if (LocationServicesChecker.isAvailable(this)) {
            initMapFragment();
        }
    }

    @Override
    protected void onStop() {
        LOGGER2.debug("onStop()");
        if (getAppStateController() != null) {
            getAppStateController().setActive(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching the activity while it is being torn
        // down.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        LOGGER2.debug("ADDRESS_ISSUES, onInternetConnected()");
        // When the network returns, the address is set again if a route is displayed.
        setAddressForFirstTime();
    }
}
