package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * Asks the rider to confirm a change announced by the server (for example a new price after a
 * passenger change): the first button accepts, the second declines.
 */
public class ConfirmationDialog extends DefaultAnnouncementDialog {

    public ConfirmationDialog(@NonNull Activity activity, @NonNull AnnouncementType type,
                              @Nullable Announcement announcement, @NonNull AnnouncementListener listener) {
        super(activity, type, announcement, listener);
        setCancelable(false);
    }
}
