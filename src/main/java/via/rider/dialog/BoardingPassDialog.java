/*
 * Keeps the latest vehicle info and closeable flag, and redraws the views whenever either changes.
 * bind() and setCloseable() may run before the dialog is created, so updateViews() does nothing
 * until onCreate has set rootView. onCreate then calls it once to catch up with what was stored.
 * display() and dismissDialog() both do nothing while the activity is finishing.
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hannover.rider.R;

import via.rider.frontend.entity.ride.RiderBoardingPass;
import via.rider.frontend.entity.ride.VanInfo;
import via.rider.infra.dialog.BaseDialog;

/**
 * The boarding pass the rider shows when boarding: the vehicle's plate, model and description.
 * It is bound anew on each heartbeat and shown when the server asks for it.
 */
public class BoardingPassDialog extends BaseDialog {

    private final Activity activity;
    @Nullable
    private RiderBoardingPass boardingPass;
    @Nullable
    private VanInfo vanInfo;
    /**
     * Defaults to true, so the close icon is visible unless setCloseable(false) is called.
     */
    private boolean closeable = true;
    /**
     * Stays null until onCreate, and updateViews treats it as the sign that the layout exists.
     */
    private View rootView;

    public BoardingPassDialog(Activity activity) {
        super(activity, R.style.MapBlurredAnnouncementDialogTheme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_boarding_pass);
        rootView = findViewById(R.id.llBoardingPass);
        // Goes through dismissDialog so the finishing-activity and showing checks also apply to
        // the close icon.
        findViewById(R.id.ivCloseIcon).setOnClickListener(v -> dismissDialog());
        updateViews();
    }

    public void bind(@Nullable RiderBoardingPass boardingPass, @Nullable VanInfo vanInfo) {
        this.boardingPass = boardingPass;
        this.vanInfo = vanInfo;
        updateViews();
    }

    public boolean isDisplayed() {
        return isShowing();
    }

    /**
     * Whether the rider can close the pass with its close icon.
     */
    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
        updateViews();
    }

    /**
     * Whether back and outside taps close the pass.
     */
    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    public void display(boolean show) {
        if (activity.isFinishing()) {
            return;
        }
        // Calls show only when the dialog is not already on screen, so repeated display(true)
        // calls are harmless. Hiding goes through dismissDialog, which is a no-op when nothing is
        // showing.
        if (show && !isShowing()) {
            show();
        } else if (!show) {
            dismissDialog();
        }
    }

    public void dismissDialog() {
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    private void updateViews() {
        if (rootView == null) {
            return;
        }
        // When vanInfo is null, each vehicle line is set to null, which clears text left over from
        // an earlier bind.
        findViewById(R.id.ivCloseIcon).setVisibility(closeable ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tvBoardingPlate)).setText(vanInfo != null ? vanInfo.getPlateNumberStr() : null);
        ((TextView) findViewById(R.id.tvBoardingVanModel)).setText(vanInfo != null ? vanInfo.getVanModel() : null);
        ((TextView) findViewById(R.id.tvBoardingVanDescription)).setText(vanInfo != null ? vanInfo.getVanDescriptionSecond() : null);
    }
}
