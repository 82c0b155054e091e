package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hannover.rider.R;
import via.rider.callbacks.MapPointFilter;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.eventbus.event.MarkerEvent;
import via.rider.frontend.entity.location.UserVisibleLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.model.PolygonPoint;
import via.rider.model.RouteSegment;

/**
 * Keeps the markers of the booking map: the rider, the pickup and dropoff pins, the van of the
 * ride and one car marker per ride supplier. The pin being placed (the current marker) follows
 * the camera while the rider moves the map and is lifted while the map is dragged. Heartbeats
 * move the van and the ride's pickup and dropoff; while the van is tracked, the bounds of the
 * ride are handed to the route bounds callback.
 */
public class MarkerController extends BaseMapController {

    private static final ViaLogger logger = ViaLogger.getLogger(MarkerController.class);

    /** Markers closer than this many meters to a point stand at it. */
    private static final double SAME_POSITION_METERS = 1d;
    private static final float ANCHOR_U = 0.5f;
    private static final float ANCHOR_V = 1f;
    /** The pin is lifted by this part of its height while the map is dragged. */
    private static final float LIFTED_ANCHOR_V = 1.3f;
    private static final float OUT_OF_AREA_ALPHA = 0.5f;
    private static final float HIGHLIGHT_DIM_ALPHA = 0.4f;

    @NonNull
    private final BookingMapController bookingMapController;

    @Nullable
    private Marker userMarker;
    @Nullable
    private Marker pickupMarker;
    @Nullable
    private Marker dropoffMarker;
    @Nullable
    private Marker vanMarker;
    @Nullable
    private Marker currentMarker;
    /** The car markers of the ride suppliers, by supplier name, in the order they were added. */
    private final Map<String, Marker> carMarkers = new LinkedHashMap<>();
    /** The line of the ride: pickup, van, dropoff. */
    @Nullable
    private Polyline routeLine;
    @Nullable
    private Marker highlightedMarker;

    @Nullable
    private BitmapDescriptor markerIcon;
    @Nullable
    private BitmapDescriptor destinationIcon;
    @Nullable
    private BitmapDescriptor vanIcon;
    /** Pixel sizes of the pickup and dropoff icons given; 0 while none was given. */
    private int markerIconWidth;
    private int markerIconHeight;
    private int destinationIconWidth;
    private int destinationIconHeight;

    @Nullable
    private MapPointFilter locationFilter;
    @Nullable
    private RouteBoundsCallback routeBoundsCallback;
    private boolean tracking;
    private boolean currentMarkerLifted;

    public MarkerController(Activity activity, GoogleMap googleMap, @NonNull BookingMapController bookingMapController) {
        super(activity, googleMap);
        this.bookingMapController = bookingMapController;
    }

    // ---------------------------------------------------------------------------------------------
    // the markers

    @Nullable
    public Marker getUserMarker() {
        return userMarker;
    }

    @Nullable
    public Marker getVanMarker() {
        return vanMarker;
    }

    @Nullable
    public Marker getDropoffMarker() {
        return dropoffMarker;
    }

    @Nullable
    public Marker getPickupMarker() {
        return pickupMarker;
    }

    @Nullable
    public Marker getCurrentMarker() {
        return currentMarker;
    }

    /** The line of the ride, while it is drawn. */
    @Nullable
    public Polyline getRouteLine() {
        return routeLine;
    }

    public int getVanMarkerCount() {
        return vanMarker != null ? 1 : 0;
    }

    public int getDropoffMarkerCount() {
        return dropoffMarker != null ? 1 : 0;
    }

    public int getRiderMarkerCount() {
        return userMarker != null ? 1 : 0;
    }

    /** The pickup and dropoff markers of the route. */
    public int getRouteMarkerCount() {
        return (pickupMarker != null ? 1 : 0) + (dropoffMarker != null ? 1 : 0);
    }

    public int getCarMarkerCount() {
        return carMarkers.size();
    }

    /** The place of the supplier's car marker among the car markers, or -1 when it has none. */
    public int getMarkerIndexByKey(@NonNull String markerKey) {
        return new ArrayList<>(carMarkers.keySet()).indexOf(markerKey);
    }

