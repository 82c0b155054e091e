/*
 * Receives ride details as either a clear event or a loaded event, and the loaded event passes
 * each field as a separate argument rather than as one object.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.ride.RideLabel;

public interface RideDetailsListener {

    void onRideDetailsCleared();

    void onRideDetailsLoaded(@Nullable Integer rideId,
                             @Nullable String status,
                             @Nullable List<RideLabel> labels,
                             @Nullable Integer etaSeconds,
                             @Nullable Integer price,
                             @Nullable String currency,
                             @Nullable String pickupAddressName,
                             @NonNull String dropoffAddressName,
                             @Nullable Boolean isAirportTariff);
}
