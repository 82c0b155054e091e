/*
 * Drives the camera of a GoogleMap: it frames pairs of points, centers on locations, zooms and
 * scrolls, and focuses on tapped markers. It also turns the map's camera callbacks into calls on a
 * MapCameraListener, on registered CameraMoveListeners and on events posted to the app event bus.
 * The constructor and setMap bind the same five map listeners, so a replaced map gets the same
 * wiring. Shared flags link the paths: cameraAnimating gates the framing animations, and
 * suppressCameraCallback lets a programmatic move skip one position report. movingProgrammatically
 * marks the next move start as user-driven, and lastCameraPosition is the snapshot used to restore
 * the camera.
 */
package via.rider.controllers.googlemap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;

import hannover.rider.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.callbacks.CameraMoveListener;
import via.rider.callbacks.CompletionListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.eventbus.event.AddressSetEvent;
import via.rider.eventbus.event.CameraAnimationFinishedEvent;
import via.rider.eventbus.event.CameraAnimationStartedEvent;
import via.rider.eventbus.event.CameraMoveCanceledEvent;
import via.rider.eventbus.event.CameraStateEvent;
import via.rider.eventbus.event.StartSetDropoffCameraChangeEvent;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocationUtils;
import via.rider.managers.ConfigManager;
import via.rider.managers.SettingsManager;
import via.rider.model.MapZoomChange;
import via.rider.model.SerializableFavorite;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.FavoriteMarkersDataRepository;
import via.rider.repository.PoiDataRepository;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.map.ClickMapMarkerEvent;
import via.rider.statemachine.payload.MapMarkerType;
import via.rider.statemachine.payload.MarkerClickPayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.util.EmailUtils;
import via.rider.util.LocationUtils2;
import via.statemachine.Event;

public class GoogleMapCameraController extends BaseMapController {

    protected static final ViaLogger LOGGER = ViaLogger.getLogger(GoogleMapCameraController.class);

    /**
     * Keyed by the listener's class name, so at most one listener per class is held; created
     * lazily by addCameraListener, so it stays null until then and every reader checks for null.
     */
    private ConcurrentHashMap<String, CameraMoveListener> cameraListeners;
    /**
     * Snapshot refreshed when a framing animation finishes or is cancelled, and by postCameraState
     * unless the app is returning to foreground; the restore methods move back to its target only,
     * keeping the current zoom.
     */
    protected CameraPosition lastCameraPosition;

    /**
     * Accepted by the constructor, which does not read it.
     */
    public interface CameraSetupOptions { }

    /**
     * Called after the delayed dropoff reset when the camera settles farther than
     * RiderConsts.MAX_ITEMS meters from the requested target; receives the requested target and
     * the actual one.
     */
    public interface CameraResetListener {
        void onReset(LatLng from, LatLng to);
    }

    /**
     * Pixel padding used as the bottom offset by showBounds and added to routeOtp by
     * showMyLocationAndPickup; 0 until setOffset is called.
     */
    private int offset = 0;
    /**
     * Null until setLastLocation is called; animateToBounds reads it without a null check when
     * useCurrentLocation is true, while centerOnLastKnownLocation falls back to the city center.
     */
    protected Location lastLocation;
    /**
     * Limits the map-loaded rerun in showMyLocationAndPickup to once per map; setMap resets it.
     */
    private boolean mapLoaded;
    /**
     * True while an animateToBounds or showMyLocationAndPickup animation runs; cleared on finish,
     * cancel or IllegalStateException, and while set those two methods start no new animation.
     */
    private boolean cameraAnimating;

    /**
     * Last zoom bucket reported; starts at NONE so the first camera move always reports a bucket.
     */
    private MapZoomChange lastZoomChange = MapZoomChange.NONE;
    /**
     * When true, the next idle or cancel handler skips one onCameraPositionChanged report and
     * clears the flag; set by moveCameraTo with an address and after a marker focus animation
     * finishes.
     */
    private boolean suppressCameraCallback = false;
    private boolean movedByUser = false;
    /**
     * Set by animateToLocation and consumed by the next move start, so that start is counted as
     * user-moved even though its reason is not a gesture.
     */
    private boolean movingProgrammatically = false;
    /**
     * Becomes true in moveCameraToStartPosition and is never cleared here.
     */
    private boolean startPositionSet = false;
    private MapCameraListener mapListener;

