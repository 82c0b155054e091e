/*
 * Builds its whole view in code and keeps references to the rating bar, inputs, progress bar and
 * submit button so later calls can read and toggle them. Submit is enabled only when at least one
 * star is chosen, no tip payment is running and progress is hidden; every rating change and
 * setTipInProgress re-evaluate this through updateSubmitButton. After a submit, the button stays
 * disabled and progress stays visible until the caller reacts, for example with
 * enableSubmitButton. A dismiss listener set in the constructor records dismissal for
 * isDismissed().
 */
package via.rider.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;

import hannover.rider.R;
import via.rider.callbacks.RideDetailsListener;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.dialog.BaseDialog;

/**
 * After a ride: the rider rates it (1 to 5 stars), may add a comment and a tip, and submits. The
 * listener gets the rating, the comment and the tip on submit, or onRideDetailsCleared when the
 * rider closes the dialog without rating. While a tip is being paid the dialog shows progress and
 * takes no second submit; the caller closes it once the tip went through.
 */
public class RateYourRideAndTippingDialog extends BaseDialog {

    @NonNull
    private final Activity activity;
    @Nullable
    private final PostRideDataResponse postRideData;
    @NonNull
    private final RideDetailsListener listener;
    /**
     * Only stored and handed back through getRideId; nothing in this class reads it.
     */
    @Nullable
    private Long rideId;
    /**
     * Set by the dismiss listener and never reset, so it stays true after the first dismissal.
     */
    private boolean dismissed;
    private boolean tipInProgress;

    private RatingBar ratingBar;
    private EditText feedbackInput;
    private EditText tipInput;
    private Button submitButton;
    private ProgressBar progressBar;

    public RateYourRideAndTippingDialog(@NonNull Activity activity, @Nullable PostRideDataResponse postRideData,
                                        @NonNull RideDetailsListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        this.activity = activity;
        this.postRideData = postRideData;
        this.listener = listener;
        // Registered in the constructor so the flag is set on every kind of dismissal, including
        // dismissDialog, close and a back press, since cancelling a dialog also dismisses it.
        setOnDismissListener(dialog -> dismissed = true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16 dp to pixels, and the int cast truncates. At density 2.0 this gives 32 px;
        // at 2.625 it gives 42 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        ImageView closeIcon = new ImageView(activity);
        closeIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeIcon.setContentDescription(activity.getString(R.string.dismiss));
        closeIcon.setOnClickListener(v -> onCloseClicked());
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = Gravity.END;
        content.addView(closeIcon, closeParams);

        TextView title = new TextView(activity);
        title.setText(R.string.legacy_rate_your_ride_title);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(title);

        ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        // A step size of 1 limits the rating to whole stars from 0 to 5, so the Math.round on
        // submit only absorbs float imprecision.
        ratingBar.setStepSize(1f);
        // Every rating change re-evaluates the submit button, which is how picking the first star
        // enables it.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> updateSubmitButton());
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(ratingBar, ratingParams);

        feedbackInput = new EditText(activity);
        feedbackInput.setHint(R.string.legacy_rate_your_ride_feedback_hint);
        content.addView(feedbackInput);

        tipInput = new EditText(activity);
        tipInput.setHint(R.string.legacy_rate_your_ride_tip_hint);
        // Number input gives a digit keyboard without sign or decimal flags, so tips are whole
        // numbers. Any text that still fails Integer.parseInt counts as no tip on submit.
        tipInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        content.addView(tipInput);

        progressBar = new ProgressBar(activity);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);

        submitButton = new Button(activity);
        submitButton.setText(R.string.legacy_rate_your_ride_submit);
        submitButton.setOnClickListener(v -> onSubmitClicked());
        content.addView(submitButton);

        setContentView(content);
        // Runs once after all views exist, so submit starts disabled until a star is picked.
        updateSubmitButton();
    }

    private void onCloseClicked() {
        // Only reports that the details were cleared; nothing here dismisses, so closing the
        // dialog is left to the listener.
        listener.onRideDetailsCleared();
    }

    /**
     * A tip is the whole amount typed in; no amount means no tip, which counts as opting out of
     * tipping when the rating is sent.
     */
    private void onSubmitClicked() {
        int rating = Math.round(ratingBar.getRating());
        String feedback = feedbackInput.getText().toString().trim();
        String tipText = tipInput.getText().toString().trim();
        Integer tipAmount = null;
        if (!TextUtils.isEmpty(tipText)) {
            try {
                // For example, "15" gives 15, while "3000000000" exceeds the int range, throws,
                // and becomes no tip.
                tipAmount = Integer.parseInt(tipText);
            } catch (NumberFormatException e) {
                tipAmount = null;
            }
        }
        // A parsed 0 is turned into no tip, so a zero never reaches the listener as an amount.
        if (tipAmount != null && tipAmount <= 0) {
            tipAmount = null;
        }
        // Disabled directly so a second tap cannot submit again while the request runs; the
        // visible progress also keeps updateSubmitButton from re-enabling it.
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // For example, 4 stars, a blank comment and the tip typed as "007" produce (4, null, empty
        // list, 7, null, "7", "007", "", false). With no tip, all three tip arguments are null and
        // the last one is true.
        listener.onRideDetailsLoaded(rating > 0 ? rating : null,
                TextUtils.isEmpty(feedback) ? null : feedback,
                Collections.emptyList(),
                tipAmount,
                null,
                tipAmount != null ? String.valueOf(tipAmount) : null,
                tipAmount != null ? tipText : null,
                "",
                tipAmount == null);
    }

    private void updateSubmitButton() {
        if (submitButton != null) {
            // All three conditions must hold. For example, a 3-star rating while a submit's
            // progress is visible still leaves the button disabled.
            submitButton.setEnabled(!tipInProgress && progressBar.getVisibility() != View.VISIBLE
                    && ratingBar != null && ratingBar.getRating() > 0);
        }
    }

    @Nullable
    public PostRideDataResponse getPostRideData() {
        return postRideData;
    }

    public void setRideId(@Nullable Long rideId) {
        this.rideId = rideId;
    }

    @Nullable
    public Long getRideId() {
        return rideId;
    }

    /** Lets the rider submit again, e.g. after a failed request. */
    public void enableSubmitButton() {
        // Enables the button without the star and tip checks that updateSubmitButton applies.
        hideProgress();
        if (submitButton != null) {
            submitButton.setEnabled(true);
        }
    }

    /**
     * Only hides the spinner and leaves the button as it is. After a submit, the button stays
     * disabled until the next rating change or enableSubmitButton.
     */
    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setTipInProgress(boolean tipInProgress) {
        this.tipInProgress = tipInProgress;
        if (progressBar != null) {
            // Passing false hides the spinner even when a submit showed it, and the recomputation
            // below may then re-enable submit.
            progressBar.setVisibility(tipInProgress ? View.VISIBLE : View.GONE);
        }
        updateSubmitButton();
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /** Dismisses the dialog if it is on screen and its activity is alive. */
    public void dismissDialog() {
        if (isShowing() && !activity.isFinishing()) {
            dismiss();
        }
    }

    /**
     * Same as dismissDialog, under the close name that other dialogs in this package also offer.
     */
    public void close() {
        dismissDialog();
    }
}
