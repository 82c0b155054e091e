/*
 * Wires the two buttons of the shared confirm layout without setting any text, so the wording is
 * whatever the layout defines.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;

/**
 * Asks the rider to confirm removing the profile: confirm runs the listener, cancel only closes.
 */
public class ConfirmDialog extends BaseDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final ConfirmListener listener;

    public ConfirmDialog(Activity activity, ConfirmListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so anything the listener opens
            // next does not appear under a still-visible prompt.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.btnCancelConfirm).setOnClickListener(v -> dismiss());
    }
}
