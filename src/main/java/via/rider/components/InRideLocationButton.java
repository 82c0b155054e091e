package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import hannover.rider.R;
import via.rider.model.InRideButtonType;

/**
 * The map's centering button during a ride: each press switches between centering on the car
 * and on the car together with the dropoff ({@link InRideButtonType}); the image shows the next one.
 */
public class InRideLocationButton extends AppCompatImageView {

    private InRideButtonType buttonType = InRideButtonType.CURRENT_CAR_LOCATION;

    public InRideLocationButton(Context context) {
        super(context);
        updateImage();
    }

    public InRideLocationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateImage();
    }

    public InRideLocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateImage();
    }

    public InRideButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(InRideButtonType buttonType) {
        this.buttonType = buttonType != null ? buttonType : InRideButtonType.CURRENT_CAR_LOCATION;
        updateImage();
    }

    private void updateImage() {
        setImageResource(buttonType == InRideButtonType.CAR_DROPOFF ? R.drawable.ic_center_on_car_dropoff : R.drawable.ic_center_on_car);
    }
}
