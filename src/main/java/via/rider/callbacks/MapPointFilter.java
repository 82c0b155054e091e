/*
 * Predicate answering whether a given LatLng lies inside the implementer's bounds.
 */
package via.rider.callbacks;

import com.google.android.gms.maps.model.LatLng;

public interface MapPointFilter {
    boolean isWithinBounds(LatLng location);
}
