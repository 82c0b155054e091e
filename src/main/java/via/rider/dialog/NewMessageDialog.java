/*
 * Fills the new-message layout from a PurchaseMessage, and leaves the layout's texts untouched
 * when the message is null. The action button calls the listener when one is set and otherwise
 * dismisses through dismissDialog. When a listener is set, the button itself never dismisses.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import hannover.rider.R;

import via.rider.frontend.entity.purchase.PurchaseMessage;
import via.rider.infra.dialog.BaseDialog;

/**
 * Shows the message a purchase came back with (header, title, subtitle). Its button hands over to
 * the listener, which closes the dialog.
 */
public class NewMessageDialog extends BaseDialog {

    public interface OnActionListener {
        void onAction();
    }

    /**
     * Used only for the isFinishing check in dismissDialog.
     */
    private final Activity activity;
    private final PurchaseMessage message;
    private final OnActionListener listener;

    public NewMessageDialog(Activity activity, PurchaseMessage message, OnActionListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_message);
        // A null message leaves all three views with whatever text the layout defines.
        if (message != null) {
            ((TextView) findViewById(R.id.tvMessageHeader)).setText(message.getHeader());
            ((TextView) findViewById(R.id.tvMessageTitle)).setText(message.getTitle());
            ((TextView) findViewById(R.id.tvMessageSubtitle)).setText(message.getSubtitle());
        }
        findViewById(R.id.btnMessageAction).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAction();
            } else {
                dismissDialog();
            }
        });
    }

    /**
     * Dismisses only while showing and while the activity is not finishing.
     */
    public void dismissDialog() {
        // Skips dismissal once the activity is finishing or the dialog is already gone, because
        // dismissing in those states may fail.
        if (activity != null && !activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }
}
