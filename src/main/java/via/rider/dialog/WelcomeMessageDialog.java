package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import hannover.rider.R;

/**
 * The welcome message of a new rider, shown once over the map. The listener runs when the dialog
 * goes away, however it is closed.
 */
public class WelcomeMessageDialog extends AlertDialog {

    /** Called once the welcome message has been closed. */
    public interface OnCloseListener {
        void onClose();
    }

    public WelcomeMessageDialog(@NonNull Activity activity, @NonNull String message, @Nullable OnCloseListener listener) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.got_it), (dialog, which) -> dismiss());
        if (listener != null) {
            setOnDismissListener(dialog -> listener.onClose());
        }
    }
}
