/*
 * Reports a selected LatLng to its implementer; the location is nullable and may arrive as null.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public interface LocationListener2 {
    void onLocationSelected(@Nullable LatLng pickupAddressLocation);
}
