package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import via.rider.controllers.AppStateController;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.model.PolygonPoint;

/**
 * Draws the booked ride on the map from the heartbeat: the route line from pickup to dropoff and
 * the two ride tasks (pickup and dropoff markers). It reports once that the ride is drawn, keeps
 * the pickup inside the service area bounds it was given, and clears everything when the ride is
 * gone.
 */
public class PickupMapController implements AppStateController.Listener {

    private final Activity activity;
    @Nullable
    private final GoogleMap googleMap;
    @Nullable
    private Polyline routeLine;
    @Nullable
    private Marker pickupMarker;
    @Nullable
    private Marker dropoffMarker;
    @Nullable
    private LatLngBounds bounds;
    @Nullable
    private Runnable onReadyListener;
    private boolean readyReported;

    public PickupMapController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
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
            if (isRouteShown() || isRouteTasksShown()) {
                clearMap();
            }
            return;
        }
        RideInfo rideInfo = rideDetails.getRideInfo();
        LatLng pickup = rideInfo != null ? toLatLng(rideInfo.getPickup()) : null;
        LatLng dropoff = rideInfo != null ? toLatLng(rideInfo.getDropoff()) : null;
        if (pickup == null || dropoff == null || googleMap == null) {
            return;
        }
        drawRide(pickup, dropoff);
        if (!readyReported && onReadyListener != null) {
            readyReported = true;
            onReadyListener.run();
        }
    }

    private void drawRide(@NonNull LatLng pickup, @NonNull LatLng dropoff) {
        if (routeLine == null) {
            routeLine = googleMap.addPolyline(new PolylineOptions().add(pickup, dropoff)
                    .color(Color.DKGRAY).width(activity.getResources().getDisplayMetrics().density * 4));
        } else {
            routeLine.setPoints(java.util.Arrays.asList(pickup, dropoff));
        }
        if (pickupMarker == null) {
            pickupMarker = googleMap.addMarker(new MarkerOptions().position(pickup));
        } else {
            pickupMarker.setPosition(pickup);
        }
        if (dropoffMarker == null) {
            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(dropoff));
        } else {
            dropoffMarker.setPosition(dropoff);
        }
    }

    @Nullable
    private static LatLng toLatLng(@Nullable RideTask task) {
        if (task == null || task.getLocation() == null || task.getLocation().getLatlng() == null) {
            return null;
        }
        return task.getLocation().getLatlng().getGoogleStyleLatLng();
    }

    /** Removes the route and the task markers. */
    public void clearMap() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
        if (dropoffMarker != null) {
            dropoffMarker.remove();
            dropoffMarker = null;
        }
        readyReported = false;
    }

    public boolean isRouteShown() {
        return routeLine != null;
    }

    public boolean isRouteTasksShown() {
        return pickupMarker != null || dropoffMarker != null;
    }

    /**
     * Screen areas covered by bubbles over the map (info windows): a ride marker under one of them
     * is faded so the bubble stays readable.
     */
    public void setObstructingRects(@NonNull Rect... rects) {
        fadeIfObstructed(pickupMarker, rects);
        fadeIfObstructed(dropoffMarker, rects);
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
