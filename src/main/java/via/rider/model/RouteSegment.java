package via.rider.model;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A drawn piece of a route (a ride route or a walking path): its points, in order.
 */
public class RouteSegment {

    @NonNull
    private final List<LatLng> points;

    public RouteSegment(@NonNull List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    @NonNull
    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
