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
import via.rider.util.DialogUtils;

/**
 * The booking-details step of the proposal drawer: the ride's pickup and destination before
 * proposals are requested. Next is enabled once both ends of the ride are known.
 */
public class BookingDetailsView extends LinearLayout {

    private TextView pickupText;
    private TextView destinationText;
    private View scheduleNote;
    private View passengersNote;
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
    public void setRideLocations(@Nullable String pickupDescription, @Nullable String destinationDescription,
                                 @Nullable LatLng pickupLatLng, @Nullable LatLng destinationLatLng) {
        pickupText.setText(pickupDescription);
        pickupText.setVisibility(TextUtils.isEmpty(pickupDescription) ? GONE : VISIBLE);
        destinationText.setText(destinationDescription);
        destinationText.setVisibility(TextUtils.isEmpty(destinationDescription) ? GONE : VISIBLE);

        boolean complete = pickupLatLng != null && destinationLatLng != null;
        if (enableNextButtonObserver != null) {
            enableNextButtonObserver.onChanged(complete);
        }
        if (!complete && activity != null && !activity.isFinishing()) {
            DialogUtils.showMessageDialog(activity, activity.getString(R.string.booking_details_incomplete), null);
        }
        notifyHeightChanged();
    }

    private void notifyHeightChanged() {
        if (heightChangeObserver != null) {
            heightChangeObserver.onChanged(null);
        }
    }
}
