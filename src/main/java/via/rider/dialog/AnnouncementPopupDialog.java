package via.rider.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import hannover.rider.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;

/**
 * A popup announcement over the map with a single close button (the label of the announcement's
 * first button, else "Got it"). Closing is left to the listener.
 */
public class AnnouncementPopupDialog extends AlertDialog {

    public interface Listener {
        void onCloseClicked();
    }

    public AnnouncementPopupDialog(@NonNull Activity activity, @NonNull Announcement announcement, @Nullable Listener listener) {
        super(activity);
        if (!TextUtils.isEmpty(announcement.getTitle())) {
            setTitle(announcement.getTitle());
        }
        setMessage(announcement.getBody());
        String label = activity.getString(R.string.got_it);
        if (announcement.getButtons() != null) {
            for (AnnouncementButton button : announcement.getButtons()) {
                if (!TextUtils.isEmpty(button.getLabel())) {
                    label = button.getLabel();
                    break;
                }
            }
        }
        setButton(BUTTON_POSITIVE, label, (dialog, which) -> {
            if (listener != null) {
                listener.onCloseClicked();
            }
        });
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