    /**
     * A wrapper class for a map that provides pre-made camera animations and
     * transformations
     **/

    private GoogleMap.OnMarkerClickListener markerClickListener = marker -> onMarkerClicked(marker);

    private GoogleMap.OnCameraMoveCanceledListener cameraMoveCanceledListener = () -> handleCameraMoveCanceled();

    private GoogleMap.OnCameraIdleListener cameraIdleListener = () -> handleCameraIdle();

    private GoogleMap.OnCameraMoveListener cameraMoveListener = () -> handleCameraMove();

    private GoogleMap.OnCameraMoveStartedListener cameraMoveStartedListener = new GoogleMap.OnCameraMoveStartedListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            // Example: a pan gesture gives true; animateToLocation followed by its animation start
            // also gives true; any other start, such as moveCameraTo, gives false.
            movedByUser = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                        || GoogleMapCameraController.this.movingProgrammatically;
            // Cleared at every move start so only the first start after animateToLocation is
            // affected.
            movingProgrammatically = false;
            LOGGER.debug("GEOCODER_CHECK, mMovedByUser = " + movedByUser + ", reason = " + reason);
            notifyCameraMoveStarted(reason);
        }
    };

    /**
     * Supplies the city center used when no last location is known.
     */
    protected CityRepository cityRepository;

    /**
     * Binds the map listeners immediately, so googleMap must already be non-null here.
     */
    public GoogleMapCameraController(Activity activity, GoogleMap googleMap, MapCameraListener mapListener, @Nullable CameraSetupOptions options) {
        super(activity, googleMap);
        cityRepository = new CityRepository(activity);
        this.mapListener = mapListener;
        bindMapListeners();
    }

    /**
     * Skips the snapshot when returning to foreground because restoreCameraState has just moved
     * the camera from that snapshot; the AddressSetEvent carries the flag and the optional address
     * for listeners to resolve.
     */
    private void postCameraState(boolean appReturnedToForeground, String addressToResolve) {
        if (!appReturnedToForeground && googleMap != null) {
            lastCameraPosition = googleMap.getCameraPosition();
        }

        postEvent(new AddressSetEvent(appReturnedToForeground, addressToResolve));
    }

    /**
     * Builds bounds from up to three points, works out padding, then either fits the bounds or,
     * for close points, centers on their midpoint at zoom 16.
     */
    private void animateToBounds(@NonNull LatLng point1, @NonNull LatLng point2, boolean useCurrentLocation,
                                 int bottomPossibleOffset, MapActivity.Callback callback, boolean isRide,
                                 int additionalOffset) {

        int totalOffset;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (point1 != null) {
            builder.include(point1);
        }
        if (point2 != null) {
            builder.include(point2);
        }
        // Requires lastLocation to be set when useCurrentLocation is true.
        if (useCurrentLocation) {
            builder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
        // At least one point must be included, since LatLngBounds.Builder.build throws when empty.
        final LatLngBounds bounds = builder.build();

        if (!isRide) {
            int mapOffsetTop = getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            // Example: bottom offset 100 and additional offset 20 give 120 plus the top dimension;
            // in a ride, 100 gives 200 plus the spacer.
            totalOffset = bottomPossibleOffset + mapOffsetTop + additionalOffset;
        } else {
            // In a ride the additional offset is replaced by a fixed spacer
            totalOffset = bottomPossibleOffset * 2 + getResources().getDimensionPixelOffset(R.dimen.spacer_20);
        }

        CameraUpdate update;
        // The current location is ignored in the close-points branch, which only uses point1 and
        // point2.
        float distance = LocationUtils2.distanceBetween(point1, point2);
        // Example: points 200 apart as LocationUtils2.distanceBetween measures it fall under 340,
        // so the camera goes to their midpoint at zoom 16 instead of fitting bounds.
        if (distance < 340.0f) {
            LatLng center = LocationUtils2.midPoint(point1, point2);
            update = CameraUpdateFactory.newLatLngZoom(center, 16.0f);
        } else {
            // Both branches build the same update; only the log line differs.
            if (isRide) {
                LOGGER.debug("BOARDING_CHECK, inRide, offset = " + totalOffset);
                update = CameraUpdateFactory.newLatLngBounds(bounds, totalOffset);
            } else {
                LOGGER.debug("BOARDING_CHECK, offset = " + totalOffset);
                update = CameraUpdateFactory.newLatLngBounds(bounds, totalOffset);
            }
        }
        try {
            // If a framing animation is already running, this request is dropped and
            // lastCameraPosition is left alone, but the callback below still runs.
            if (!cameraAnimating) {
                cameraAnimating = true;
                googleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        cameraAnimating = false;
                    }

                    @Override
                    public void onCancel() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        cameraAnimating = false;
                    }

                });
            }

        } catch (IllegalStateException e) {
            cameraAnimating = false;
            LOGGER.debug("Can't animate camera: " + e.getMessage());
        }


        // Runs as soon as the animation is requested, not when it ends.
        if (callback != null) {
            callback.method();
        }
    }

    /**
     * Replaces any listeners previously set on this map and applies the configured maximum zoom.
     */
    private void bindMapListeners() {
        googleMap.setOnMarkerClickListener(markerClickListener);
        googleMap.setOnCameraMoveCanceledListener(cameraMoveCanceledListener);
        googleMap.setOnCameraIdleListener(cameraIdleListener);
        googleMap.setOnCameraMoveListener(cameraMoveListener);
        googleMap.setOnCameraMoveStartedListener(cameraMoveStartedListener);
        googleMap.setMaxZoomPreference(ConfigManager.LocationManagerConfig.getMapZoomLimit());
    }

    /**
     * In the idle state with marker clicks enabled, dispatches a ClickMapMarkerEvent typed as
     * merged POI, POI or favorite, checked in that order. Otherwise it focuses the camera on the
     * marker. It returns true on every path, which tells the map the click was handled so its
     * default marker behaviour is skipped.
     */
    private boolean onMarkerClicked(Marker marker) {

        if (SettingsManager.getInstance(activity).isMarkerClickEnabled() && AppStateMachine.getInstance().getState() instanceof IdleState) {
            // Checked before the single-POI test, so a position matching both is reported as a
            // merged POI.
            if (PoiDataRepository.INSTANCE.isInMergedMarkersLocation(marker.getPosition())) {
                AppStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class)
                    .setPayload(new MarkerClickPayload(MapMarkerType.MERGED_POI, 0,
                            marker, PoiDataRepository.INSTANCE.getPoiEntity(marker.getPosition()), null)));
                return true;
            } else if (PoiDataRepository.INSTANCE.isMarkerPoi(marker.getPosition())) {
                AppStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class)
                    .setPayload(new MarkerClickPayload(MapMarkerType.POI, 0,
                            marker, PoiDataRepository.INSTANCE.getPoiEntity(marker.getPosition()), null)));
                return true;
            } else if (FavoriteMarkersDataRepository.INSTANCE.isMarkerFavorite(marker.getPosition())) {
                SerializableFavorite favoriteByMaker = FavoriteMarkersDataRepository.INSTANCE.getFavoriteByMaker(marker);
                // A favorite position whose favorite cannot be resolved falls through to the
                // camera focus below.
                if (favoriteByMaker != null) {
                    AppStateMachine.getInstance().dispatch(new Event.Builder(ClickMapMarkerEvent.class)
                        .setPayload(new MarkerClickPayload(MapMarkerType.FAVORITE, favoriteByMaker.getType(),
                                marker, null, favoriteByMaker)));
                    return true;
                }
            }
        }

        // Fallback path: zooms to 17 on the marker and reports the change through camera state
        // events.
        postEvent(CameraStateEvent.MARKER_CLICKED);

        postEvent(CameraStateEvent.CHANGE_STARTED);
        googleMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(marker.getPosition()).zoom(17.0f).build())
            , new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // The marker title is passed as the address to resolve for the AddressSetEvent.
                postCameraState(false, marker.getTitle());
                postEvent(CameraStateEvent.CHANGE_FINISHED);
                postEvent(marker);
                // Makes the next idle or cancel handler skip one onCameraPositionChanged report,
                // since the marker's position has just been posted here.
                suppressCameraCallback = true;
            }

            @Override
            public void onCancel() {
                postEvent(CameraStateEvent.CHANGE_FINISHED);
            }
        });

        return true;
    }

    /**
     * The delay comes from the A/B variable with a default of 300 ms; the timer waits on an io
     * thread and the reset runs on the main thread, where map calls must be made.
     */
    @SuppressLint("CheckResult")
    public void resetDropoffWithDelay(@NonNull LatLng target, CameraResetListener listener) {
        int delay = new ABTestingRepository(ViaRiderApplication.getInstance()).getABIntegerVariable("delay_reset_dropoff_anim", 300);
        Completable.timer(delay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> resetDropoffCamera(target, listener));
    }

    /**
     * Animates to the target at zoom 13.35. Finish and cancel both post
     * RESET_PICKUP_ANIMATION_FINISHED, so anyone waiting for that event is released either way.
     * Only on finish is the listener told, and only if the final target lies more than
     * RiderConsts.MAX_ITEMS meters from the requested one.
     */
    private void resetDropoffCamera(LatLng target, CameraResetListener listener) throws Exception {
        LOGGER.debug("resetDropoff: current camera target = " + getCameraTarget().toString() + ", requested target = " + target.toString());
        googleMap.animateCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder().target(target).zoom(13.35f).build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (SphericalUtil.computeDistanceBetween(target, getCameraTarget()) > RiderConsts.MAX_ITEMS) {
                    if (listener != null) {
                        listener.onReset(target, getCameraTarget());
                    }
                }
                LOGGER.debug("resetDropoff.onFinish: current camera target = " + getCameraTarget().toString() + ", requested target = " + target.toString());
                postEvent(new StartSetDropoffCameraChangeEvent(StartSetDropoffCameraChangeEvent.CameraEvent.RESET_PICKUP_ANIMATION_FINISHED));
            }

            @Override
            public void onCancel() {
                LOGGER.debug("resetDropoff.onCancel: current camera target = " + getCameraTarget().toString() + ", requested target = " + target.toString());
                postEvent(new StartSetDropoffCameraChangeEvent(StartSetDropoffCameraChangeEvent.CameraEvent.RESET_PICKUP_ANIMATION_FINISHED));
            }
        });
    }

    /**
     * Notifies every registered listener, then posts a CameraMoveCanceledEvent even when none is
     * registered.
     */
    private void notifyCameraMoveCanceled() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener listener : cameraListeners.values()) {
                listener.onCameraMoveCanceled();
            }
        }
        ViaRiderApplication.getInstance().getEventBus().post(new CameraMoveCanceledEvent());
    }

    /**
     * Notifies every registered listener of idle, then posts the same CameraMoveCanceledEvent as
     * the cancel path.
     */
    private void notifyCameraIdle() {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener listener : cameraListeners.values()) {
                listener.onCameraIdle();
            }
        }
        ViaRiderApplication.getInstance().getEventBus().post(new CameraMoveCanceledEvent());
    }

    /**
     * Unlike the idle and cancel paths, posts nothing to the event bus.
     */
    private void notifyCameraMoveStarted(int reason) {
        if (cameraListeners != null && !cameraListeners.isEmpty()) {
            for (CameraMoveListener listener : cameraListeners.values()) {
                listener.onCameraMoveStarted(reason);
            }
        }
    }

    /**
     * The else branch also runs when mapListener or googleMap is null, so a pending suppression is
     * cleared there as well.
     */
    private void handleCameraMoveCanceled() {
        if (mapListener != null && googleMap !=null && !suppressCameraCallback ) {
            mapListener.onCameraPositionChanged(googleMap.getCameraPosition());
        } else {
            suppressCameraCallback = false;
        }

        notifyCameraMoveCanceled();
    }

    /**
     * Same suppression rule as the cancel handler: one suppressed report is skipped and the flag
     * is cleared for the next.
     */
    private void handleCameraIdle() {
        if (mapListener != null && googleMap !=null && !suppressCameraCallback ) {
            mapListener.onCameraPositionChanged(googleMap.getCameraPosition());
        } else {
            suppressCameraCallback = false;
        }

        notifyCameraIdle();
    }

    private void handleCameraMove() {
        if(googleMap != null) {
            // Two buckets split at zoom 16: moving from 15.9 to 16.0 reports one ZOOM_IN, further
            // moves at 16 or above report nothing new.
            MapZoomChange zoomChange = googleMap.getCameraPosition().zoom >= 16.0f ? MapZoomChange.ZOOM_IN : MapZoomChange.ZOOM_OUT;

            // Do not create duplicate events.
            if (!zoomChange.equals(lastZoomChange)) {
                if (mapListener != null) {
                    mapListener.onZoomChanged(zoomChange);
                }
                lastZoomChange = zoomChange;
            }

            if (mapListener != null) {
                // Called on every camera move frame, unlike the zoom report.
                mapListener.onCameraMoving();
            }
        }
    }

    @Override
    public CameraPosition getCameraPosition() {
        return googleMap.getCameraPosition();
    }

    @Override
    public LatLng getCameraTarget() {
        return googleMap.getCameraPosition().target;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    @Override
    public void zoomBy(double d) {
        // Jumps without animation to the current zoom plus d, keeping the target; for example 15
        // with d of -1 gives 14.
        CameraPosition camera = googleMap.getCameraPosition();
        double newZoom = camera.zoom + d;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(googleMap.getCameraPosition().target, (float) newZoom);
        googleMap.moveCamera(update);
    }

    /**
     * Runs for 1000 ms when aboutToStart and 400 ms otherwise. Finish posts
     * SET_PICKUP_ANIMATION_FINISHED with the final camera position. Cancel or any exception from
     * animateCamera posts SET_PICKUP_ANIMATION_CANCELLED, so one of the two events is always
     * posted.
     */
    public void animateCamera(CameraUpdate cameraUpdate, boolean aboutToStart) {
        int durationMs;
        if (aboutToStart) {
            durationMs = 1000;
        } else {
            durationMs = 400;
        }

        try {
            LOGGER.debug("animateCamera durationMs:" + durationMs);
            googleMap.animateCamera(cameraUpdate, durationMs, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    postEvent(new StartSetDropoffCameraChangeEvent(getCameraPosition(), StartSetDropoffCameraChangeEvent.CameraEvent.SET_PICKUP_ANIMATION_FINISHED, true));
                }

                @Override
                public void onCancel() {
                    postEvent(new StartSetDropoffCameraChangeEvent(StartSetDropoffCameraChangeEvent.CameraEvent.SET_PICKUP_ANIMATION_CANCELLED));
                }
            });
        } catch (Exception e) {
            postEvent(new StartSetDropoffCameraChangeEvent(StartSetDropoffCameraChangeEvent.CameraEvent.SET_PICKUP_ANIMATION_CANCELLED));
        }
    }

    /**
     * Animates to the van at zoom 17 with no end callback; the callback runs right after the
     * animation is requested.
     */
    public void showVanLocation(@NonNull LatLng vanLatLng, @Nullable final MapActivity.Callback callback) {
        LOGGER.debug("IN_RIDE, showVanLocation");

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(17);
        builder.target(vanLatLng);

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));

        if (callback != null) {
            callback.method();
        }
    }

    /**
     * Fits the pickup pin and current location with padding offset plus routeOtp plus the top
     * dimension; for example offset 200 and routeOtp 50 give 250 plus the top dimension. The
     * framing is gated by cameraAnimating like animateToBounds. It also sets a map-loaded callback
     * that repeats the whole call once per map.
     */
    public void showMyLocationAndPickup(@NonNull final LatLng pickupPinLatLng, @NonNull final Location currLocation,
                                        @Nullable final MapActivity.Callback callback, int routeOtp) {
        LOGGER.debug("IN_RIDE, showMyLocAndPickup");

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (pickupPinLatLng != null) {
            builder.include(pickupPinLatLng);
        }
        if (currLocation != null) {
            builder.include(new LatLng(currLocation.getLatitude(), currLocation.getLongitude()));
        }

        LatLngBounds bounds = builder.build();

        int totalOffset = offset + routeOtp;
        LOGGER.debug("BOARDING_CHECK, showMyLocAndPickup, " + offset);

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, totalOffset +
                getResources().getDimensionPixelOffset(R.dimen.map_offset_top));
        try {
            if (!cameraAnimating) {
                cameraAnimating = true;
                // Uses a fixed 400 ms duration, unlike animateToBounds which uses the map's
                // default.
                googleMap.animateCamera(update, 400, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        cameraAnimating = false;
                    }

                    @Override
                    public void onCancel() {
                        lastCameraPosition = googleMap.getCameraPosition();
                        cameraAnimating = false;
                    }

                });
            }

        } catch (IllegalStateException e) {
            cameraAnimating = false;
            LOGGER.debug("Can't animatie camera: " + e.getMessage());
        }

        if (callback != null) {
            callback.method();
        }

        // Replaces any previously set map-loaded callback; the rerun also invokes the callback a
        // second time.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Reruns only when hosted by a MapActivity, and only once until setMap resets
                // mapLoaded.
                if (activity instanceof MapActivity && !mapLoaded) {
                    showMyLocationAndPickup(pickupPinLatLng, currLocation, callback, routeOtp);
                    mapLoaded = true;
                }
            }
        });
    }

    @Override
    public void scrollBy(float v, float v1) {
        // Scrolls by the given pixel amounts at once, without animation.
        CameraUpdate update = CameraUpdateFactory.scrollBy(v, v1);
        googleMap.moveCamera(update);
    }

    /**
     * Uses the offset argument rather than the field, ignores cameraAnimating and leaves
     * lastCameraPosition unchanged.
     */
    public void showOriginAndDestination(@NonNull LatLng source, @NonNull LatLng destination, int offset, GoogleMap.CancelableCallback callback ) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(source);
        builder.include(destination);
        LatLngBounds bounds = builder.build();
        LOGGER.debug("BOARDING_CHECK, showOriginAndDestination, offset= " + offset);
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, offset);
        googleMap.animateCamera(update, callback);
    }

    public void showBounds(@NonNull LatLng source, @NonNull LatLng destination, boolean aboutToStart) {
        // aboutToStart is passed as isRide, so it switches to ride padding: the offset field
        // doubled plus the spacer.
        animateToBounds(source, destination, false, offset, null, aboutToStart, 0);
    }

    public void showBoundsWithOffset(@NonNull LatLng point1, @NonNull LatLng point2, boolean useCurrentLocation,
                                     int bottomPossibleOffset, MapActivity.Callback callback, boolean isRide,
                                     int additionalOffset) {
        animateToBounds(point1, point2, useCurrentLocation, bottomPossibleOffset, callback,
                isRide, additionalOffset);
    }

    @Override
    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        mapLoaded = false;
        bindMapListeners();
    }

    public boolean isStartPositionSet() {
        return startPositionSet;
    }


    /**
     * Reflects only the most recent camera move start.
     */
    public boolean isMovedByUser() {
        return movedByUser;
    }

    @Override
    public void restoreCameraState(boolean appReturnedToForeground) {
        if (appReturnedToForeground && lastCameraPosition != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(lastCameraPosition.target);
            GoogleMapCameraController.this.googleMap.moveCamera(update);
            postCameraState(true, null);
            return;
        }
        postCameraState(false, null);
    }

    /**
     * A second listener of an already registered class is ignored, even if it is a different
     * instance; the first one stays.
     */
    public void addCameraListener(@NonNull CameraMoveListener listener) {
        if (cameraListeners == null) {
            cameraListeners = new ConcurrentHashMap<>();
        }
        LOGGER.debug("CAM_LISTENER: Adding map camera listener: " + listener.getClass().getCanonicalName());

        if (!cameraListeners.containsKey(listener.getClass().getName())) {
            cameraListeners.put(listener.getClass().getName(), listener);
        }
    }

    @Override
    public void restoreLastCameraPosition() {
        if (lastCameraPosition != null) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(lastCameraPosition.target);
            GoogleMapCameraController.this.googleMap.moveCamera(update);
        }
    }

    /**
     * Does nothing when the activity is unavailable. With no last location it uses the city
     * center, replacing each coordinate that is exactly 0.0 with the configured default's
     * coordinate. For example a center of lat 0.0 and lng 10 becomes the default latitude with lng
     * 10.
     */
    public void centerOnLastKnownLocation(boolean withZoom, int zoom, CompletionListener completion) {
        if (EmailUtils.isActivityAvailable(activity)) {
            LatLng lastLatLng;
            if (lastLocation == null) {
                double lat = (cityRepository.getCity().getCityCenter().getLat() != 0.0) ? cityRepository.getCity().getCityCenter().getLat() : ConfigManager.LocationManagerConfig.getDefaultLocation().getLatitude();
                double lon = (cityRepository.getCity().getCityCenter().getLng() != 0.0) ? cityRepository.getCity().getCityCenter().getLng() : ConfigManager.LocationManagerConfig.getDefaultLocation().getLongitude();
                lastLatLng = new LatLng(lat, lon);
            } else {
                lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
            LOGGER.debug("GEOCODER_CHECK, centerOnLastKnownLocation: " + lastLatLng);

            moveCameraTo(lastLatLng, null, withZoom, zoom, completion);
        }
    }

    public void centerOnLocation(@NonNull Location location) {
        final LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        animateToLocation(myLatLng);
    }

    /**
     * Does nothing, and never calls completion, when googleMap is null. Keeps the current zoom
     * unless withZoom is true. Completion runs on both finish and cancel, but postCameraState only
     * on finish.
     */
    public void moveCameraTo(LatLng latLng, String addressToResolve, boolean withZoom, int zoom, CompletionListener completion) {
        if (googleMap != null) {
            // A non-empty address suppresses the next position report because postCameraState will
            // post that address; an empty or null one clears any pending suppression.
            boolean shouldSuppress = !TextUtils.isEmpty(addressToResolve);
            suppressCameraCallback = shouldSuppress;

            googleMap.animateCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().
                            target(latLng).zoom(withZoom ? zoom : googleMap.getCameraPosition().zoom).build()),
                    400, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            postCameraState(false, addressToResolve);
                            if (completion != null) {
                                completion.onComplete();
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (completion != null) {
                                completion.onComplete();
                            }
                        }
                    });
        }
    }

    public int getOffset() {
        return offset;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * True when location services are off, no last location is known, latLng is null, or the
     * distance is 1000 meters or more; 999 meters gives false.
     */
    public boolean isFarFromLastLocation(@NonNull LatLng latLng) {
        return !LocationUtils.isLocationServicesEnabled(activity)
                || lastLocation == null || latLng == null
                || SphericalUtil.computeDistanceBetween(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), latLng) >= 1000.0;
    }

    /**
     * Jumps without animation to zoom 17, snapshots the camera and posts an AddressSetEvent, then
     * marks the start position as set.
     */
    public void moveCameraToStartPosition(@NonNull LatLng latlng) {
        LOGGER.debug("moveCameraToStartPosition(" + latlng.toString() + ")");
        googleMap.moveCamera(CameraUpdateFactory
                .newCameraPosition(new CameraPosition.Builder().target(latlng).zoom(17.0f).build()));
        postCameraState(false, null);
        startPositionSet = true;
    }

    /**
     * Sets movingProgrammatically so the coming move start counts as user-moved, and posts a
     * started event. The finished event and camera state are posted only on finish; on cancel
     * nothing is posted.
     */
    public void animateToLocation(@NonNull LatLng latLng) {
        movingProgrammatically = true;
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(17);
        builder.target(latLng);
        ViaRiderApplication.getInstance().getEventBus().post(new CameraAnimationStartedEvent(true));
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                ViaRiderApplication.getInstance().getEventBus().post(new CameraAnimationFinishedEvent());
                postCameraState(false, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }


    public void removeCameraListener(@NonNull CameraMoveListener listener){
        LOGGER.debug("CAM_LISTENER: Removing map camera listener: " + listener.getClass().getCanonicalName());
        if (cameraListeners != null && cameraListeners.containsKey(listener.getClass().getName())) {
            LOGGER.debug("CAM_LISTENER: Removing map camera listener. Size before: " + cameraListeners.size());
            cameraListeners.remove(listener.getClass().getName());
            LOGGER.debug("CAM_LISTENER: Removing map camera listener. Size after: " + cameraListeners.size());
        }
    }

    /**
     * Whether a framing animation (route bounds, or the rider and pickup) is running.
     */
    public boolean isCameraAnimating() {
        return cameraAnimating;
    }
}
