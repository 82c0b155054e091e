package via.rider.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import hannover.rider.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;

/**
 * A server announcement (title, body and up to two buttons) shown as a dialog. The first button of
 * the announcement approves, the second declines; without buttons the dialog shows "Ok" and
 * "Dismiss". The type tells which flow the announcement belongs to.
 */
public class DefaultAnnouncementDialog extends AlertDialog {

    /** The flows that show an announcement. */
    public enum AnnouncementType {
        SKIP_BILLING_PROPOSAL,
        SKIP_BILLING_PURCHASE,
        QR_CODE_PERMISSION,
        PASSENGERS_ESTIMATE,
        PASSENGERS_UPDATE_POSSIBLE,
        PASSENGERS_UPDATE_IMPOSSIBLE
    }

    /** Answer of the rider to an announcement that asks for a decision. */
    public interface AnnouncementListener {
        void onAccept();

        void onDecline();
    }

    /** Answer of the rider to an announcement that asks for an approval (for example a permission). */
    public interface ActionListener {
        void onApproved();

        void onDeclined();
    }

    @NonNull
    private final AnnouncementType type;
    @Nullable
    private final Announcement announcement;

    public DefaultAnnouncementDialog(@NonNull Activity activity, @NonNull AnnouncementType type,
                                     @Nullable Announcement announcement, @Nullable ActionListener listener) {
        super(activity);
        this.type = type;
        this.announcement = announcement;
        bind(activity, listener != null ? (dialog, which) -> listener.onApproved() : null,
                listener != null ? (dialog, which) -> listener.onDeclined() : null);
    }

    protected DefaultAnnouncementDialog(@NonNull Activity activity, @NonNull AnnouncementType type,
                                        @Nullable Announcement announcement, @Nullable AnnouncementListener listener) {
        super(activity);
        this.type = type;
        this.announcement = announcement;
        bind(activity, listener != null ? (dialog, which) -> listener.onAccept() : null,
                listener != null ? (dialog, which) -> listener.onDecline() : null);
    }

    private void bind(@NonNull Activity activity, @Nullable DialogInterface.OnClickListener positive,
                      @Nullable DialogInterface.OnClickListener negative) {
        String positiveLabel = activity.getString(R.string.ok);
        String negativeLabel = activity.getString(R.string.dismiss);
        if (announcement != null) {
            if (!TextUtils.isEmpty(announcement.getTitle())) {
                setTitle(announcement.getTitle());
            }
            setMessage(announcement.getBody());
            setCancelable(announcement.isCancelable());
            List<AnnouncementButton> buttons = announcement.getButtons();
            if (buttons != null && !buttons.isEmpty()) {
                positiveLabel = labelOr(buttons.get(0), positiveLabel);
                negativeLabel = buttons.size() > 1 ? labelOr(buttons.get(1), negativeLabel) : null;
            }
        }
        setButton(BUTTON_POSITIVE, positiveLabel, positive);
        if (negativeLabel != null) {
            setButton(BUTTON_NEGATIVE, negativeLabel, negative);
        }
    }

    private static String labelOr(@NonNull AnnouncementButton button, String fallback) {
        return TextUtils.isEmpty(button.getLabel()) ? fallback : button.getLabel();
    }

    @NonNull
    public AnnouncementType getType() {
        return type;
    }

    @Nullable
    public Announcement getAnnouncement() {
        return announcement;
    }

    /** Dismisses the dialog if it is on screen. */
    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
