package via.rider.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import hannover.rider.R;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * Shows the phone number of the ride's supplier when the app may not place the call itself; "Call"
 * opens the dialer with the number and reports the supplier that was called.
 */
public class AddressDialog extends AlertDialog {

    public interface CallListener {
        void onCall(@Nullable RideSupplier rideSupplier);
    }

    public AddressDialog(@NonNull Activity activity, @NonNull String phoneNumber, @Nullable RideSupplier supplier,
                         @Nullable CallListener listener) {
        super(activity);
        setMessage(phoneNumber);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.legacy_call), (dialog, which) -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            } catch (ActivityNotFoundException e) {
                // no dialer on the device: the number stays readable in the dialog text
            }
            if (listener != null) {
                listener.onCall(supplier);
            }
            dismiss();
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialog, which) -> dismiss());
    }
}
