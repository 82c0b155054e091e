/*
 * Each heartbeat passed to updateFromHeartBeat is checked for a current ride with status BOARDED;
 * only then is the panel filled and shown, and the account controller is told to show its in-ride
 * header. The active and dropRequested flags record that decision. A drop request hides the panel
 * until a later boarded heartbeat clears the flag. The bottom sheet behavior is found lazily from
 * the view's CoordinatorLayout params, and one internal callback forwards its state changes and
 * slides to every added SheetCallback. tippingExpanded follows the state requested through
 * setBottomSheetState, not the sheet's actual state.
 */
package via.rider.controllers;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import via.rider.activities.BaseRiderActivity;
import via.rider.callbacks.SheetCallback;
import via.rider.components.BoardedShareItemView;
import via.rider.components.map.InRideView;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.sharing.options.ReferralSharingOption;
import via.rider.util.sharing.ReferralShare;
import via.rider.util.sharing.ReferralShareMapper;

/**
 * The in-ride panel of the legacy map (boarded ride): header and dropoff ETA from the heartbeat,
 * the action button, and the panel's bottom sheet (expanded with the tipping part). It is shown
 * while the ride is boarded; the toolbar above it is the account controller's.
 */
public class InRideController {

    @NonNull
    private final InRideView view;
    @Nullable
    private final AccountController accountController;
    /**
     * Callbacks are kept in the order added; adding the same callback twice makes it hear each
     * event twice.
     */
    private final List<SheetCallback> sheetCallbacks = new ArrayList<>();
    @Nullable
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private boolean active;
    private boolean dropRequested;
    private boolean tippingExpanded;

    public InRideController(@NonNull InRideView view, @Nullable AccountController accountController) {
        this.view = view;
        this.accountController = accountController;
    }

    /** Shows the boarded ride; any other status hides the panel. */
    public void updateFromHeartBeat(@Nullable HeartBeatResponse response) {
        // A null response or a response without current ride details gives null details, which
        // hides the panel.
        RideDetails details = response != null ? response.getCurrentRideDetails() : null;
        // Calling equals on the constant handles a null status as not boarded.
        active = details != null && RideStatus.BOARDED.equals(details.getRideStatus());
        if (!active) {
            view.setVisibility(View.GONE);
            return;
        }
        // A boarded heartbeat clears an earlier drop request, so the panel shows again.
        dropRequested = false;
        RideInfo rideInfo = details.getRideInfo();
        // Without ride info the title and subtitle keep their earlier values.
        if (rideInfo != null) {
            view.setTitle(rideInfo.getHeader());
            view.setSubtitle(rideInfo.getDropoff() != null ? rideInfo.getDropoff().getEtaDescription() : null);
        }
        view.setVisibility(View.VISIBLE);
        // Every boarded heartbeat repeats this, so the toolbar keeps the in-ride header while the
        // ride lasts.
        if (accountController != null) {
            accountController.onActiveRide();
        }
    }

    /** The ways of sharing the ride that the share configuration offers, as the panel's share items. */
    public void setShareOptions(@NonNull BaseRiderActivity activity, @Nullable List<ReferralSharingOption> options) {
        List<View> items = new ArrayList<>();
        if (options != null) {
            for (ReferralSharingOption option : options) {
                // Options the mapper turns into null are skipped, so there can be fewer items than
                // options.
                ReferralShare share = ReferralShareMapper.map(option);
                if (share != null) {
                    BoardedShareItemView item = new BoardedShareItemView(activity);
                    item.bind(activity, share);
                    items.add(item);
                }
            }
        }
        // A null or empty option list passes an empty array.
        view.setShareItems(items.toArray(new View[0]));
    }

    public void setOnActionClickListener(@Nullable View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /** The ride was dropped on the rider's side; the panel hides until the next boarded heartbeat. */
    public void setDropRequested(boolean dropRequested) {
        this.dropRequested = dropRequested;
        // Passing false only clears the flag; the panel stays hidden until the next boarded
        // heartbeat.
        if (dropRequested) {
            active = false;
            view.setVisibility(View.GONE);
        }
    }

    public boolean isDropRequested() {
        return dropRequested;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public boolean isInRideViewShown() {
        // isShown also needs every ancestor to be visible and the view to be attached to a window.
        return active && isVisible() && view.isShown();
    }

    @Nullable
    private BottomSheetBehavior<View> getBehavior() {
        // Once found, the behavior is cached. While the params carry no BottomSheetBehavior it
        // stays null and the lookup runs again on the next call.
        if (bottomSheetBehavior == null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof BottomSheetBehavior) {
                bottomSheetBehavior = BottomSheetBehavior.from((View) view);
                bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // The loop runs over a copy, so a callback may add further callbacks
                        // during dispatch without a ConcurrentModificationException.
                        for (SheetCallback callback : new ArrayList<>(sheetCallbacks)) {
                            callback.onStateChanged(bottomSheet, newState);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        for (SheetCallback callback : new ArrayList<>(sheetCallbacks)) {
                            callback.onSlide(bottomSheet, slideOffset);
                        }
                    }
                });
            }
        }
        return bottomSheetBehavior;
    }

    public void addBottomSheetCallback(@NonNull SheetCallback callback) {
        sheetCallbacks.add(callback);
        // This attaches the behavior and its forwarding callback as early as possible. Because the
        // behavior is cached, the forwarder is installed only once.
        getBehavior();
    }

    @NonNull
    public View getBottomSheetView() {
        return view;
    }

    public boolean isSheetExpanded() {
        BottomSheetBehavior<View> behavior = getBehavior();
        return behavior != null && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void setBottomSheetState(int state) {
        BottomSheetBehavior<View> behavior = getBehavior();
        if (behavior != null) {
            behavior.setState(state);
        }
        // The flag is set even without a behavior. For example,
        // setBottomSheetState(STATE_EXPANDED) with no behavior still makes isTippingExpanded true.
        tippingExpanded = state == BottomSheetBehavior.STATE_EXPANDED;
    }

    /** Closes the tipping part, which lives in the expanded sheet. */
    public void collapseTipping() {
        tippingExpanded = false;
        // setBottomSheetState sets tippingExpanded to false again, because COLLAPSED is not
        // EXPANDED.
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isTippingExpanded() {
        return tippingExpanded;
    }

    /** Height the panel covers at the bottom of the map (0 while hidden). */
    public int getBottomHeight() {
        return isVisible() ? view.getHeight() : 0;
    }

    /** Height covered at the top of the map: the toolbar's. */
    public int getTopHeight() {
        // Without an account controller nothing is counted as covered at the top.
        return accountController != null ? accountController.getToolbarHeight() : 0;
    }
}
