package via.rider.components.map;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The top card of the wait-for-ride screen: the ride's status title and the pickup address, and,
 * while expanded, the vehicle and the passengers of the ride. Tapping the title row expands or
 * collapses the card. In the no-show state (the driver is waiting at the pickup) the card turns to
 * the alert colours and can take over the call-driver button from the bottom sheet.
 */
public class AcceptedProposalTopView extends LinearLayout {

    /**
     * What the card shows besides its title and pickup: nothing more (DEFAULT), the passengers row
     * (PASSENGERS, while passengers may be added to the ride), or the no-show alert (NO_SHOW).
     */
    public enum ViewState {
        DEFAULT,
        PASSENGERS,
        NO_SHOW
    }

    private static final long EXPAND_DURATION_MS = 200L;

    private final View contentLayout;
    private final View titleRow;
    private final TextView titleView;
    private final ImageView expandArrow;
    private final TextView pickupAddressView;
    private final View detailsLayout;
    private final ImageView vehicleIcon;
    private final TextView vehicleName;
    private final View passengersLayout;
    private final ImageView passengersIcon;
    private final TextView passengersCountView;
    private final ProgressBar passengersProgress;
    private final ImageView addPassengerIcon;
    private final View noShowLayout;
    private final ImageView noShowIcon;
    private final View callDriverButton;
    private final View[] dividers;

    private final int defaultBackgroundColor;
    private final int noShowBackgroundColor;
    private final int defaultDescriptionColor;
    private final int noShowDescriptionColor;
    private final int defaultDividerColor;
    private final int noShowDividerColor;

    private ViewState viewState = ViewState.DEFAULT;
    private boolean expanded = false;
    private boolean canUpdatePassengersIcon = true;
    private boolean canAddPassengers = false;
    private int passengersCount;
    private int maxPassengersCount;

    public AcceptedProposalTopView(Context context) {
        this(context, null);
    }

