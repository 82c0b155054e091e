package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A piece of a route drawn on the map (e.g. the walk to the pickup or from the dropoff): its
 * points in order.
 */
public class RouteSegment {

    private final List<LatLng> points;

    public RouteSegment(List<LatLng> points) {
        this.points = points != null ? new ArrayList<>(points) : new ArrayList<>();
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
