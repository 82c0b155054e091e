package via.rider.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import hannover.rider.R;

/**
 * Tells the rider that the ride starts at a public transport station: the station's description
 * with a primary and a secondary button, both reported to the listener.
 */
public class BusStationDialog extends DialogFragment {

    /** The dialog's two buttons. */
    public interface Listener {
        void onPrimaryClick();

        void onSecondaryClick();
    }

    protected CharSequence title;
    protected CharSequence description;
    protected Listener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPrimaryClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSecondaryClick();
                    }
                })
                .create();
    }
}