    public AcceptedProposalTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AcceptedProposalTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.accepted_proposal_top_view, this, true);

        contentLayout = findViewById(R.id.llAcceptedTopContent);
        titleRow = findViewById(R.id.llAcceptedTopTitleRow);
        titleView = findViewById(R.id.tvAcceptedTopTitle);
        expandArrow = findViewById(R.id.ivAcceptedTopExpandArrow);
        pickupAddressView = findViewById(R.id.tvAcceptedTopPickup);
        detailsLayout = findViewById(R.id.llAcceptedTopDetails);
        vehicleIcon = findViewById(R.id.ivAcceptedTopVehicle);
        vehicleName = findViewById(R.id.tvAcceptedTopVehicle);
        passengersLayout = findViewById(R.id.llAcceptedTopPassengers);
        passengersIcon = findViewById(R.id.ivAcceptedTopPassengers);
        passengersCountView = findViewById(R.id.tvAcceptedTopPassengers);
        passengersProgress = findViewById(R.id.pbAcceptedTopPassengers);
        addPassengerIcon = findViewById(R.id.ivAcceptedTopAddPassenger);
        noShowLayout = findViewById(R.id.llAcceptedTopNoShow);
        noShowIcon = findViewById(R.id.ivAcceptedTopNoShow);
        callDriverButton = findViewById(R.id.ivAcceptedTopCallDriver);
        dividers = new View[]{findViewById(R.id.vAcceptedTopDivider), findViewById(R.id.vAcceptedTopDetailsDivider)};

        defaultBackgroundColor = ContextCompat.getColor(context, R.color.accepted_top_background);
        noShowBackgroundColor = ContextCompat.getColor(context, R.color.accepted_top_no_show_background);
        defaultDescriptionColor = ContextCompat.getColor(context, R.color.accepted_top_description);
        noShowDescriptionColor = ContextCompat.getColor(context, R.color.accepted_top_no_show_text);
        defaultDividerColor = ContextCompat.getColor(context, R.color.accepted_top_divider);
        noShowDividerColor = ContextCompat.getColor(context, R.color.accepted_top_no_show_divider);

        titleRow.setOnClickListener(v -> toggleExpanded());
        // Adding a passenger to the booked ride starts the passenger change (the types sheet, then the new price).
        addPassengerIcon.setOnClickListener(v -> ViaRiderApplication.getInstance().getEventBus().post(new ChangePlusOneTypeEvent(true)));
        applyExpanded(false);
        applyColors(false);
        applyViewState();
    }

    // ---- title, pickup and content ----

    public void setTitle(@Nullable String title) {
        titleView.setText(title);
        titleView.setContentDescription(title);
    }

    public void setPickupAddress(@Nullable String pickupAddress) {
        pickupAddressView.setText(pickupAddress);
        pickupAddressView.setVisibility(TextUtils.isEmpty(pickupAddress) ? GONE : VISIBLE);
    }

    public void showContent() {
        contentLayout.setVisibility(VISIBLE);
    }

    public void hideContent() {
        contentLayout.setVisibility(GONE);
    }

    // ---- expand / collapse ----

    /**
     * Shows the details (vehicle and passengers) under the pickup.
     */
    public void expand() {
        if (!expanded) {
            TransitionManager.beginDelayedTransition(this, new AutoTransition().setDuration(EXPAND_DURATION_MS));
            applyExpanded(true);
        }
    }

    public void collapse() {
        if (expanded) {
            TransitionManager.beginDelayedTransition(this, new AutoTransition().setDuration(EXPAND_DURATION_MS));
            applyExpanded(false);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void toggleExpanded() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void applyExpanded(boolean expanded) {
        this.expanded = expanded;
        detailsLayout.setVisibility(expanded ? VISIBLE : GONE);
        expandArrow.setRotation(expanded ? 180f : 0f);
        expandArrow.setContentDescription(getContext().getString(expanded
                ? R.string.accepted_top_collapse : R.string.accepted_top_expand));
    }

    // ---- passengers and vehicle ----

    /**
     * Shows the ride's passengers (the count out of the maximum), the vehicle of the supplier, and
     * the add-passenger icon when passengers may be added. The passengers row shows only while
     * adding is allowed; the no-show state keeps it hidden until it is reset.
     */
    public void update(int passengersCount, int maxPassengersCount, @Nullable RideSupplier rideSupplier, @Nullable Boolean canAddPassengers) {
        this.maxPassengersCount = maxPassengersCount;
        this.canAddPassengers = canAddPassengers != null && canAddPassengers;

        boolean isSharedTaxi = rideSupplier == RideSupplier.SHARED_TAXI;
        vehicleIcon.setImageResource(isSharedTaxi ? R.drawable.default_taxi_icon : R.drawable.default_van_icon);
        vehicleName.setText(isSharedTaxi ? R.string.accepted_top_vehicle_taxi : R.string.accepted_top_vehicle_van);

        passengersProgress.setMax(Math.max(maxPassengersCount, 1));
        setProgress(passengersCount);

        if (viewState != ViewState.NO_SHOW) {
            setViewState(this.canAddPassengers ? ViewState.PASSENGERS : ViewState.DEFAULT);
        }
    }

    /**
     * Shows a passenger count: the text, the bar out of the maximum, the passengers icon (unless
     * icon updates are off) and whether one more passenger may be added.
     */
    public void setProgress(int passengersCount) {
        this.passengersCount = passengersCount;
        passengersProgress.setProgress(Math.min(passengersCount, passengersProgress.getMax()));
        passengersCountView.setText(getContext().getString(R.string.accepted_top_passengers, passengersCount, maxPassengersCount));
        if (canUpdatePassengersIcon) {
            passengersIcon.setImageResource(getPassengersIcon(passengersCount));
        }
        boolean canAddOne = canAddPassengers && passengersCount < maxPassengersCount;
        addPassengerIcon.setEnabled(canAddOne);
        addPassengerIcon.setImageResource(canAddOne ? R.drawable.ic_add_passenger_small_black : R.drawable.ic_add_passenger_small_black_disabled);
    }

    /**
     * While off, the passengers icon keeps its picture when the count changes; turning it on
     * brings the icon in line with the current count.
     */
    public void setCanUpdatePassengersIcon(boolean canUpdatePassengersIcon) {
        this.canUpdatePassengersIcon = canUpdatePassengersIcon;
        if (canUpdatePassengersIcon) {
            passengersIcon.setImageResource(getPassengersIcon(passengersCount));
        }
    }

    @DrawableRes
    private static int getPassengersIcon(int passengersCount) {
        switch (passengersCount) {
            case 0:
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    // ---- view state ----

    public void setViewState(@NonNull ViewState viewState) {
        this.viewState = viewState;
        applyViewState();
        if (viewState != ViewState.NO_SHOW) {
            applyColors(false);
            callDriverButton.setVisibility(GONE);
        }
    }

    public boolean isViewState(@NonNull ViewState viewState) {
        return this.viewState == viewState;
    }

    private void applyViewState() {
        passengersLayout.setVisibility(viewState == ViewState.PASSENGERS ? VISIBLE : GONE);
        noShowLayout.setVisibility(viewState == ViewState.NO_SHOW ? VISIBLE : GONE);
    }

    // ---- call driver ----

    /**
     * The card takes the call-driver button and the no-show state only while it shows its content.
     */
    public boolean isCallDriverEnabled() {
        return contentLayout.getVisibility() == VISIBLE;
    }

    public boolean isCallDriverVisible() {
        return callDriverButton.getVisibility() == VISIBLE;
    }

    public void setCallDriverClickListener(@Nullable OnClickListener clickListener) {
        callDriverButton.setOnClickListener(clickListener);
    }

    // ---- no-show ----

    /**
     * The final no-show look without animation: alert colours, the no-show row, and the
     * call-driver button when the driver may be called.
     */
    public void setNoShowState(boolean isCallDriverVisible) {
        setViewState(ViewState.NO_SHOW);
        applyColors(true);
        noShowIcon.setAlpha(1f);
        noShowIcon.setScaleX(1f);
        noShowIcon.setScaleY(1f);
        showCallDriverButton(isCallDriverVisible);
    }

    /**
     * A repeated no-show update: only whether the call-driver button shows may change.
     */
    public void updateNoShowState(boolean isCallDriverVisible) {
        if (viewState == ViewState.NO_SHOW) {
            showCallDriverButton(isCallDriverVisible);
        } else {
            setNoShowState(isCallDriverVisible);
        }
    }

    /**
     * Back from the no-show state to the passengers or the default state, in the normal colours.
     */
    public void resetNoShowState() {
        setViewState(canAddPassengers ? ViewState.PASSENGERS : ViewState.DEFAULT);
    }

    private void showCallDriverButton(boolean visible) {
        callDriverButton.setTranslationX(0f);
        callDriverButton.setAlpha(1f);
        callDriverButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Brings in the no-show row: its icon grows and fades in. When the driver may be called the
     * call-driver button is made ready (visible, transparent) for its own translation animator.
     */
    public AnimatorSet getNoShowAnimatorSet(boolean isCallDriverVisible) {
        viewState = ViewState.NO_SHOW;
        applyViewState();
        noShowIcon.setAlpha(0f);
        noShowIcon.setScaleX(0f);
        noShowIcon.setScaleY(0f);
        if (isCallDriverVisible) {
            callDriverButton.setAlpha(0f);
            callDriverButton.setVisibility(VISIBLE);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(noShowIcon, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(noShowIcon, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(noShowIcon, "scaleY", 0f, 1f)
        );
        return animatorSet;
    }

    /**
     * Moves the call-driver button in from the card's end edge while it fades in.
     */
    public ValueAnimator getCallDriverTranslationAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            float distance = callDriverButton.getWidth() + getResources().getDimensionPixelSize(R.dimen.accepted_top_padding);
            callDriverButton.setTranslationX((getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -distance : distance) * fraction);
            callDriverButton.setAlpha(1f - fraction);
        });
        return animator;
    }

    public ValueAnimator getBackgroundColorAnimator() {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), defaultBackgroundColor, noShowBackgroundColor);
        animator.addUpdateListener(animation -> contentLayout.setBackgroundColor((int) animation.getAnimatedValue()));
        return animator;
    }

    public ValueAnimator getDescriptionColorAnimator() {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), defaultDescriptionColor, noShowDescriptionColor);
        animator.addUpdateListener(animation -> setDescriptionColor((int) animation.getAnimatedValue()));
        return animator;
    }

    public ValueAnimator getDividerColorAnimator() {
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), defaultDividerColor, noShowDividerColor);
        animator.addUpdateListener(animation -> setDividerColor((int) animation.getAnimatedValue()));
        return animator;
    }

    private void applyColors(boolean noShow) {
        contentLayout.setBackgroundColor(noShow ? noShowBackgroundColor : defaultBackgroundColor);
        setDescriptionColor(noShow ? noShowDescriptionColor : defaultDescriptionColor);
        setDividerColor(noShow ? noShowDividerColor : defaultDividerColor);
    }

    private void setDescriptionColor(int color) {
        pickupAddressView.setTextColor(color);
        vehicleName.setTextColor(color);
        passengersCountView.setTextColor(color);
    }

    private void setDividerColor(int color) {
        for (View divider : dividers) {
            divider.setBackgroundColor(color);
        }
    }
}
