/*
 * Puts a phone number into the shared confirm layout's message line and turns its confirm button
 * into a call button; the cancel button only dismisses. Pressing call dismisses first, then hands
 * the number to the system dialer as a tel: URI, and finally reports the constructor's supplier to
 * the listener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import hannover.rider.R;

import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.dialog.BaseDialog;
import via.rider.infra.logging.ViaLogger;

/**
 * Shows the driver's (masked) phone number when the app may not call it itself: "call" opens the
 * dialer with the number and tells the listener, "close" only closes.
 */
public class AddressDialog extends BaseDialog {

    private static final ViaLogger logger = ViaLogger.getLogger(AddressDialog.class);

    /**
     * Receives the constructor's supplier after the dialer was asked to open, whether or not a
     * dialer was found.
     */
    public interface OnCallListener {
        void onCall(RideSupplier supplier);
    }

    private final Activity activity;
    private final String phoneNumber;
    private final RideSupplier supplier;
    private final OnCallListener listener;

    public AddressDialog(Activity activity, String phoneNumber, RideSupplier supplier, OnCallListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.supplier = supplier;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvConfirmMessage)).setText(phoneNumber);
        // The confirm layout's own button is reused, and its label is replaced so the same layout
        // serves as a call prompt.
        TextView callButton = findViewById(R.id.btnConfirm);
        callButton.setText(R.string.call);
        callButton.setOnClickListener(v -> {
            dismiss();
            try {
                // ACTION_DIAL only fills the number into the dialer and the user still places the
                // call, so no call permission is needed here.
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
            } catch (ActivityNotFoundException e) {
                // When no app handles tel: URIs, the failure is only logged and the listener below
                // still runs.
                logger.warning("no dialer to call the driver");
            }
            if (listener != null) {
                listener.onCall(supplier);
            }
        });
        findViewById(R.id.btnCancelConfirm).setOnClickListener(v -> dismiss());
    }
}
