/*
 * Reports ride status updates with a nullable status type, ETA and waiting countdown, and
 * separately reports whether loading is on.
 */
package via.rider.callbacks;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.ride.WaitingTimeCountdown;

public interface RideStatusListener {
    void onRideStatusChanged(@Nullable Integer rideStatusType,
                       @Nullable Integer rideEta,
                       @Nullable WaitingTimeCountdown waitingTimeCountdown);
    void onLoadingChanged(boolean isLoading);
}
