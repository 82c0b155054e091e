/*
 * Reports changed route bounds as a non-null PolygonPoint, with center and centroid coordinates
 * that may be null.
 */
package via.rider.callbacks2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.PolygonPoint;

public interface RouteBoundsCallback {

    void onBoundsChanged (@NonNull PolygonPoint value, @Nullable final LatLng center, @Nullable final LatLng centroid);
}
