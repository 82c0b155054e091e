package via.rider.managers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import via.rider.model.RouteSegment;

/**
 * The rider's two walking routes of a ride, as observable data: to the pickup, and from the dropoff
 * to the destination. A null value means there is no route to show.
 */
public class WalkingRoutesManager implements RouteMarkerManager {

    private final MutableLiveData<RouteSegment> pickupRoute = new MutableLiveData<>();
    private final MutableLiveData<RouteSegment> dropoffRoute = new MutableLiveData<>();

    @NonNull
    public LiveData<RouteSegment> getPickupRoute() {
        return pickupRoute;
    }

    @NonNull
    public LiveData<RouteSegment> getDropoffRoute() {
        return dropoffRoute;
    }

    /** Posted from any thread; observers get it on the main thread. */
    public void setPickupRoute(@Nullable RouteSegment route) {
        pickupRoute.postValue(route);
    }

    public void setDropoffRoute(@Nullable RouteSegment route) {
        dropoffRoute.postValue(route);
    }
}
