package via.rider.dialog;

import android.app.Activity;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An announcement that asks the rider to confirm a change (e.g. of the passenger count); its
 * answers reach the listener as onAccept / onDecline.
 */
public class ConfirmationDialog extends DefaultAnnouncementDialog {

    public ConfirmationDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, type, announcement, listener);
    }

    public void close() {
        dismissIfActive();
    }
}
