package via.rider.controllers;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.Polyline;

import via.rider.callbacks2.RoutePolylineListener;
import via.rider.model.RouteSegment;

/**
 * The ride info panel of the legacy map and the button over the map that opens and closes it.
 * The button shows while a route is drawn; the panel closes when the route is redrawn, cleared or
 * hidden.
 */
public class LegacyRideController implements RoutePolylineListener {

    @NonNull
    private final RelativeLayout rideInfoView;
    @NonNull
    private final ImageView rideInfoButton;

    public LegacyRideController(@NonNull RelativeLayout rideInfoView, @NonNull ImageView rideInfoButton) {
        this.rideInfoView = rideInfoView;
        this.rideInfoButton = rideInfoButton;
        rideInfoButton.setOnClickListener(v -> toggleRideInfo());
    }

    @Override
    public void onRouteStart() {
        closeRideInfo();
    }

    @Override
    public void onPolylineAdded(Polyline polyline) {
        rideInfoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRouteCleared() {
        closeRideInfo();
        rideInfoButton.setVisibility(View.GONE);
    }

    @Override
    public void onRouteSelected(RouteSegment routeSegment) {
        rideInfoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRouteHidden() {
        closeRideInfo();
        rideInfoButton.setVisibility(View.GONE);
    }

    private void closeRideInfo() {
        rideInfoView.setVisibility(View.GONE);
        rideInfoButton.setSelected(false);
    }

    private void toggleRideInfo() {
        boolean show = rideInfoView.getVisibility() != View.VISIBLE;
        rideInfoView.setVisibility(show ? View.VISIBLE : View.GONE);
        rideInfoButton.setSelected(show);
    }
}
