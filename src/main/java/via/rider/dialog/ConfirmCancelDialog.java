package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import hannover.rider.R;

import via.rider.infra.dialog.BaseDialog;

/**
 * Asks whether a change applies to the whole series of recurring rides (yes) or to this ride
 * only (no); each answer is explained under its button. An icon is shown when one is given.
 */
public class ConfirmCancelDialog extends BaseDialog {

    /**
     * Yes means the whole series, no this ride only. Screens that cancel rides answer in those
     * words (onAllRidesCancel / onSingleRideCancel).
     */
    public interface Listener {
        default void onYesSelected() {
            onAllRidesCancel();
        }

        default void onNoSelected() {
            onSingleRideCancel();
        }

        default void onAllRidesCancel() {
        }

        default void onSingleRideCancel() {
        }
    }

    private final Listener listener;
    private final String message;
    private final String yesExplanation;
    private final String noExplanation;
    @DrawableRes
    private final int iconRes;

    public ConfirmCancelDialog(Activity activity, Listener listener, String message, String yesExplanation,
                               String noExplanation, @DrawableRes int iconRes) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.listener = listener;
        this.message = message;
        this.yesExplanation = yesExplanation;
        this.noExplanation = noExplanation;
        this.iconRes = iconRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_cancel);

        ImageView icon = findViewById(R.id.ivConfirmIcon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tvConfirmMessage)).setText(message);
        setExplanation(R.id.tvYesExplanation, yesExplanation);
        setExplanation(R.id.tvNoExplanation, noExplanation);

        findViewById(R.id.btnYes).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onYesSelected();
            }
        });
        findViewById(R.id.btnNo).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onNoSelected();
            }
        });
        findViewById(R.id.ivCloseIcon).setOnClickListener(v -> dismiss());
    }

    private void setExplanation(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