    /** Whether one of the markers stands at the position. */
    public boolean isMarkerAt(LatLng latLng) {
        if (latLng == null) {
            return false;
        }
        for (Marker marker : getAllMarkers()) {
            if (SphericalUtil.computeDistanceBetween(marker.getPosition(), latLng) <= SAME_POSITION_METERS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the pin of the address (at the position, or the camera's target when none is given)
     * and makes it the current marker.
     */
    public void setAddressMarker(@NonNull AddressType addressType, @Nullable LatLng latLng) {
        if (googleMap == null) {
            return;
        }
        LatLng position = latLng != null ? latLng : getCameraTarget();
        Marker marker = placeAddressMarker(addressType, position);
        if (marker != null) {
            currentMarker = marker;
        }
    }

    /** Shows or hides the pin of the address, placing it first when there is none. */
    public void setAddressMarkerVisible(@NonNull AddressType addressType, @Nullable LatLng latLng, boolean visible) {
        Marker marker = addressType == AddressType.DROPOFF ? dropoffMarker : pickupMarker;
        if (marker == null && visible && googleMap != null) {
            marker = placeAddressMarker(addressType, latLng != null ? latLng : getCameraTarget());
        }
        if (marker != null) {
            marker.setVisible(visible);
        }
    }

    /** Adds the car marker of the supplier at the position, or moves it there. */
    public void showMarkerForSupplier(LatLng latLng, RideSupplier rideSupplier, boolean isAnimated) {
        if (latLng == null || rideSupplier == null || googleMap == null) {
            return;
        }
        String key = rideSupplier.name();
        Marker marker = carMarkers.get(key);
        if (marker == null) {
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(activity.getString(rideSupplier.getTextId()))
                    .icon(vanIcon != null ? vanIcon : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            if (marker == null) {
                return;
            }
            marker.setTag(key);
            carMarkers.put(key, marker);
        } else {
            marker.setPosition(latLng);
        }
        marker.setVisible(passesFilter(latLng));
        if (isAnimated) {
            highlight(marker);
        }
    }

    /** Moves the current marker to the position. */
    public void updateMarkerAt(LatLng latLng) {
        if (currentMarker != null && latLng != null) {
            currentMarker.setPosition(latLng);
        }
    }

    /** Moves the rider's marker to the rider's position, adding it when there is none. */
    public void updateMarkerFor(LatLng latLng) {
        if (latLng == null || googleMap == null) {
            return;
        }
        if (userMarker == null) {
            userMarker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .anchor(ANCHOR_U, ANCHOR_U)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
        } else {
            userMarker.setPosition(latLng);
        }
    }

    /** Moves the current marker to the position; outside the service area it is shown faded. */
    public void updateMarkerPosition(LatLng latLng, boolean isInServiceArea) {
        updateMarkerAt(latLng);
        if (currentMarker != null) {
            currentMarker.setAlpha(isInServiceArea ? 1f : OUT_OF_AREA_ALPHA);
        }
    }

    public void setMarkerVisibility(boolean visible) {
        if (currentMarker != null) {
            currentMarker.setVisible(visible);
        }
    }

    public void hideDestinationMarker() {
        if (dropoffMarker != null) {
            dropoffMarker.setVisible(false);
        }
    }

    public void hideRouteMarkers() {
        if (pickupMarker != null) {
            pickupMarker.setVisible(false);
        }
        if (dropoffMarker != null) {
            dropoffMarker.setVisible(false);
        }
        if (routeLine != null) {
            routeLine.setVisible(false);
            bookingMapController.notifyRouteHidden();
        }
    }

    public void hideAllMarkers() {
        for (Marker marker : getAllMarkers()) {
            marker.setVisible(false);
        }
        if (routeLine != null) {
            routeLine.setVisible(false);
            bookingMapController.notifyRouteHidden();
        }
    }

    /** Hides the car markers of the ride suppliers; {@link #showCarMarkers} brings them back. */
    public void hideCarMarkers() {
        for (Marker marker : carMarkers.values()) {
            marker.setVisible(false);
        }
    }

    /** Shows the car markers of the ride suppliers again, where the filter lets them. */
    public void showCarMarkers() {
        applyFilterToCars();
    }

    /** Shows the markers again with their icons, car markers only where the filter lets them. */
    public void updateMarkers() {
        if (pickupMarker != null) {
            applyIcon(pickupMarker, markerIcon);
            pickupMarker.setVisible(true);
        }
        if (dropoffMarker != null) {
            applyIcon(dropoffMarker, destinationIcon);
            dropoffMarker.setVisible(true);
        }
        if (vanMarker != null) {
            applyIcon(vanMarker, vanIcon);
            vanMarker.setVisible(true);
        }
        if (userMarker != null) {
            userMarker.setVisible(true);
        }
        if (routeLine != null) {
            routeLine.setVisible(true);
        }
        applyFilterToCars();
    }

    /** Removes every marker and the route line from the map. */
    public void clearMarkers() {
        for (Marker marker : getAllMarkers()) {
            marker.remove();
        }
        userMarker = null;
        pickupMarker = null;
        dropoffMarker = null;
        vanMarker = null;
        currentMarker = null;
        highlightedMarker = null;
        carMarkers.clear();
        clearRouteOverlays();
    }

    public void clearPickupMarkers() {
        if (pickupMarker != null) {
            removePin(pickupMarker);
            pickupMarker = null;
        }
    }

    public void clearRouteOverlays() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
            bookingMapController.notifyRouteCleared();
        }
    }

    /** Takes a pin off the map, and out of the current and highlighted marker it may be. */
    private void removePin(Marker pin) {
        pin.remove();
        if (currentMarker == pin) {
            currentMarker = null;
        }
        if (highlightedMarker == pin) {
            highlightedMarker = null;
        }
    }

    /** Removes the dropoff pin from the map. */
    public void clearDropoffMarker() {
        if (dropoffMarker != null) {
            removePin(dropoffMarker);
            dropoffMarker = null;
        }
    }

    /** Removes the van of the ride from the map. */
    public void clearVanMarker() {
        if (vanMarker != null) {
            vanMarker.remove();
            if (highlightedMarker == vanMarker) {
                highlightedMarker = null;
            }
            vanMarker = null;
        }
    }

    /** Places the dropoff pin at the ride's dropoff, without making it the pin being placed. */
    public void setDropoffPosition(@NonNull LatLng latLng) {
        placeAddressMarker(AddressType.DROPOFF, latLng);
    }

    /** Forgets the lifted and highlighted state of the route's markers. */
    public void clearRouteMarkerState() {
        resetRoutePadding();
        if (highlightedMarker == pickupMarker || highlightedMarker == dropoffMarker) {
            resetMarkerHighlight();
        }
    }

    /** Closes the info windows of the markers. */
    public void clearMarkerOverlays() {
        for (Marker marker : getAllMarkers()) {
            marker.hideInfoWindow();
        }
    }

    /** Shows every marker at full strength again. */
    public void clearMarkerHighlights() {
        for (Marker marker : getAllMarkers()) {
            marker.setAlpha(1f);
        }
    }

    public void resetMarkerHighlight() {
        highlightedMarker = null;
        clearMarkerHighlights();
    }

    /** Removes the pins and the van and places the current pin at the camera's target again. */
    public void resetMarkers() {
        AddressType addressType = currentMarker != null && currentMarker == dropoffMarker ? AddressType.DROPOFF : AddressType.PICKUP;
        clearPickupMarkers();
        if (dropoffMarker != null) {
            dropoffMarker.remove();
            dropoffMarker = null;
        }
        if (vanMarker != null) {
            vanMarker.remove();
            vanMarker = null;
        }
        clearRouteOverlays();
        currentMarker = null;
        highlightedMarker = null;
        if (googleMap != null) {
            setAddressMarker(addressType, null);
        }
    }

    public void resetMarkerState() {
        tracking = false;
        resetCameraPadding();
        resetMarkerHighlight();
    }

    /** Puts the pickup pin back on its point after it was lifted. */
    public void resetPickupPadding() {
        if (pickupMarker != null) {
            pickupMarker.setAnchor(ANCHOR_U, ANCHOR_V);
        }
        if (currentMarker == pickupMarker) {
            currentMarkerLifted = false;
        }
    }

    /** Puts the current pin back on its point after it was lifted. */
    public void resetCameraPadding() {
        if (currentMarker != null) {
            currentMarker.setAnchor(ANCHOR_U, ANCHOR_V);
        }
        currentMarkerLifted = false;
    }

    /** Puts the route's pins back on their points. */
    public void resetRoutePadding() {
        resetPickupPadding();
        if (dropoffMarker != null) {
            dropoffMarker.setAnchor(ANCHOR_U, ANCHOR_V);
        }
        if (currentMarker == dropoffMarker) {
            currentMarkerLifted = false;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // icons

    public void setMarkerIcon(Drawable icon) {
        markerIcon = toDescriptor(icon);
        if (icon != null) {
            markerIconWidth = Math.max(1, icon.getIntrinsicWidth());
            markerIconHeight = Math.max(1, icon.getIntrinsicHeight());
        }
        applyIcon(pickupMarker, markerIcon);
    }

    public void setDestinationIcon(Drawable icon) {
        destinationIcon = toDescriptor(icon);
        if (icon != null) {
            destinationIconWidth = Math.max(1, icon.getIntrinsicWidth());
            destinationIconHeight = Math.max(1, icon.getIntrinsicHeight());
        }
        applyIcon(dropoffMarker, destinationIcon);
    }

    /** Width in pixels of the pickup pin's icon; the app's pickup pin until an icon is given. */
    public int getPickupIconWidth() {
        return markerIconWidth > 0 ? markerIconWidth : drawableSize(R.drawable.pickup_marker, true);
    }

    public int getPickupIconHeight() {
        return markerIconHeight > 0 ? markerIconHeight : drawableSize(R.drawable.pickup_marker, false);
    }

    /** Width in pixels of the dropoff pin's icon; the app's dropoff pin until an icon is given. */
    public int getDropoffIconWidth() {
        return destinationIconWidth > 0 ? destinationIconWidth : drawableSize(R.drawable.dropoff_marker, true);
    }

    public int getDropoffIconHeight() {
        return destinationIconHeight > 0 ? destinationIconHeight : drawableSize(R.drawable.dropoff_marker, false);
    }

    private int drawableSize(@DrawableRes int drawableId, boolean width) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableId, null);
        if (drawable == null) {
            return 0;
        }
        return width ? drawable.getIntrinsicWidth() : drawable.getIntrinsicHeight();
    }

    public void setVanIcon(Drawable icon) {
        vanIcon = toDescriptor(icon);
        applyIcon(vanMarker, vanIcon);
        for (Marker marker : carMarkers.values()) {
            applyIcon(marker, vanIcon);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // filters, errors, events

    /** Shows car markers only inside the area the filter lets through. */
    public void applyServiceAreaFilter(MapPointFilter filter) {
        setLocationFilter(filter);
    }

    public void setLocationFilter(@Nullable MapPointFilter locationFilter) {
        this.locationFilter = locationFilter;
        applyFilterToCars();
    }

    /** Shows the error's message in the current pin's info window. */
    public void showApiError(APIError error) {
        if (currentMarker != null && error != null) {
            currentMarker.setTitle(error.getMessage());
            currentMarker.showInfoWindow();
        }
    }

    /**
     * A marker event: the pin of the event's type (an {@link AddressType} ordinal) is placed at the
     * event's camera target, or removed when the event has no position.
     */
    public void onMarkerEvent(MarkerEvent markerEvent) {
        if (markerEvent == null) {
            return;
        }
        int type = markerEvent.getMarkerType();
        AddressType addressType = type >= 0 && type < AddressType.values().length ? AddressType.values()[type] : AddressType.PICKUP;
        if (markerEvent.getPosition() == null) {
            Marker marker = addressType == AddressType.DROPOFF ? dropoffMarker : pickupMarker;
            if (marker != null) {
                marker.setVisible(false);
            }
        } else {
            setAddressMarker(addressType, markerEvent.getPosition().target);
        }
    }

    /** Moves the van, pickup and dropoff to the ride's places and reports the ride's bounds while tracked. */
    public void onHeartBeat(HeartBeatResponse heartBeatResponse, boolean isInitialHeartbeat) {
        if (heartBeatResponse == null || googleMap == null) {
            return;
        }
        RideDetails rideDetails = heartBeatResponse.getCurrentRideDetails();
        RideInfo rideInfo = rideDetails != null ? rideDetails.getRideInfo() : null;
        if (rideInfo == null) {
            return;
        }
        LatLng pickup = taskLatLng(rideInfo.getPickup());
        LatLng dropoff = taskLatLng(rideInfo.getDropoff());
        LatLng van = rideInfo.getVanInfo() != null ? latLngOf(rideInfo.getVanInfo().getCurrentLocation()) : null;
        if (pickup != null) {
            placeAddressMarker(AddressType.PICKUP, pickup);
        }
        if (dropoff != null) {
            placeAddressMarker(AddressType.DROPOFF, dropoff);
        }
        if (van != null) {
            if (vanMarker == null) {
                vanMarker = googleMap.addMarker(new MarkerOptions()
                        .position(van)
                        .anchor(ANCHOR_U, ANCHOR_U)
                        .icon(vanIcon != null ? vanIcon : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            } else {
                vanMarker.setPosition(van);
            }
        }
        drawRouteLine(pickup, van, dropoff);
        if (isInitialHeartbeat) {
            logger.debug("MARKERS, initial heartbeat, ride markers placed");
        }
        if (tracking && van != null && routeBoundsCallback != null) {
            LatLngBounds.Builder builder = LatLngBounds.builder().include(van);
            List<LatLng> points = new ArrayList<>();
            points.add(van);
            if (pickup != null) {
                builder.include(pickup);
                points.add(pickup);
            }
            if (dropoff != null) {
                builder.include(dropoff);
                points.add(dropoff);
            }
            LatLng center = builder.build().getCenter();
            routeBoundsCallback.onBoundsChanged(new PolygonPoint(van), center, centroid(points));
        }
    }

    /** The van is tracked: the ride's bounds go to the callback on each heartbeat. */
    public void setRouteBoundsCallback(@Nullable RouteBoundsCallback routeBoundsCallback) {
        this.routeBoundsCallback = routeBoundsCallback;
        this.tracking = routeBoundsCallback != null;
    }

    public void stopTracking() {
        tracking = false;
    }

    // ---------------------------------------------------------------------------------------------
    // map events

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        boolean sameMap = googleMap == this.googleMap;
        super.onMapReady(googleMap);
        if (sameMap) {
            // the map handed again (the view model does on each boarded heartbeat) still shows the markers and the line
            return;
        }
        // The markers belonged to the former map.
        userMarker = null;
        pickupMarker = null;
        dropoffMarker = null;
        vanMarker = null;
        currentMarker = null;
        highlightedMarker = null;
        routeLine = null;
        carMarkers.clear();
    }

    /** While the map is dragged the current pin is lifted and follows the camera. */
    @Override
    public void onCameraDrag(float distanceX, float distanceY) {
        if (!gesturesEnabled || currentMarker == null) {
            return;
        }
        if (!currentMarkerLifted) {
            currentMarker.setAnchor(ANCHOR_U, LIFTED_ANCHOR_V);
            currentMarkerLifted = true;
        }
        currentMarker.setPosition(getCameraTarget());
    }

    @Override
    public void onMapScrolled(float x, float y) {
        if (gesturesEnabled && currentMarker != null) {
            currentMarker.setPosition(getCameraTarget());
        }
    }

    @Override
    public void onZoomChanged(double zoom) {
        if (currentMarker != null) {
            currentMarker.setPosition(getCameraTarget());
        }
    }

    /** The rider moved the map: the van is no longer followed. */
    @Override
    public void onScrolled() {
        tracking = false;
    }

    @Override
    public void onDoubleTap() {
        tracking = false;
    }

    /**
     * The camera stopped: the current pin drops onto the camera's target, faded when that lies
     * outside the service area.
     */
    @Override
    public void onCameraIdle() {
        if (currentMarker != null) {
            LatLng target = getCameraTarget();
            currentMarker.setPosition(target);
            currentMarker.setAlpha(bookingMapController.isInServiceArea(target) ? 1f : OUT_OF_AREA_ALPHA);
        }
        resetCameraPadding();
    }

    // ---------------------------------------------------------------------------------------------

    @Nullable
    private Marker placeAddressMarker(@NonNull AddressType addressType, @Nullable LatLng position) {
        if (position == null || googleMap == null) {
            return null;
        }
        boolean dropoff = addressType == AddressType.DROPOFF;
        Marker marker = dropoff ? dropoffMarker : pickupMarker;
        if (marker == null) {
            BitmapDescriptor icon = dropoff ? destinationIcon : markerIcon;
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(position)
                    .anchor(ANCHOR_U, ANCHOR_V)
                    .icon(icon != null ? icon : BitmapDescriptorFactory.defaultMarker(
                            dropoff ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_VIOLET)));
            if (dropoff) {
                dropoffMarker = marker;
            } else {
                pickupMarker = marker;
            }
        } else {
            marker.setPosition(position);
            marker.setVisible(true);
        }
        return marker;
    }

    private void drawRouteLine(@Nullable LatLng pickup, @Nullable LatLng van, @Nullable LatLng dropoff) {
        List<LatLng> points = new ArrayList<>();
        if (pickup != null) {
            points.add(pickup);
        }
        if (van != null) {
            points.add(van);
        }
        if (dropoff != null) {
            points.add(dropoff);
        }
        if (points.size() < 2) {
            clearRouteOverlays();
            return;
        }
        if (routeLine == null) {
            bookingMapController.notifyRouteStart();
            routeLine = googleMap.addPolyline(new PolylineOptions().addAll(points)
                    .width(getResources().getDisplayMetrics().density * 4));
            bookingMapController.notifyPolylineAdded(routeLine);
        } else {
            routeLine.setPoints(points);
        }
        bookingMapController.notifyRouteSelected(new RouteSegment(points));
    }

    private void highlight(@NonNull Marker marker) {
        highlightedMarker = marker;
        for (Marker other : getAllMarkers()) {
            other.setAlpha(other == marker ? 1f : HIGHLIGHT_DIM_ALPHA);
        }
    }

    private void applyFilterToCars() {
        for (Marker marker : carMarkers.values()) {
            marker.setVisible(passesFilter(marker.getPosition()));
        }
    }

    private boolean passesFilter(LatLng latLng) {
        return locationFilter == null || locationFilter.isWithinBounds(latLng);
    }

    @NonNull
    private List<Marker> getAllMarkers() {
        List<Marker> markers = new ArrayList<>();
        if (userMarker != null) {
            markers.add(userMarker);
        }
        if (pickupMarker != null) {
            markers.add(pickupMarker);
        }
        if (dropoffMarker != null) {
            markers.add(dropoffMarker);
        }
        if (vanMarker != null) {
            markers.add(vanMarker);
        }
        if (currentMarker != null && !markers.contains(currentMarker)) {
            markers.add(currentMarker);
        }
        markers.addAll(carMarkers.values());
        return markers;
    }

    private static void applyIcon(@Nullable Marker marker, @Nullable BitmapDescriptor icon) {
        if (marker != null && icon != null) {
            marker.setIcon(icon);
        }
    }

    @Nullable
    private static BitmapDescriptor toDescriptor(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Nullable
    private static LatLng taskLatLng(@Nullable RideTask task) {
        return task != null ? latLngOf(task.getLocation()) : null;
    }

    @Nullable
    private static LatLng latLngOf(@Nullable UserVisibleLocation location) {
        return location != null && location.getLatlng() != null ? location.getLatlng().getGoogleStyleLatLng() : null;
    }

    @Nullable
    private static LatLng centroid(@NonNull List<LatLng> points) {
        if (points.isEmpty()) {
            return null;
        }
        double lat = 0;
        double lng = 0;
        for (LatLng point : points) {
            lat += point.latitude;
            lng += point.longitude;
        }
        return new LatLng(lat / points.size(), lng / points.size());
    }
}
