package via.rider.controllers;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.Polyline;

import via.rider.ViaRiderApplication;
import via.rider.callbacks2.RoutePolylineListener;
import via.rider.components.CustomButton;
import via.rider.eventbus.event.BoardRideEvent;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.model.RouteSegment;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.idle.ClickSetDestinationEvent;
import via.rider.statemachine.events.idle.ClickSetOriginEvent;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The bottom buttons of the legacy booking flow: set pickup, set dropoff, confirm the proposal,
 * and for a booked ride cancel and board. The button type decides which one is shown; the booking
 * phase tells how far the booking went. The ride action button shows the ride's status.
 */
public class BookRideFlowController implements RoutePolylineListener {

    /** Which bottom button the flow shows. */
    public enum ButtonType {
        PICKUP,
        DROPOFF,
        ACCEPTING_PROPOSAL,
        NO_BUTTON
    }

    private final CustomButton setPickupButton;
    private final CustomButton setDropoffButton;
    private final CustomButton confirmProposalButton;
    @Nullable
    private final View rideActionButton;
    @Nullable
    private final CustomButton cancelRideButton;
    @Nullable
    private final CustomButton boardRideButton;
    private final RelativeLayout bottomButtonsLayout;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    @NonNull
    private ButtonType buttonType = ButtonType.PICKUP;
    @NonNull
    private BookingPhase bookingPhase = BookingPhase.NONE;
    private boolean rideAccepted;
    private boolean cancelAllowed = true;
    private boolean pickupButtonClickable = true;
    @Nullable
    private RouteSegment selectedRoute;

    public BookRideFlowController(CustomButton setPickupButton, CustomButton setDropoffButton,
                                  CustomButton confirmProposalButton, @Nullable View rideActionButton,
                                  @Nullable CustomButton cancelRideButton, @Nullable CustomButton boardRideButton,
                                  RelativeLayout bottomButtonsLayout) {
        this.setPickupButton = setPickupButton;
        this.setDropoffButton = setDropoffButton;
        this.confirmProposalButton = confirmProposalButton;
        this.rideActionButton = rideActionButton;
        this.cancelRideButton = cancelRideButton;
        this.boardRideButton = boardRideButton;
        this.bottomButtonsLayout = bottomButtonsLayout;
        // Set pickup and Set dropoff confirm the place under the map's pin, as the set-on-map panel's buttons do.
        if (setPickupButton != null) {
            setPickupButton.setOnClickListener(v -> RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickSetOriginEvent.class)));
        }
        if (setDropoffButton != null) {
            setDropoffButton.setOnClickListener(v -> RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickSetDestinationEvent.class)));
        }
        // The booked ride's buttons tell the map: cancel (no second cancel while one runs) and board.
        if (cancelRideButton != null) {
            cancelRideButton.setOnClickListener(v -> {
                setCancelAllowed(false);
                ViaRiderApplication.getInstance().getEventBus().post(new CancelProposalEvent());
            });
        }
        if (boardRideButton != null) {
            boardRideButton.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new BoardRideEvent(null, false)));
        }
    }

    /** Back to the start of a booking: pickup button, no phase, no ride, no timer. */
    public void reset() {
        cancelTimer();
        rideAccepted = false;
        cancelAllowed = true;
        pickupButtonClickable = true;
        selectedRoute = null;
        bookingPhase = BookingPhase.NONE;
        setButtonType(ButtonType.PICKUP);
        refreshButtons();
    }

    @NonNull
    public ButtonType getButtonType() {
        return buttonType;
    }

    public void setButtonType(@NonNull ButtonType buttonType) {
        this.buttonType = buttonType;
        updateButton();
    }

    /** Shows the button of the current type and hides the others. */
    public void updateButton() {
        setVisible(setPickupButton, buttonType == ButtonType.PICKUP);
        setVisible(setDropoffButton, buttonType == ButtonType.DROPOFF);
        setVisible(confirmProposalButton, buttonType == ButtonType.ACCEPTING_PROPOSAL);
        if (setPickupButton != null) {
            setPickupButton.setEnabled(pickupButtonClickable);
            setPickupButton.setClickable(pickupButtonClickable);
        }
        if (bottomButtonsLayout != null) {
            // While the set-on-map panel or the pickup step's sheet shows the step's Set button, the bar shows no second one.
            State<?> state = RiderStateMachine.getInstance().getState();
            boolean panelShown = state instanceof SetOnMapInterface || state instanceof SetOriginState;
            bottomButtonsLayout.setVisibility(buttonType == ButtonType.NO_BUTTON || panelShown ? View.GONE : View.VISIBLE);
        }
    }

    /** The buttons of a booked ride follow the ride: cancel while allowed, board once accepted. */
    public void refreshButtons() {
        updateButton();
        if (cancelRideButton != null) {
            cancelRideButton.setEnabled(cancelAllowed);
        }
        if (boardRideButton != null) {
            boardRideButton.setEnabled(rideAccepted);
        }
    }

    public void setPickupButtonClickable(boolean clickable) {
        pickupButtonClickable = clickable;
        updateButton();
    }

    public void setRideAccepted(boolean rideAccepted) {
        this.rideAccepted = rideAccepted;
        refreshButtons();
    }

    @NonNull
    public BookingPhase getBookingPhase() {
        return bookingPhase;
    }

    public void setBookingPhase(@NonNull BookingPhase bookingPhase) {
        this.bookingPhase = bookingPhase;
    }

    /** Whether the rider may cancel the booked ride (off while a cancel request is running). */
    public void setCancelAllowed(boolean cancelAllowed) {
        this.cancelAllowed = cancelAllowed;
        refreshButtons();
    }

    public void setCancelEnabled(boolean enabled) {
        setCancelAllowed(enabled);
    }

    /** The cancel dialog was closed; when the ride was kept, cancelling is possible again. */
    public void onCancelDialogClosed(boolean rideKept) {
        if (rideKept) {
            setCancelAllowed(true);
        }
    }

    /** The searching screen was left without waiting: the booking goes back to the dropoff step. */
    public void onSearchSkipped() {
        cancelTimer();
        bookingPhase = BookingPhase.PU_DO;
        setButtonType(ButtonType.DROPOFF);
    }

    /** Stops the pending book-flow timeout, if any. */
    public void cancelTimer() {
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    public RouteSegment getSelectedRoute() {
        return selectedRoute;
    }

    public void setStatusText(@Nullable String text) {
        if (rideActionButton instanceof TextView) {
            ((TextView) rideActionButton).setText(text);
        }
        if (rideActionButton != null) {
            rideActionButton.setContentDescription(text);
        }
    }

    public void setStatusImage(@DrawableRes int imageResourceId) {
        if (rideActionButton instanceof TextView) {
            ((TextView) rideActionButton).setCompoundDrawablesWithIntrinsicBounds(imageResourceId, 0, 0, 0);
        } else if (rideActionButton instanceof android.widget.ImageView) {
            ((android.widget.ImageView) rideActionButton).setImageResource(imageResourceId);
        }
    }

    public void setStatusColor(int color) {
        if (rideActionButton instanceof TextView) {
            ((TextView) rideActionButton).setTextColor(color);
        }
    }

    private static void setVisible(@Nullable View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onRouteStart() {
        selectedRoute = null;
    }

    @Override
    public void onPolylineAdded(Polyline polyline) {
    }

    @Override
    public void onRouteCleared() {
        selectedRoute = null;
    }

    @Override
    public void onRouteSelected(RouteSegment routeSegment) {
        selectedRoute = routeSegment;
    }

    @Override
    public void onRouteHidden() {
        selectedRoute = null;
    }
}
