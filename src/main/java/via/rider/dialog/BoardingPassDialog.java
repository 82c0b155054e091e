package via.rider.dialog;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import hannover.rider.R;
import via.rider.frontend.entity.ride.RiderBoardingPass;
import via.rider.frontend.entity.ride.VanInfo;

/**
 * The rider's boarding pass for the accepted ride: the vehicle to board (plate and model), shown
 * to the driver when boarding. It is built once per ride and bound again on each heartbeat.
 */
public class BoardingPassDialog extends AlertDialog {

    @NonNull
    private final Activity activity;
    @Nullable
    private RiderBoardingPass boardingPass;
    private boolean closeable;

    public BoardingPassDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        setTitle(activity.getString(R.string.legacy_boarding_pass_title));
        setMessage("");
    }

    /** Shows the vehicle of the pass; a missing vehicle leaves the text as it was. */
    public void bind(@Nullable RiderBoardingPass boardingPass, @Nullable VanInfo vanInfo) {
        this.boardingPass = boardingPass;
        if (vanInfo != null) {
            String plate = !TextUtils.isEmpty(vanInfo.getPlateNumberStr()) ? vanInfo.getPlateNumberStr() : vanInfo.getPlateNumber();
            String model = vanInfo.getVanModel();
            setMessage(TextUtils.isEmpty(model) ? plate
                    : activity.getString(R.string.legacy_boarding_pass_vehicle, plate, model));
        }
    }

    @Nullable
    public RiderBoardingPass getBoardingPass() {
        return boardingPass;
    }

    /** A closeable pass has a button that closes it. */
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
        if (closeable) {
            setButton(BUTTON_POSITIVE, activity.getString(R.string.got_it), (dialog, which) -> dismiss());
        }
    }

    public boolean isCloseable() {
        return closeable;
    }

    /** A dismissible pass also goes away with back or a tap outside it. */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    /** Shows or hides the pass; showing waits for a live activity. */
    public void display(boolean show) {
        if (show) {
            if (!isShowing() && !activity.isFinishing()) {
                show();
            }
        } else {
            dismissDialog();
        }
    }

    public boolean isDisplayed() {
        return isShowing();
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
