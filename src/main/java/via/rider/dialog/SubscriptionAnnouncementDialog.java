/*
 * Builds an announcement dialog from an Announcement: title, subtitle and body fill three text
 * views, and one Button is added for each announcement button, in list order. Every step tolerates
 * a null announcement. That case gives a non-cancelable dialog with its text views hidden and a
 * single OK button. Each button click first dismisses the dialog when the activity is not
 * finishing and the dialog is showing. It then passes the button's action to the listener if one
 * was given.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * The announcement that a ride needs a subscription: its texts and one button per announcement
 * button; each button closes the dialog and reports its action.
 */
public class SubscriptionAnnouncementDialog extends BaseDialog {

    public interface ActionListener {
        void onAction(AnnouncementButtonAction action);
    }

    private final Activity activity;
    private final Announcement announcement;
    private final ActionListener listener;

    public SubscriptionAnnouncementDialog(Activity activity, Announcement announcement, ActionListener listener) {
        super(activity, R.style.DefaultAnnouncementDialogTheme);
        this.activity = activity;
        this.announcement = announcement;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default_announcement);
        // The dialog is cancelable only when the announcement says so; with a null announcement
        // the back key cannot close it and the buttons are the only way out.
        setCancelable(announcement != null && announcement.isCancelable());

        setText(R.id.tvTitle, announcement != null ? announcement.getTitle() : null);
        setText(R.id.tvSubtitle, announcement != null ? announcement.getSubtitle() : null);
        setText(R.id.tvBody, announcement != null ? announcement.getBody() : null);

        LinearLayout buttonsLayout = findViewById(R.id.llButtons);
        List<AnnouncementButton> buttons = announcement != null ? announcement.getButtons() : null;
        // A null or empty button list gets one fallback OK button whose action is
        // OPEN_SUBSCRIPTION_FORM, so the dialog never ends up without a button.
        if (buttons == null || buttons.isEmpty()) {
            addButton(buttonsLayout, activity.getString(R.string.ok), AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
        } else {
            for (AnnouncementButton button : buttons) {
                addButton(buttonsLayout, button.getLabel(), button.getAction());
            }
        }
    }

    private void setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        // Null or empty text sets the view to GONE so it takes no space; for example, a null
        // subtitle collapses and the body sits right under the title.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void addButton(LinearLayout layout, String label, AnnouncementButtonAction action) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> {
            // A click made after the activity started finishing skips the dismiss, but the action
            // is still reported to the listener.
            if (!activity.isFinishing() && isShowing()) {
                dismiss();
            }
            if (listener != null) {
                listener.onAction(action);
            }
        });
        layout.addView(button);
    }
}
