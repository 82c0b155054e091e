package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import hannover.rider.R;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * Tells the rider that the pickup will take longer than expected (the long-ETA message of the
 * heartbeat). The supplier of the ride is kept for the caller's logging.
 */
public class EtaDelayDialog extends AlertDialog {

    @Nullable
    private final RideSupplier rideSupplier;

    public EtaDelayDialog(@NonNull Activity activity, @NonNull String message, @Nullable RideSupplier rideSupplier) {
        super(activity);
        this.rideSupplier = rideSupplier;
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.got_it), (dialog, which) -> dismiss());
    }

    @Nullable
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }
}
