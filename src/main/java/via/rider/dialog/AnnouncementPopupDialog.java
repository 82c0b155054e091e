/*
 * Fills the announcement popup layout from an Announcement and hides any of its three text lines
 * that come out empty, including all three when the announcement is null. The close icon defers to
 * the listener when there is one, so the caller decides when to dismiss. Without a listener, the
 * icon calls close() directly.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;

/**
 * An informational announcement over the map (title, subtitle, body); closing is left to the
 * listener.
 */
public class AnnouncementPopupDialog extends BaseDialog {

    public interface Listener {
        void onCloseClicked();
    }

    private final Activity activity;
    private final Announcement announcement;
    private final Listener listener;

    public AnnouncementPopupDialog(Activity activity, Announcement announcement, Listener listener) {
        super(activity, R.style.MapBlurredAnnouncementDialogTheme);
        this.activity = activity;
        this.announcement = announcement;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_announcement_popup);
        setText(R.id.tvTitle, announcement != null ? announcement.getTitle() : null);
        setText(R.id.tvSubtitle, announcement != null ? announcement.getSubtitle() : null);
        setText(R.id.tvBody, announcement != null ? announcement.getBody() : null);
        findViewById(R.id.ivCloseIcon).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClicked();
            } else {
                close();
            }
        });
    }

    /**
     * Skips dismissal once the activity is finishing or the dialog is no longer showing, because
     * dismissing a window in those states may fail.
     */
    public void close() {
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    private void setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        // Null or empty text sets the view to GONE, so a missing line takes no space instead of
        // leaving a blank gap.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
