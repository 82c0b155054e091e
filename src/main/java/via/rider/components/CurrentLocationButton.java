package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import hannover.rider.R;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.model.CenteringButtonType;

/**
 * The map's "center" button: centers the map on the rider's location, or during a ride on the car
 * ({@link CenteringButtonType}). It is highlighted while the location it centers on is off screen.
 */
public class CurrentLocationButton extends AppCompatImageView {

    private CenteringButtonType buttonType = CenteringButtonType.LOCATION;
    private RideStatus currentRideStatus;
    private boolean highlighted;

    public CurrentLocationButton(Context context) {
        super(context);
        init();
    }

    public CurrentLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CurrentLocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getDrawable() == null) {
            updateImage();
        }
    }

    public CenteringButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(CenteringButtonType buttonType) {
        this.buttonType = buttonType != null ? buttonType : CenteringButtonType.LOCATION;
        updateImage();
    }

    /** The status of the rider's current ride (null without one); a ride without a car to follow centers on the rider. */
    public void setCurrentRideStatus(RideStatus rideStatus) {
        this.currentRideStatus = rideStatus;
        if (rideStatus != RideStatus.ACCEPTED && rideStatus != RideStatus.BOARDED && rideStatus != RideStatus.REASSIGN
                && buttonType == CenteringButtonType.CAR) {
            setButtonType(CenteringButtonType.LOCATION);
        }
    }

    public RideStatus getCurrentRideStatus() {
        return currentRideStatus;
    }

    /** Draws attention to the button: the location it centers on is outside the visible map. */
    public void highlight() {
        setHighlighted(true);
    }

    public void clearHighlight() {
        setHighlighted(false);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    private void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        setSelected(highlighted);
        setAlpha(highlighted ? 1f : 0.85f);
    }

    /**
     * Moves the button to marginBottom above the parent's bottom (alignParentBottom) or above the
     * bottom buttons (otherwise). The parent must be a RelativeLayout.
     */
    public void updateBottomMargin(int marginBottom, boolean alignParentBottom) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        if (alignParentBottom) {
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        params.bottomMargin = marginBottom;
        setLayoutParams(params);
    }

    private void updateImage() {
        setImageResource(buttonType == CenteringButtonType.CAR ? R.drawable.ic_center_on_car : R.drawable.ic_center_on_location);
    }
}
