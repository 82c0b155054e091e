package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import via.rider.controllers.AppStateController;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.model.PolygonPoint;

/**
 * The route state of the booked ride over the booking map, whose marker controller draws the ride
 * from the heartbeat (the route line and the two ride tasks, the pickup and dropoff markers). It
 * reports once that the ride is drawn, keeps the pickup inside the service area bounds it was
 * given, and clears the ride's route and tasks when asked.
 */
public class PickupMapController implements AppStateController.Listener {

    @Nullable
    private final GoogleMap googleMap;
    /** The booking map's markers, which the ride is drawn with; set by {@link BookingMapController#setRouteState}. */
    @Nullable
    private MarkerController markers;
    @Nullable
    private LatLngBounds bounds;
    @Nullable
    private Runnable onReadyListener;
    private boolean readyReported;

    public PickupMapController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    void setMarkers(@NonNull MarkerController markers) {
        this.markers = markers;
    }

    /** Runs once, when the ride is drawn for the first time. */
    public void setOnReadyListener(@Nullable Runnable onReadyListener) {
        this.onReadyListener = onReadyListener;
        readyReported = false;
    }

    @Override
    public void onHeartBeat(@Nullable HeartBeatResponse response, boolean wasRideStatusChanged) {
        RideDetails rideDetails = response != null ? response.getCurrentRideDetails() : null;
        RideStatus status = rideDetails != null ? rideDetails.getRideStatus() : null;
        if (!RideStatus.ACCEPTED.equals(status) && !RideStatus.BOARDED.equals(status)) {
            // the ride is gone (the view model resets the booking map): the next ride is reported again
            readyReported = false;
            return;
        }
        RideInfo rideInfo = rideDetails.getRideInfo();
        LatLng pickup = rideInfo != null ? toLatLng(rideInfo.getPickup()) : null;
        LatLng dropoff = rideInfo != null ? toLatLng(rideInfo.getDropoff()) : null;
        // the booking map gets the heartbeat too and draws the ride: its markers and its route line
        if (pickup == null || dropoff == null || !isRouteShown()) {
            return;
        }
        if (!readyReported && onReadyListener != null) {
            readyReported = true;
            onReadyListener.run();
        }
    }

    @Nullable
    private static LatLng toLatLng(@Nullable RideTask task) {
        if (task == null || task.getLocation() == null || task.getLocation().getLatlng() == null) {
            return null;
        }
        return task.getLocation().getLatlng().getGoogleStyleLatLng();
    }

    /** Removes the route and the task markers from the booking map. */
    public void clearMap() {
        if (markers != null) {
            markers.clearRouteOverlays();
            markers.clearPickupMarkers();
            markers.clearDropoffMarker();
        }
        readyReported = false;
    }

    public boolean isRouteShown() {
        return markers != null && markers.getRouteLine() != null;
    }

    public boolean isRouteTasksShown() {
        return markers != null && (markers.getPickupMarker() != null || markers.getDropoffMarker() != null);
    }

    /**
     * Screen areas covered by bubbles over the map (info windows): a ride marker under one of them
     * is faded so the bubble stays readable.
     */
    public void setObstructingRects(@NonNull Rect... rects) {
        if (markers != null) {
            fadeIfObstructed(markers.getPickupMarker(), rects);
            fadeIfObstructed(markers.getDropoffMarker(), rects);
        }
    }

    private void fadeIfObstructed(@Nullable Marker marker, @NonNull Rect[] rects) {
        if (marker == null || googleMap == null) {
            return;
        }
        Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
        boolean obstructed = false;
        for (Rect rect : rects) {
            if (rect != null && rect.contains(point.x, point.y)) {
                obstructed = true;
                break;
            }
        }
        marker.setAlpha(obstructed ? 0.3f : 1f);
    }

    /** Widens the known bounds by the point (for example a service area corner that came into view). */
    public void updateBounds(@NonNull PolygonPoint polygonPoint) {
        LatLng point = polygonPoint.toLatLng();
        bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
    }

    /** A pickup outside the known bounds is moved to the nearest point inside them. */
    @NonNull
    public LatLng getAdjustedPickup(@NonNull LatLng pickup) {
        if (bounds == null || bounds.contains(pickup)) {
            return pickup;
        }
        double lat = Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, pickup.latitude));
        double lng = Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, pickup.longitude));
        return new LatLng(lat, lng);
    }
}
