/*
 * Builds a dialog from an Announcement and turns each button press, back press or close tap into
 * calls on listener interfaces. Every constructor chains into the first one, which stores the
 * activity, type, announcement and listener. The yes/no constructor wraps an ActionListener in an
 * AnnouncementListener, and the close-icon constructor sets the close and action listeners
 * afterwards. onCreate fills the texts and adds one Button per announcement button. A click
 * dismisses the dialog, reports the raw action to the action listener, then maps it to the
 * negative, cancel or positive hooks.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import hannover.rider.R;

import via.rider.callbacks.AnnouncementActionListener;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * Shows a server announcement: title, subtitle, body and one button per announcement button.
 * A DISMISS button (and back, when the announcement is cancelable) reports the negative answer,
 * CANCEL_PRESCHEDULED_RIDE reports a cancel, and every other button the positive answer. The
 * dialog closes itself after a button.
 */
public class DefaultAnnouncementDialog extends BaseDialog {

    /**
     * What an announcement is about; the screens that show one tell it which.
     */
    public enum AnnouncementType {
        DEFAULT,
        SKIP_BILLING_PROPOSAL,
        SKIP_BILLING_PURCHASE,
        QR_CODE_PERMISSION,
        PASSENGERS_ESTIMATE,
        PASSENGERS_UPDATE_POSSIBLE,
        PASSENGERS_UPDATE_IMPOSSIBLE
    }

    /**
     * The answers to an announcement. Each screen overrides the ones it words its flow in; a
     * positive button calls every positive hook and a dismissal every negative one.
     */
    public interface AnnouncementListener {
        // positive answers
        default void onAnnouncementAction() {
        }

        default void onConfirm() {
        }

        default void onAccept() {
        }

        default void onOkClicked() {
        }

        default void onKeepWaiting() {
        }

        // negative answers
        default void onAnnouncementDismissed() {
        }

        default void onCancel() {
        }

        default void onBack() {
        }

        default void onDecline() {
        }

        default void onDismissClicked() {
        }
    }

    /**
     * A yes/no answer, for announcements that ask for an approval (e.g. a permission).
     */
    public interface ActionListener {
        void onApproved();

        void onDeclined();
    }

    private final Activity activity;
    private final AnnouncementType type;
    private final Announcement announcement;
    private final AnnouncementListener listener;
    private View.OnClickListener closeListener;
    private AnnouncementActionListener actionListener;

