package via.rider.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

import hannover.rider.R;
import via.rider.frontend.entity.directions.DirectionsRoute;
import via.rider.frontend.entity.location.WalkingDirectionsRequest;
import via.rider.frontend.request.google.GoogleDirectionsRequest;
import via.rider.frontend.response.GoogleDirectionsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.WalkingRoutesManager;
import via.rider.model.RouteSegment;
import via.rider.statemachine.states.BaseRiderTripState;

/**
 * The state of the map screen that outlives its activity: the rider's walking routes (to the
 * pickup and from the dropoff to the destination) and whether the walk to the destination is
 * shown. The walking routes are fetched from Google walking directions and published through the
 * {@link WalkingRoutesManager}, whose routes the map view model observes and draws.
 */
public class MapStateHolder extends BaseViewModel<BaseRiderTripState<?>> {

    private static final ViaLogger logger = ViaLogger.getLogger(MapStateHolder.class);

    private final WalkingRoutesManager walkingRoutesManager = new WalkingRoutesManager();
    /** Fetches the walk from the dropoff to the destination. */
    private final WalkingRouteFetcher walkingDirectionsController = new WalkingRouteFetcher(false);
    /** Fetches the walk from the rider to the pickup. */
    private final WalkingRouteFetcher walkingPathController = new WalkingRouteFetcher(true);
    private final DestinationWalkState destinationWalkState = new DestinationWalkState();

    public MapStateHolder(@NonNull Application application) {
        super(application);
    }

    @NonNull
    public WalkingRoutesManager getWalkingRoutesManager() {
        return walkingRoutesManager;
    }

    @NonNull
    public WalkingRouteFetcher getWalkingDirectionsController() {
        return walkingDirectionsController;
    }

    @NonNull
    public WalkingRouteFetcher getWalkingPathController() {
        return walkingPathController;
    }

    @NonNull
    public DestinationWalkState getDestinationWalkState() {
        return destinationWalkState;
    }

    /**
     * Fetches one of the two walking routes and publishes it as the pickup or the dropoff route.
     */
    public class WalkingRouteFetcher {

        private final boolean toPickup;
        private boolean enabled = true;

        WalkingRouteFetcher(boolean toPickup) {
            this.toPickup = toPickup;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (!enabled) {
                publish(null);
            }
        }

        /** Asks Google for the walking route of the request and publishes it. */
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

        /** The same as {@link #fetchWalkingDirections}, for the walk to the pickup. */
        public void requestWalkingPath(@NonNull Activity activity, @NonNull WalkingDirectionsRequest request) {
            fetchWalkingDirections(activity, request);
        }

        private void onDirections(@Nullable GoogleDirectionsResponse response) {
            if (!enabled) {
                return;
            }
            List<DirectionsRoute> routes = response != null ? response.getRoutes() : null;
            String encoded = routes != null && !routes.isEmpty() && routes.get(0) != null
                    ? routes.get(0).getEncodedOverviewPolyline() : null;
            if (TextUtils.isEmpty(encoded)) {
                logger.warning("Walking directions without a route");
                return;
            }
            List<LatLng> points = PolyUtil.decode(encoded);
            publish(new RouteSegment(points));
        }

        private void publish(@Nullable RouteSegment route) {
            if (toPickup) {
                walkingRoutesManager.setPickupRoute(route);
            } else {
                walkingRoutesManager.setDropoffRoute(route);
            }
        }
    }

    /** Whether the ride shows the rider's walk from the dropoff to the destination. */
    public class DestinationWalkState {

        private final MutableLiveData<Boolean> showWalkToDestination = new MutableLiveData<>(false);

        @NonNull
        public LiveData<Boolean> getShowWalkToDestination() {
            return showWalkToDestination;
        }

        /** Turning the walk off takes the dropoff walking route away too. */
        public void setShowWalkToDestination(boolean show) {
            showWalkToDestination.postValue(show);
            walkingDirectionsController.setEnabled(show);
        }
    }
}
