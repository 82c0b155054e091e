/*
 * Shows the message as the title of a floating dialog and tells the optional listener once the
 * dialog is dismissed, by its action button or in any other way.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;

/**
 * The welcome message shown once on the map; when the rider closes it the listener is told.
 */
public class WelcomeMessageDialog extends BaseDialog {

    public interface OnClosedListener {
        void onClosed();
    }

    private final String message;
    private final OnClosedListener listener;

    public WelcomeMessageDialog(Activity activity, String message, OnClosedListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_message);
        ((TextView) findViewById(R.id.tvMessageTitle)).setText(message);
        // The listener is attached to dismiss rather than to the button, so a cancel or a dismiss
        // from code also reaches onClosed; a null listener is skipped.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onClosed();
            }
        });
        findViewById(R.id.btnMessageAction).setOnClickListener(v -> dismiss());
    }
}