    public DefaultAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, AnnouncementListener listener) {
        super(activity, R.style.DefaultAnnouncementDialogTheme);
        this.activity = activity;
        // A null type falls back to DEFAULT, so getType never returns null.
        this.type = type != null ? type : AnnouncementType.DEFAULT;
        this.announcement = announcement;
        this.listener = listener;
    }

    public DefaultAnnouncementDialog(Activity activity, Announcement announcement, AnnouncementListener listener) {
        this(activity, AnnouncementType.DEFAULT, announcement, listener);
    }

    /**
     * A yes/no announcement: a positive button approves and a dismissal declines, each once.
     */
    public DefaultAnnouncementDialog(Activity activity, AnnouncementType type, Announcement announcement, ActionListener actionListener) {
        // Only onAnnouncementAction and onAnnouncementDismissed are overridden, and
        // dispatchPositive and dispatchNegative each call those once per answer, so the
        // ActionListener hears exactly one approval or one decline.
        this(activity, type, announcement, new AnnouncementListener() {
            @Override
            public void onAnnouncementAction() {
                // A null ActionListener is allowed; answers are then dropped silently.
                if (actionListener != null) {
                    actionListener.onApproved();
                }
            }

            @Override
            public void onAnnouncementDismissed() {
                if (actionListener != null) {
                    actionListener.onDeclined();
                }
            }
        });
    }

    /**
     * An announcement with a close icon: the close listener gets the close click and the action
     * listener the action of every button pressed.
     */
    public DefaultAnnouncementDialog(Activity activity, Announcement announcement, AnnouncementListener listener,
                                     View.OnClickListener closeListener, AnnouncementActionListener actionListener) {
        // These two fields are assigned after the chained constructor and before onCreate reads
        // them. The other constructors leave both null, which hides the close icon and skips the
        // raw action report.
        this(activity, AnnouncementType.DEFAULT, announcement, listener);
        this.closeListener = closeListener;
        this.actionListener = actionListener;
    }

    public AnnouncementType getType() {
        return type;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_default_announcement);

        // A null announcement counts as not cancelable, so back does nothing for it.
        boolean cancelable = announcement != null && announcement.isCancelable();
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Back can cancel only when cancelable, because the previous line rules out outside
        // touches. Such a cancel goes to the same negative hooks as a DISMISS button.
        setOnCancelListener(dialog -> dispatchNegative());

        setText(R.id.tvTitle, announcement != null ? announcement.getTitle() : null);
        setText(R.id.tvSubtitle, announcement != null ? announcement.getSubtitle() : null);
        setText(R.id.tvBody, announcement != null ? announcement.getBody() : null);

        ImageView closeIcon = findViewById(R.id.ivCloseIcon);
        closeIcon.setVisibility(closeListener != null ? View.VISIBLE : View.GONE);
        // The icon is GONE unless closeListener is set, so this click only runs with a non-null
        // closeListener. It reports to closeListener alone, never to the AnnouncementListener
        // hooks.
        closeIcon.setOnClickListener(v -> {
            dismissIfActive();
            closeListener.onClick(v);
        });

        LinearLayout buttonsLayout = findViewById(R.id.llButtons);
        List<AnnouncementButton> buttons = announcement != null ? announcement.getButtons() : null;
        // Example: a null or empty button list yields one button labelled with the platform OK
        // string and action OK, which takes the positive branch in onButtonClicked.
        if (buttons == null || buttons.isEmpty()) {
            addButton(buttonsLayout, activity.getString(android.R.string.ok), AnnouncementButtonAction.OK);
        } else {
            for (AnnouncementButton button : buttons) {
                addButton(buttonsLayout, button.getLabel(), button.getAction());
            }
        }
    }

    public void dismissIfActive() {
        // Skips dismiss when the activity is finishing or the dialog is not showing, so repeated
        // calls do nothing.
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    private void setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        // Views missing from the layout are skipped. Null or empty text hides the view, so no
        // blank row remains.
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    private void addButton(LinearLayout layout, String label, AnnouncementButtonAction action) {
        // Buttons are created in code with the dialog's context and appear in list order.
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> onButtonClicked(action));
        layout.addView(button);
    }

    private void onButtonClicked(AnnouncementButtonAction action) {
        // The dialog is already dismissed when any listener runs.
        dismissIfActive();
        if (actionListener != null) {
            actionListener.onAnnouncementAction(action);
        }
        // Example: DISMISS calls all negative hooks. CANCEL_PRESCHEDULED_RIDE calls only onCancel.
        // Any other action, including OK or a null action (the constant's equals is false for
        // null), calls all positive hooks.
        if (AnnouncementButtonAction.DISMISS.equals(action)) {
            dispatchNegative();
        } else if (AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(action)) {
            if (listener != null) {
                listener.onCancel();
            }
        } else {
            dispatchPositive();
        }
    }

    private void dispatchPositive() {
        if (listener != null) {
            // Calls all five positive hooks in order, so a listener overriding several of them
            // hears several calls for a single press.
            listener.onAnnouncementAction();
            listener.onConfirm();
            listener.onAccept();
            listener.onOkClicked();
            listener.onKeepWaiting();
        }
    }

    private void dispatchNegative() {
        if (listener != null) {
            // Calls all five negative hooks in order; reached from a DISMISS button and from a
            // back-press cancel.
            listener.onAnnouncementDismissed();
            listener.onCancel();
            listener.onBack();
            listener.onDecline();
            listener.onDismissClicked();
        }
    }
}
