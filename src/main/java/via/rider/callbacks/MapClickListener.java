/*
 * Receives the LatLng of a map click, passed as a single point.
 */
package via.rider.callbacks;

import com.google.android.gms.maps.model.LatLng;

public interface MapClickListener {
    void onMapClick(LatLng point);
}
