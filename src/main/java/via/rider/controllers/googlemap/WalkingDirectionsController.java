package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.Arrays;
import java.util.List;

import hannover.rider.R;
import via.rider.callbacks2.DrawListener;
import via.rider.frontend.entity.directions.DirectionsRoute;
import via.rider.frontend.entity.location.WalkingDirectionsRequest;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.google.GoogleDirectionsRequest;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.RouteSegment;

/**
 * Draws the rider's walking path on the map as a dotted line: to the pickup while the ride is
 * accepted, from the dropoff to the destination once boarded. The path comes either as a route
 * segment or from the Google walking directions of a request. Each new path is drawn between the
 * draw listener's start and end, and the path update callback hears of it.
 */
public class WalkingDirectionsController {

    private static final ViaLogger logger = ViaLogger.getLogger(WalkingDirectionsController.class);

    /** Callbacks of the walking path. */
    public interface WalkingDirectionsCallbacks {
        /** A new walking path was drawn. */
        interface PathUpdateCallback {
            void onPathUpdated();
        }
    }

    /** Location updates of the rider while a walking path is followed. */
    public interface LocationUpdateListener extends LocationListener {
        void onLocationUpdated(Location location);

        @Override
        default void onLocationChanged(Location location) {
            onLocationUpdated(location);
        }
    }

    @NonNull
    private final Activity activity;
    @Nullable
    private final GoogleMap googleMap;
    @Nullable
    private WalkingDirectionsCallbacks.PathUpdateCallback pathUpdateCallback;
    @Nullable
    private DrawListener drawListener;
    @Nullable
    private Polyline walkingPath;
    private boolean enabled = true;

    public WalkingDirectionsController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    public void setWalkingDirectionsListener(@Nullable WalkingDirectionsCallbacks.PathUpdateCallback pathUpdateCallback,
                                             @Nullable DrawListener drawListener) {
        this.pathUpdateCallback = pathUpdateCallback;
        this.drawListener = drawListener;
    }

    /** Walking paths are drawn only while enabled. */
    public boolean isEnabled() {
        return enabled;
    }

    /** A walking path from the point is worth drawing: paths are on and the point is known. */
    public boolean shouldShowWalkingPath(@Nullable LatLng from) {
        return enabled && from != null && googleMap != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    /** The ride's walking segment: drawn for an accepted or boarded ride, removed otherwise. */
    public void updateRideOverview(@Nullable RouteSegment segment, @Nullable RideStatus rideStatus) {
        if (RideStatus.ACCEPTED.equals(rideStatus) || RideStatus.BOARDED.equals(rideStatus)) {
            onRideOverview(segment);
        } else {
            clear();
        }
    }

    public void onRideOverview(@Nullable RouteSegment segment) {
        if (segment == null || segment.isEmpty()) {
            clear();
        } else {
            drawPath(segment.getPoints());
        }
    }

    /** Asks Google for the walking route of the request and draws it. */
    public void fetchWalkingDirections(@NonNull Activity activity, @NonNull WalkingDirectionsRequest request) {
        if (!enabled || request.getOrigin() == null || request.getDestination() == null) {
            return;
        }
        new GoogleDirectionsRequest(request.getOrigin().getGoogleStyleLatLng(), request.getDestination().getGoogleStyleLatLng(),
                activity.getString(R.string.string_google_roads_key))
                .createRequest(this::onDirections,
                        error -> logger.warning("Walking directions failed: " + error.getMessage()))
                .send();
    }

    private void onDirections(@Nullable GoogleDirectionsResponse response) {
        List<DirectionsRoute> routes = response != null ? response.getRoutes() : null;
        String encoded = routes != null && !routes.isEmpty() && routes.get(0) != null
                ? routes.get(0).getEncodedOverviewPolyline() : null;
        if (TextUtils.isEmpty(encoded)) {
            logger.warning("Walking directions without a route");
            return;
        }
        drawPath(PolyUtil.decode(encoded));
    }

    private void drawPath(@NonNull List<LatLng> points) {
        if (!enabled || googleMap == null || activity.isFinishing()) {
            return;
        }
        if (drawListener != null) {
            drawListener.onStart();
        }
        if (walkingPath == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            walkingPath = googleMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .color(Color.GRAY)
                    .width(5 * density)
                    .pattern(Arrays.asList(new Dot(), new Gap(4 * density))));
        } else {
            walkingPath.setPoints(points);
        }
        if (drawListener != null) {
            drawListener.onEnd();
        }
        if (pathUpdateCallback != null) {
            pathUpdateCallback.onPathUpdated();
        }
    }

    /** Removes the drawn path. */
    public void clear() {
        if (walkingPath != null) {
            walkingPath.remove();
            walkingPath = null;
        }
    }
}
