/*
 * Reuses the new-message layout to show a single line of text: header and subtitle are hidden, the
 * message goes into the title view, and the action button only dismisses. The supplier is not
 * displayed; it is kept so callers can read it back through getSupplier().
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.dialog.BaseDialog;

/**
 * Tells the rider the pickup is delayed; the ok button closes it.
 */
public class EtaDelayDialog extends BaseDialog {

    private final String message;
    @Nullable
    private final RideSupplier supplier;

    public EtaDelayDialog(Activity activity, @NonNull String message, @Nullable RideSupplier supplier) {
        super(activity, R.style.MapBlurredAnnouncementDialogTheme);
        this.message = message;
        this.supplier = supplier;
    }

    @Nullable
    public RideSupplier getSupplier() {
        return supplier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_message);
        // Hiding the two unused lines keeps them from leaving empty space around the title.
        findViewById(R.id.tvMessageHeader).setVisibility(View.GONE);
        findViewById(R.id.tvMessageSubtitle).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tvMessageTitle)).setText(message);
        findViewById(R.id.btnMessageAction).setOnClickListener(v -> dismiss());
    }
}
