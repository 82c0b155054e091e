package via.rider.controllers.googlemap;

import android.app.Activity;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Arrays;

import via.rider.controllers.ExpenseCodeController;
import via.rider.controllers.SuggestedProposalPresenter;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;

/**
 * Shows the ride being requested on the map: the pickup and dropoff pins of the request, the car
 * marker of its supplier and a dashed line from the pickup to the destination. A proposal shows
 * the same for the proposal on screen; cancelling the request takes the line away.
 */
public class RideRequestController {

    private static final ViaLogger logger = ViaLogger.getLogger(RideRequestController.class);

    private static final float LINE_WIDTH_DP = 3f;

    @NonNull
    private final Activity activity;
    @Nullable
    private final GoogleMap googleMap;
    @Nullable
    private RideSupplier rideSupplier;
    /** The index of the proposal the request is for, -1 when none is requested. */
    private int requestIndex = -1;
    @Nullable
    private Polyline requestLine;

    public RideRequestController(@NonNull Activity activity, @Nullable GoogleMap googleMap) {
        this.activity = activity;
        this.googleMap = googleMap;
    }

    /** The supplier of the ride changed: its car marker goes to the pickup of the proposal. */
    public void setRideSupplier(SuggestedProposalPresenter proposalPresenter, MarkerController markerController, RideSupplier rideSupplier) {
        this.rideSupplier = rideSupplier;
        LatLng pickup = getPickup(proposalPresenter, null);
        if (pickup != null && rideSupplier != null) {
            markerController.showMarkerForSupplier(pickup, rideSupplier, false);
        }
    }

    /** Shows the request of the proposal at the index, picked up at the position. */
    public void showRideRequest(LatLng latLng, RideSupplier rideSupplier, int index, SuggestedProposalPresenter proposalPresenter, MarkerController markerController) {
        logger.debug("RIDE_REQUEST, show request " + index + " of " + rideSupplier);
        this.rideSupplier = rideSupplier;
        this.requestIndex = index;
        showRoute(getPickup(proposalPresenter, latLng), proposalPresenter, markerController, true);
    }

    /**
     * Shows the proposal at the index, or takes the request away when proposals are off. The
     * supplier's car is highlighted when the proposal is the selected one (or when none is
     * selected, i.e. the selected index is -1).
     */
    public void showRideProposal(boolean enabled, RideSupplier rideSupplier, int index, SuggestedProposalPresenter proposalPresenter,
                                 MarkerController markerController, ExpenseCodeController expenseCodeController, int selectedIndex) {
        if (!enabled) {
            cancelRideRequest();
            return;
        }
        this.rideSupplier = rideSupplier;
        this.requestIndex = index;
        boolean isSelected = selectedIndex < 0 || selectedIndex == index;
        showRoute(getPickup(proposalPresenter, null), proposalPresenter, markerController, isSelected);
    }

    /** Takes the request's line away and forgets the request. */
    public void cancelRideRequest() {
        logger.debug("RIDE_REQUEST, cancel request " + requestIndex);
        if (requestLine != null) {
            requestLine.remove();
            requestLine = null;
        }
        requestIndex = -1;
        rideSupplier = null;
    }

    private void showRoute(@Nullable LatLng pickup, @Nullable SuggestedProposalPresenter proposalPresenter,
                           @NonNull MarkerController markerController, boolean highlightSupplier) {
        LatLng destination = proposalPresenter != null ? proposalPresenter.getDestinationLatLng() : null;
        if (pickup != null) {
            markerController.setAddressMarkerVisible(AddressType.PICKUP, pickup, true);
            if (rideSupplier != null) {
                markerController.showMarkerForSupplier(pickup, rideSupplier, highlightSupplier);
            }
        }
        if (destination != null) {
            markerController.setAddressMarkerVisible(AddressType.DROPOFF, destination, true);
        }
        drawRequestLine(pickup, destination);
    }

    private void drawRequestLine(@Nullable LatLng pickup, @Nullable LatLng destination) {
        if (requestLine != null) {
            requestLine.remove();
            requestLine = null;
        }
        if (googleMap == null || pickup == null || destination == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        requestLine = googleMap.addPolyline(new PolylineOptions()
                .add(pickup, destination)
                .geodesic(true)
                .color(Color.DKGRAY)
                .width(LINE_WIDTH_DP * density)
                .pattern(Arrays.asList(new Dash(4 * LINE_WIDTH_DP * density), new Gap(2 * LINE_WIDTH_DP * density))));
    }

    /** The pickup of the proposal: the given position, else the presenter's pickup, else its origin. */
    @Nullable
    private static LatLng getPickup(@Nullable SuggestedProposalPresenter proposalPresenter, @Nullable LatLng latLng) {
        if (latLng != null) {
            return latLng;
        }
        if (proposalPresenter == null) {
            return null;
        }
        return proposalPresenter.getPickupLatLng() != null ? proposalPresenter.getPickupLatLng() : proposalPresenter.getOriginLatLng();
    }
}
