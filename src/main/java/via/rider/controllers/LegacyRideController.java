package via.rider.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

/**
 * The ride info panel of the legacy map and the button over the map that opens and closes it.
 */
public class LegacyRideController {

    @NonNull
    private final RelativeLayout rideInfoView;
    @NonNull
    private final ImageView rideInfoButton;

    public LegacyRideController(@NonNull RelativeLayout rideInfoView, @NonNull ImageView rideInfoButton) {
        this.rideInfoView = rideInfoView;
        this.rideInfoButton = rideInfoButton;
        rideInfoButton.setOnClickListener(v -> toggleRideInfo());
    }

    private void toggleRideInfo() {
        boolean show = rideInfoView.getVisibility() != View.VISIBLE;
        rideInfoView.setVisibility(show ? View.VISIBLE : View.GONE);
        rideInfoButton.setSelected(show);
    }
}
