package via.rider.callbacks;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Result of turning an address into a place: the place, or null when the address was not found.
 */
public interface GeocodeResultListener {

    void onLocationSelected(@Nullable LatLng latLng);
}
