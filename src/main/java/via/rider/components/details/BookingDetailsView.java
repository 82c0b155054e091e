package via.rider.components.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;

import hannover.rider.R;
import via.rider.activities.BaseMapActivity;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.util.DialogUtils;
import via.statemachine.Event;

/**
 * The booking-details step of the proposal drawer: the ride's pickup and destination before
 * proposals are requested. Next is enabled once both ends of the ride are known.
 */
public class BookingDetailsView extends LinearLayout {

    private static final long BACK_BUTTON_FADE_MILLIS = 300;

    private TextView pickupText;
    private TextView destinationText;
    private View scheduleNote;
    private View passengersNote;
    private View backButton;
    private View progress;
    private View buttonsContainer;
    private boolean nextButtonEnabled;
    @Nullable
    private BaseMapActivity activity;
    @Nullable
    private Observer<Void> heightChangeObserver;
    @Nullable
    private Observer<Boolean> enableNextButtonObserver;

    public BookingDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_booking_details, this);
        pickupText = findViewById(R.id.tvBookingDetailsPickup);
        destinationText = findViewById(R.id.tvBookingDetailsDestination);
        scheduleNote = findViewById(R.id.tvBookingDetailsSchedule);
        passengersNote = findViewById(R.id.tvBookingDetailsPassengers);
        backButton = findViewById(R.id.btnBookingDetailsBack);
        progress = findViewById(R.id.pbBookingDetails);
        buttonsContainer = findViewById(R.id.llBookingDetailsButtons);
        backButton.setOnClickListener(v -> AppStateMachine.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class)));
    }

    public void setOnViewHeightChangeObserver(@Nullable Observer<Void> heightChangeObserver) {
        this.heightChangeObserver = heightChangeObserver;
    }

    public void setEnableNextButtonObserver(@Nullable Observer<Boolean> enableNextButtonObserver) {
        this.enableNextButtonObserver = enableNextButtonObserver;
    }

    /**
     * The activity shows the dialog when the ride's locations are incomplete.
     */
    public void setActivityForErrorDialog(@Nullable BaseMapActivity activity) {
        this.activity = activity;
    }

    /**
     * detailsEditable shows the note that a schedule is still to be picked, passengersEditable the
     * note that passengers can still be changed.
     */
    public void setEditableFlags(boolean detailsEditable, boolean passengersEditable) {
        scheduleNote.setVisibility(detailsEditable ? VISIBLE : GONE);
        passengersNote.setVisibility(passengersEditable ? VISIBLE : GONE);
        notifyHeightChanged();
    }

    /**
     * Shows the ride's pickup and destination. Next is enabled only when both positions are known;
     * otherwise the rider is told that the details are incomplete.
     */
    public void setAddresses(@Nullable String pickupDescription, @Nullable String destinationDescription,
                                 @Nullable LatLng pickupLatLng, @Nullable LatLng destinationLatLng) {
        progress.setVisibility(GONE);
        pickupText.setText(pickupDescription);
        pickupText.setVisibility(TextUtils.isEmpty(pickupDescription) ? GONE : VISIBLE);
        destinationText.setText(destinationDescription);
        destinationText.setVisibility(TextUtils.isEmpty(destinationDescription) ? GONE : VISIBLE);

        boolean complete = pickupLatLng != null && destinationLatLng != null;
        nextButtonEnabled = complete;
        if (enableNextButtonObserver != null) {
            enableNextButtonObserver.onChanged(complete);
        }
        if (!complete && activity != null && !activity.isFinishing()) {
            DialogUtils.showMessageDialog(activity, activity.getString(R.string.booking_details_incomplete), null);
        }
        notifyHeightChanged();
    }

    /**
     * Shows or hides the step with its notes: detailsEditable the note that a schedule is still
     * to be picked, passengersEditable the note that passengers can still be changed.
     */
    public void showDetails(boolean show, boolean detailsEditable, boolean passengersEditable) {
        setVisibility(show ? VISIBLE : GONE);
        setEditableFlags(detailsEditable, passengersEditable);
    }

    /**
     * Shows the progress in place of the ride's details, or the details again.
     */
    public void setLoading(boolean isLoading) {
        progress.setVisibility(isLoading ? VISIBLE : GONE);
        pickupText.setVisibility(isLoading || TextUtils.isEmpty(pickupText.getText()) ? GONE : VISIBLE);
        destinationText.setVisibility(isLoading || TextUtils.isEmpty(destinationText.getText()) ? GONE : VISIBLE);
        notifyHeightChanged();
    }

    /**
     * Shows or hides the step's buttons; the back button to the previous step is shown, faded in
     * when asked.
     */
    public void setButtonsVisible(boolean buttonsVisible, boolean animateBackButton) {
        buttonsContainer.setVisibility(buttonsVisible ? VISIBLE : GONE);
        backButton.setVisibility(VISIBLE);
        if (animateBackButton) {
            backButton.setAlpha(0f);
            backButton.animate().alpha(1f).setDuration(BACK_BUTTON_FADE_MILLIS).start();
        }
        notifyHeightChanged();
    }

    /**
     * Whether Next may be pressed: both ends of the ride are known.
     */
    public boolean isNextButtonEnabled() {
        return nextButtonEnabled;
    }

    private void notifyHeightChanged() {
        if (heightChangeObserver != null) {
            heightChangeObserver.onChanged(null);
        }
    }
}
