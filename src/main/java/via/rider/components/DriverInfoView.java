package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hannover.rider.R;

/**
 * The driver block of the accepted-proposal drawer: photo, name and the call button. The drawer
 * holds a vertical and a horizontal one and fills whichever is showing.
 */
public class DriverInfoView extends LinearLayout {

    private final ImageView driverImageView;
    private final TextView driverNameTextView;
    private final CallDriverView callDriverView;

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_driver_info, this);
        driverImageView = findViewById(R.id.ivDriverInfoImage);
        driverNameTextView = findViewById(R.id.tvDriverInfoName);
        callDriverView = findViewById(R.id.callDriverView);
    }

    public ImageView getDriverImageView() {
        return driverImageView;
    }

    public TextView getDriverNameTextView() {
        return driverNameTextView;
    }

    public CallDriverView getCallDriverView() {
        return callDriverView;
    }
}
