/*
 * Runs the bottom sheet that lists ride proposals and walks the rider through the prescheduling
 * steps: timeslots, booking details, extra passengers and pricing breakdown. It follows the states
 * of the app state machine, which arrive through ProposalViewModel. onViewModelChanged installs
 * the proposals adapter, fills the pricing breakdown, sets the scroll arrow and sheet lock, and
 * drives the proposal expiry timer. createStateTransitionAnimation prepares sub-views on each
 * state change and may return a slide animation. The height helpers measure child views against
 * the screen size; their result sets the zoom button margin and the bottom inset this view
 * reports, and any child height change asks the map to move its camera. Methods that use
 * bottomSheetBehavior, layoutManager or pricingBreakdownView rely on initView having set them.
 */
package via.rider.refactoring.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mvvm.base.BaseSheetView;
import mvvm.core.ViewAction;
import mvvm.base.animation.SwapAnimationResult;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.ProposalsAdapter;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.SingleClickListener;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.map.PricingBreakdownView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.configurations.CustomColor;
import via.rider.databinding.ProposalBinding2;
import via.rider.app.provider.AppRepositories;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.managers.ConfigManager;
import via.rider.managers.PaymentMethodsCache;
import via.rider.model.BookingFlowStepsLoaderMode;
import via.rider.model.ProposalZoomType;
import via.rider.model.ScheduledRideState;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginDestinationEvent;
import via.rider.statemachine.events.proposal.ClickProposalZoomButtonOriginPickupEvent;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RequestingTimeslotsMethodsStatePayload;
import via.rider.statemachine.states.ConfirmCancelProposalState;
import via.rider.statemachine.states.proposal.IProposalsListState;
import via.rider.statemachine.states.proposal.OnDemandExtraPassengersState;
import via.rider.statemachine.states.proposal.ProcessingProposalResponseState;
import via.rider.statemachine.states.proposal.ProposalExpiredState;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingOnDemandExtraPassengersState;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.rider.statemachine.states.proposal.error.GetProposalErrorState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.preschedule.IPrescheduleStepState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleDetailsState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleExtraPassengersState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingExtraPassengersState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsMethodsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingTravelReasonState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.states.proposal.preschedule.StartPrescheduleFlowState;
import via.rider.statemachine.states.proposal.preschedule.error.PrescheduleExtraPassengersErrorState;
import via.rider.util.ProfileUtils;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionValue;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.rider.infra.utils.ObjectUtils;

/**
 * Serves as the schedule flipper listener, whose section callback only logs. Also reports its own
 * bottom inset to the dimensions system through getDimensions.
 */
public class ProposalViewNew extends BaseSheetView<ProposalBinding2,
    ProposalViewModel> implements ProposalPreschedulingView.ScheduleFlipperListener, DimensionsProvider {

    private static final ViaLogger logger =
        ViaLogger.getLogger(ProposalViewNew.class);

    /**
     * Created in initView. updateFirstVisibleProposal reads the first visible row through it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Null until initProposalsView installs an adapter. resetInitialState sets it back to null,
     * which makes onViewModelChanged build a new one on the next list state.
     */
    private ProposalsAdapter proposalsAdapter;

    /**
     * Zero means the row height has not been measured yet. getItemHeight fills it once from an
     * inflated proposal_item row.
     */
    private int cachedItemHeight;
    /**
     * When true, the height helpers use the scheduling view height instead of the peek height,
     * because they pass !scheduledProposal as useDefault.
     */
    private boolean scheduledProposal = false;
    /**
     * Null while no timer exists. startTimerAnimation creates it when initiate is true. The end
     * listener or stopProposalTimerAnimation clears it. A pause cancels it but keeps it.
     */
    private ValueAnimator timerAnimator;
    private String scheduleButtonText;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    /**
     * The sheet state seen by the previous callback. It lets the callback tell a drag that started
     * from expanded apart from one that started from collapsed.
     */
    private int lastSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Kept in step by expandBottomSheet, collapseBottomSheet and onExpandedStateChanged. It is
     * compared with new expand or collapse notifications so the arrow and adapter are updated only
     * on a real change.
     */
    private boolean sheetExpanded = false;
    /**
     * Subtracted from the free screen height in getMinItemsToShow, so a larger value can lower the
     * visible row count from 4 to 3.
     */
    private int additionalPadding;
    private PricingBreakdownView pricingBreakdownView;
    /**
     * Null until initView runs, which is why initProposalsView checks it before asking about touch
     * exploration.
     */
    private AccessibilityManager accessibilityManager;
    /**
     * Height of expandedView, recorded by getProposalsAnimation. getPriceBreakdownAnimation later
     * uses it as the start offset of its slide. It stays 0 if the proposals animation has never
     * run.
     */
    private int pricingBreakdownHeight;
    /**
     * Elapsed milliseconds of the expiry timer. It survives a pause, so a later start resumes the
     * bar where it stopped. It is reset to 0 only when the animation ends outside a pause.
     */
    private long timerPlayTime = 0;

    public ProposalViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateFirstVisibleProposal();
            }
        };
    }

    /**
     * Measures v at exactly the screen width, with height capped at the screen height, and returns
     * the measured height. This re-measures the view as a side effect, and every height helper
     * below depends on it.
     */
    private int measureViewHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
            View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight,
            View.MeasureSpec.AT_MOST));
        return v.getMeasuredHeight();
    }

    /**
     * With scheduledProposal false this is the peek-based height; otherwise it uses the scheduling
     * view height. It is null in states that calculateBottomViewHeight does not handle.
     */
    private Integer getSupportButtonBottomHeight() {
        return calculateBottomViewHeight(!scheduledProposal);
    }

    /**
     * The view model live data must already hold a value, since the result of getValue is
     * dereferenced directly.
     */
    private void onGoToProposalsClicked(View view) {
        getViewModelLiveData().getValue().onPricingBreakdownBackClick();
    }

    /**
     * Any state other than expanded (collapsed, dragging or settling) is sent to expanded. The
     * analytics event records the action taken, so a tap on an expanded sheet logs "collapse".
     */
    private void onScrollArrowClicked(View view) {
        int previousState = bottomSheetBehavior.getState();
        boolean isExpanded = previousState == BottomSheetBehavior.STATE_EXPANDED;
        bottomSheetBehavior.setState(isExpanded ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);

        HashMap<String, String> valueMap = new HashMap<>();
        valueMap.put("type", isExpanded ? "collapse" : "expand");
        AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click",
            MParticle.EventType.Transaction, valueMap);

    }

    /**
     * Each of the four child height observers routes here, or to an identical twin, so the map
     * camera refits around the sheet's new height.
     */
    private void onProposalsHeightChanged(Void height) {
        sendMapCameraUpdate();
    }

    private void onNextButtonHeightChanged(Void height) {
        sendMapCameraUpdate();
    }

    private void onSchedulerHeightChanged(Void height) {
        sendMapCameraUpdate();
    }

    private void onSpinnerHeightChanged(Void height) {
        sendMapCameraUpdate();
    }

    /**
     * Start callback of the proposals swap animation. INVISIBLE keeps the button's layout space,
     * so nothing shifts while it is hidden.
     */
    private void hideZoomButton(Object o) {
        binding.expandButton.setVisibility(INVISIBLE);
    }

    private void showZoomButton(Object o) {
        binding.expandButton.setVisibility(VISIBLE);
    }

    /**
     * Callback of loadTimeslots, and it does nothing unless the view asks for the first row to be
     * selected. The arrival tab is chosen only when a station arrival time exists, the repository
     * supports "arrival" and the view has that tab. Otherwise a null tag is passed to
     * restoreSelection. The arrival time then becomes the shown schedule time.
     */
    private void applyPreschedulingTimeslots(Long tripStart, ProposalPreschedulingView preschedulingView,
        RideSchedule rideSchedule, Boolean shouldSelectFirstRow) {
        if (shouldSelectFirstRow) {
            List<String> supportedTimeslotMethods = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods();
            String tabTag = null;
            if (tripStart != null && !ListUtils.isEmpty(supportedTimeslotMethods) &&
                supportedTimeslotMethods.contains("arrival") &&
                preschedulingView.hasTabForTag("arrival")) {
                tabTag = "arrival";
            }

            preschedulingView.restoreSelection(rideSchedule, tabTag, supportedTimeslotMethods);
            if (tripStart != null) {
                setScheduleTime(tripStart);
            }
        }
    }

    /**
     * Full alpha for an enabled button and the reduced factor for a disabled one;
     * setIsNextButtonEnabled applies it.
     */
    public Float getButtonAlpha(boolean enabled) {
        return enabled ? RiderConsts.DEFAULT_SCALE : RiderConsts.SMALL_FACTOR;
    }

    /**
     * Does nothing when the same adapter (by equals) is already installed. A null adapter is
     * stored and the method returns, which clears the field. The zoom events that follow re-apply
     * the current zoom type: preschedule states other than the proposals list always get
     * origin-destination, and any other state gets the event that matches its stored type, with
     * ORIGIN_DESTINATION as the default.
     */
    public void initProposalsView(ProposalsAdapter proposalsAdapter) {
        logger.debug("Proposal Drawer: initProposalsView");
        if (this.proposalsAdapter == null || !this.proposalsAdapter.equals(proposalsAdapter)) {
            this.proposalsAdapter = proposalsAdapter;

            if (this.proposalsAdapter == null) {
                return;
            }

            // Stable ids are turned on only under touch exploration, together with the disabled
            // item animator in initView.
            if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
                this.proposalsAdapter.setHasStableIds(true);
            }
            binding.layoutProposal.proposalsList.setAdapter(proposalsAdapter);
            // A zero peek height leaves the behavior's existing peek and state alone.
            int peekHeight = getBottomSheetViewPeekHeight();
            if (peekHeight != 0) {
                bottomSheetBehavior.setPeekHeight(peekHeight);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

            updateZoomButtonMargin();

            if (getViewModel().getCurrentState() instanceof PrescheduleState &&
                !(getViewModel().getCurrentState() instanceof PrescheduleProposalsListState)) {
                AppStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
            } else {
                switch (getViewModelLiveData().getValue().getProposalZoomTypeOrDefault(ProposalState.class,
                    state -> state.getPayload().getProposalZoomType(),
                    ProposalZoomType.ORIGIN_DESTINATION)) {
                    case ORIGIN_DESTINATION:
                        AppStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
                        break;
                    case ORIGIN_PICKUP:
                        AppStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalZoomButtonOriginPickupEvent.class));
                        break;
                }
            }

        }
    }

    /**
     * Only logs; section selection is driven through selectScheduleSection instead.
     */
    @Override
    public void onSectionChanged(int position) {
        logger.debug("Proposal Drawer: onSectionClicked : " + position);
    }

    /**
     * Returns an animation only for the first three branches and null otherwise. Only the first
     * matching branch of the chain runs. The visibility trims below it always run. For example,
     * ProposalsListState to ProcessingProposalResponseState returns the proposals slide, with the
     * zoom button hidden from its start until its end.
     */
    @Override
    public SwapAnimationResult createStateTransitionAnimation(State prev, State current) {
        SwapAnimationResult animationResult = null;

        if ((prev instanceof ProposalsListState || prev instanceof GetProposalShowBottomSheetErrorState)
            && ProcessingProposalResponseState.class.isInstance(current)) {
            Animator proposalsAnimation = getProposalsAnimation();
            animationResult = new SwapAnimationResult(proposalsAnimation, o -> hideZoomButton(o), o -> showZoomButton(o));
        } else if (prev instanceof ProposalPricingBreakdownState && !(current instanceof ProposalPricingBreakdownState)) {
            expandBottomSheet();
            animationResult = new SwapAnimationResult(getPriceBreakdownAnimation(), null, null);
        } else if (RequestingProposalState.class.isInstance(prev) && ProposalExpiredState.class.isInstance(current)) {
            expandBottomSheet();
            animationResult = new SwapAnimationResult(getBackToSpinnerAnimation(), null, null);
        } else if (RequestingOnDemandExtraPassengersState.class.isInstance(prev)
            && !RequestingOnDemandExtraPassengersState.class.isInstance(current)) {
            binding.extraPassengersView.showExtraPassengers(true, false, true);
            setVisibility(View.VISIBLE);
        }  else if (RequestingTimeslotsState.class.isInstance(prev)
            && !RequestingTimeslotsState.class.isInstance(current)) {
            // The loader mode in the payload says which step's skeleton to show while the next
            // data loads. SCHEDULE_SKELETON shows the scheduler in its loading state.
            ProposalStatePayload currentRequestingTimeslotsPayload = (ProposalStatePayload) prev.getStatePayload();
            BookingFlowStepsLoaderMode shouldLoadStateMachineData =
                currentRequestingTimeslotsPayload.getBookingFlowStepsLoaderMode();
            if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON.equals(shouldLoadStateMachineData)) {
                binding.proposalsConfirmContainer.showScheduler(true, false, false);
                binding.proposalsConfirmContainer.setLoading(true);
            }
        }
        else if (RequestingTimeslotsMethodsState.class.isInstance(prev)
            && !RequestingTimeslotsMethodsState.class.isInstance(current)) {
            // Picks one skeleton by loader mode: booking details, extra passengers or scheduler.
            // Any other mode shows none.
            ProposalStatePayload currentRequestingPayload =
                (ProposalStatePayload) prev.getStatePayload();
            BookingFlowStepsLoaderMode shouldLoadStateMachineData =
                currentRequestingPayload.getBookingFlowStepsLoaderMode();
            if (BookingFlowStepsLoaderMode.DETAILS_SKELETON.equals(shouldLoadStateMachineData)) {
                binding.bookingDetailsView.showDetails(true, true, false);
                binding.bookingDetailsView.setLoading(true);
            }
            else if (BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON.equals(shouldLoadStateMachineData)){
                binding.extraPassengersView.showExtraPassengers(true, false, false);
                binding.extraPassengersView.setLoading(true);
            }
            else if (BookingFlowStepsLoaderMode.SCHEDULE_SKELETON.equals(shouldLoadStateMachineData)){
                binding.proposalsConfirmContainer.showScheduler(true, false, false);
                binding.proposalsConfirmContainer.setLoading(true);
            }
        }
        else if (PrescheduleTimeslotsState.class.isInstance(prev)
            && !PrescheduleTimeslotsState.class.isInstance(current)) {
            // Leaving the timeslots step: stops loading, returns to tab 0 and reloads the
            // timeslots with the saved ride schedule, or a new one when the repository has none.
            // The payload cast requires a PrescheduleStatePayload.
            ProposalPreschedulingView ppv = binding.proposalsConfirmContainer;
            ProposalStatePayload statePayload =
                (PrescheduleStatePayload) prev.getStatePayload();
            ppv.setLoading(false);
            ppv.setSelectedTab(0);
            RideSchedule rideSchedule =
                AppRepositories.getInstance().getRideScheduleRepository().getRideSchedule() == null ? new RideSchedule() :
                    AppRepositories.getInstance().getRideScheduleRepository().getRideSchedule();
            //if arrival is supported by pickup station, arrival param will be displayed as first
            Long stationArrivalTimestamp = statePayload.getStationArrivalTimestamp();
            ppv.loadTimeslots(rideSchedule, shouldSelectFirstRow -> applyPreschedulingTimeslots(
                stationArrivalTimestamp, ppv, rideSchedule, shouldSelectFirstRow));

            // The flow tracking header is reset and hidden unless on-demand booking is blocked.
            if ((!AppRepositories.getInstance().getFeatureToggleRepository().shouldBlockOnDemandBooking())) {
                ppv.flowTrackingHeader.resetHeader();
                ppv.flowTrackingHeader.setVisibility(GONE);
            }
        } else if (PrescheduleTimeslotsState.class.isInstance(current)
            && IPrescheduleStepState.class.isInstance(prev)) {
            binding.proposalsConfirmContainer.setLoading(false);
            binding.proposalsConfirmContainer.updateHeader();
            selectScheduleSection(binding.proposalsConfirmContainer.getDisplayedSection());
        } else if (PrescheduleExtraPassengersState.class.isInstance(prev) &&
            !(PrescheduleExtraPassengersState.class.isInstance(current))) {
            // nothing to prepare when leaving the extra passengers step
        } else if (RequestingExtraPassengersState.class.isInstance(prev)) {
            // The back button is shown only when the tracker has no pending step.
            final BookingFlowTrackingStep pendingFlowTrackingStep =
                BookingFlowTrackingStep.convertToType(BookingFlowTracker.getOrCreate().getPendingStep());
            binding.extraPassengersView.setBackButtonVisible(pendingFlowTrackingStep == null);
        } else if (getViewModel().isInState(RequestingTravelReasonState.class)) {
            ProposalStatePayload statePayload =
                (PrescheduleStatePayload) prev.getStatePayload();
            final String originStreetName =
                statePayload.getOriginAddress().getDefaultAddress();
            final String destinationStreetName =
                statePayload.getDestinationAddress().getDefaultAddress();
            final LatLng originLatLng = statePayload.getOriginLatLng();
            final LatLng destinationLatLng = statePayload.getDestinationLatLng();

            final BookingFlowTrackingStep pendingFlowTrackingStep =
                BookingFlowTrackingStep.convertToType(BookingFlowTracker.getOrCreate().getPendingStep());

            final boolean shouldAnimateBackButton = (pendingFlowTrackingStep == null);
            binding.bookingDetailsView.setButtonsVisible(false, shouldAnimateBackButton);
            binding.bookingDetailsView.setAddresses(originStreetName, destinationStreetName,
                originLatLng.getGoogleStyleLatLng(), destinationLatLng.getGoogleStyleLatLng());
        }

        // The extra passengers view is hidden after any transition except from the states that
        // show or prepare it. Those include a timeslots-methods request whose loader mode is
        // EXTRA_PASSENGERS_SKELETON, where the skeleton set up above must stay visible.
        if (!(RequestingOnDemandExtraPassengersState.class.isInstance(prev) ||
            OnDemandExtraPassengersState.class.isInstance(prev) ||
            PrescheduleExtraPassengersState.class.isInstance(prev) ||
            RequestingExtraPassengersState.class.isInstance(prev) ||
            PrescheduleExtraPassengersErrorState.class.isInstance(prev) ||
            ConfirmCancelProposalState.class.isInstance(prev) ||

        (RequestingTimeslotsMethodsState.class.isInstance(prev) &&
            ((RequestingTimeslotsMethodsStatePayload) prev.getStatePayload()).getBookingFlowStepsLoaderMode()
                .equals(BookingFlowStepsLoaderMode.EXTRA_PASSENGERS_SKELETON)))) {
            binding.extraPassengersView.setVisibility(View.GONE);
        }

        // The same rule applies to the booking details view, which is kept when leaving its own
        // states or a DETAILS_SKELETON methods request.
        if (!(PrescheduleDetailsState.class.isInstance(prev) ||
            RequestingTravelReasonState.class.isInstance(prev) ||
            ConfirmCancelProposalState.class.isInstance(prev) ||
        (RequestingTimeslotsMethodsState.class.isInstance(prev) &&
            ((RequestingTimeslotsMethodsStatePayload)prev.getStatePayload()).getBookingFlowStepsLoaderMode()
            .equals(BookingFlowStepsLoaderMode.DETAILS_SKELETON)))) {
            binding.bookingDetailsView.setVisibility(View.GONE);
        }

        // When the preschedule flow starts directly on the DETAILS step, the details buttons are
        // hidden. The back button animates only when no step is pending.
        if (prev instanceof StartPrescheduleFlowState) {
            BookingFlowTrackingStep currentFlowTrackingStep = BookingFlowTrackingStep.convertToType(BookingFlowTracker.getOrCreate().getCurrentStep());
            if (BookingFlowTrackingStep.DETAILS == currentFlowTrackingStep) {
                final boolean shouldAnimateBackButton =
                    BookingFlowTrackingStep.convertToType(BookingFlowTracker.getOrCreate().getPendingStep()) == null;
                binding.bookingDetailsView.setButtonsVisible(false, shouldAnimateBackButton);
            }
        }

        return animationResult;
    }

    @Override
    protected void initView() {
        super.initView();

        // Both included layouts observe the same view model live data as this view.
        binding.layoutProposal.setProposalLiveData(getViewModelLiveData());
        binding.layoutProposal.proposalsBottomSheetBinding.setProposalViewModel(getViewModelLiveData());

        // Each outline provider rounds only the named edge, and clipToOutline makes the children
        // respect it.
        applyRoundedOutline(binding.rlAnimationContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        applyRoundedOutline(binding.layoutProposal.contentLayout, ProposalsViewOutlineProvider.RoundedArea.TOP);
        applyRoundedOutline(binding.llBottomView, ProposalsViewOutlineProvider.RoundedArea.TOP);
        applyRoundedOutline(binding.llSelectFirstProposal, ProposalsViewOutlineProvider.RoundedArea.TOP);
        binding.layoutProposal.sliderContainer.setBackgroundColor(getResources().getColor(R.color.transparent));

        binding.proposalsConfirmContainer.setScheduleFlipperListener(this);
        applyRoundedOutline(binding.proposalsConfirmContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);

        applyRoundedOutline(binding.rlProposalButtonsContainer, ProposalsViewOutlineProvider.RoundedArea.BOTTOM);

        // Taken from the application context. It is used here and in initProposalsView to adapt
        // the list for touch exploration.
        accessibilityManager = (AccessibilityManager) ViaRiderApplication.getInstance().getSystemService(Context.ACCESSIBILITY_SERVICE);
        applyRoundedOutline(findViewById(R.id.llProposals), ProposalsViewOutlineProvider.RoundedArea.TOP);

        // Used by onViewModelChanged to fill the breakdown and by calculateBottomViewHeight to
        // measure it.
        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);
        binding.layoutProposal.pricingBreakdownView.setGoToProposalsButtonClickListener(this::onGoToProposalsClicked);

        layoutManager = new LinearLayoutManager(getContext());
        binding.layoutProposal.proposalsList.setLayoutManager(layoutManager);

        if (accessibilityManager.isTouchExplorationEnabled()) {
            //Disable item animations while touch exploration is enabled
            binding.layoutProposal.proposalsList.setItemAnimator(null);
        }

        // The cast requires the layout to attach a UserLockBottomSheetBehavior to containerLayout;
        // any other behavior throws ClassCastException.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(binding.layoutProposal.containerLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A drag or settle that starts from expanded counts as collapsing right away, and
                // so does reaching collapsed. For example, EXPANDED to DRAGGING reports false at
                // once. If the sheet then settles back to EXPANDED, the second test reports true.
                if ((lastSheetState == BottomSheetBehavior.STATE_EXPANDED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                    newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    logger.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                    onExpandedStateChanged(false);
                }

                if ((lastSheetState == BottomSheetBehavior.STATE_COLLAPSED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                    newState == BottomSheetBehavior.STATE_EXPANDED) {
                    logger.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                    onExpandedStateChanged(true);
                }
                logger.debug("roposal Drawer: onStateChanged:" + newState);
                // Updated only after both tests, so each one compares against the previous state.
                lastSheetState = newState;
            }
        });

        binding.layoutProposal.iconView.setOnClickListener(view -> onScrollArrowClicked(view));
        // The bottom padding is added only when the billing type is none.
        // getBottomSheetViewPeekHeight adds the same margin under the same condition.
        binding.layoutProposal.proposalsList.setPadding(0, 0, 0,
            ConfigManager.BillingConfig.hasNonNoneBillingType() ? 0
                : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));

        // Unlike initProposalsView, this flips the zoom: ORIGIN_PICKUP sends the
        // origin-destination event and ORIGIN_DESTINATION sends the origin-pickup event.
        // Preschedule steps other than the proposals list always get origin-destination.
        binding.expandButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (getViewModel().getCurrentState() instanceof PrescheduleState &&
                    !(getViewModel().getCurrentState() instanceof PrescheduleProposalsListState)) {
                    AppStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
                } else {
                    switch (getViewModelLiveData().getValue().getProposalZoomTypeOrDefault(ProposalState.class,
                        state -> state.getPayload().getProposalZoomType(),
                        ProposalZoomType.ORIGIN_DESTINATION)) {
                        case ORIGIN_PICKUP:
                            AppStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalZoomButtonOriginDestinationEvent.class));
                            break;
                        case ORIGIN_DESTINATION:
                            AppStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalZoomButtonOriginPickupEvent.class));
                            break;
                    }
                }
            }
        });

        // The tab color is ignored. Loaded tab data supplies the schedule button text, and
        // setScheduleButtonText falls back to the default header string when it is empty.
        binding.proposalsConfirmContainer.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void setTabColor(int color) {
            }

            @Override
            public void onTabDataLoaded(String tabTag, PrescheduledTimeslotsResponse prescheduledTimeslotsResponse) {
                setScheduleButtonText(prescheduledTimeslotsResponse.getPrescheduledSelectionButtonText());
            }
        });

        // A NullPointerException from the cache registration is logged so the rest of initView
        // still runs.
        try {
            PaymentMethodsCache.getInstance().setProposalPreschedulingView(binding.proposalsConfirmContainer);
        } catch (NullPointerException e) {
            logger.error("NPE while calling RiderAutomationContext.getInstance().setProposalPreschedulingView", e);
        }

        // Each step view reports height changes, and each handler refits the map camera around the
        // new sheet size.
        binding.extraPassengersView.setOnViewHeightChangeObserver(this::onProposalsHeightChanged);
        binding.bookingDetailsView.setOnViewHeightChangeObserver(this::onNextButtonHeightChanged);
        binding.proposalsConfirmContainer.setOnViewHeightChangeObserver(this::onSchedulerHeightChanged);
        binding.proposalForSchedulePlaceHolder.setOnViewHeightChangeObserver(this::onSpinnerHeightChanged);

        // The next button's enabled state follows whatever the booking details view reports.
        binding.bookingDetailsView.setEnableNextButtonObserver(enabled -> setIsNextButtonEnabled((boolean) enabled));

        // A negated attribute id stands for the state being absent, so the second pair styles the
        // disabled button.
        ArrayList<Pair<Integer, CustomColor>> colorStates =
            new ArrayList<Pair<Integer, CustomColor>>() {{
                add(new Pair<>(android.R.attr.state_pressed, CustomColor.PRIMARY_PICKUP_PRESSED));
                add(new Pair<>(-android.R.attr.state_enabled, CustomColor.PRIMARY_DISABLED));
                add(new Pair<>(-1, CustomColor.PRIMARY_PICKUP));
            }};

        binding.confirmSchedulingTime.setBackground(SeasonalConfigRepository.getInstance()
            .getButtonColoredStateListDrawable(getContext(), colorStates));
    }

    /**
     * The sheet peeks at most getMinItemsToShow rows. For example, with 6 proposals, 4 allowed
     * rows and 200 px rows, the list part is 800. With 2 proposals it is 400. Corner radius, top
     * margin and, for billing type none, the bottom margin are then added. With no adapter only
     * those extras remain.
     */
    public int getBottomSheetViewPeekHeight() {
        int proposalsListSize = 0;

        if (proposalsAdapter != null) {
            int totalProposalRides = proposalsAdapter.getItemCount();
            int itemHeight = getItemHeight();

            if (totalProposalRides > getMinItemsToShow()) {
                proposalsListSize = getMinItemsToShow() * itemHeight;
            } else {
                // proposal size is smaller than minItemsToShow,
                // use total proposal size
                proposalsListSize = proposalsAdapter.getItemCount() * itemHeight;
            }
        }

        // Adds the same bottom margin that initView puts on the recycler view's padding, so the
        // last peeked row isn't cut off.
        return proposalsListSize + getExtraHeightForBottomSheet() +
            (!ConfigManager.BillingConfig.hasNonNoneBillingType() ?
                getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom)
                : 0);
    }

    /**
     * Reports a bottom inset only when a height exists and the main view is visible; otherwise it
     * returns null. getBottomSheetHeight also moves the zoom button as a side effect. The
     * MIN_VALUE returned while the breakdown is being requested is not null, so it is reported.
     */
    @Nullable
    @Override
    public List<DimensionValue> getDimensions() {
        final Integer BOTTOM_SHEET_HEIGHT = getBottomSheetHeight(true);

        if (BOTTOM_SHEET_HEIGHT != null &&
            getViewModel().getProposalMainViewVisibility() == View.VISIBLE) {
            return Collections.singletonList(new DimensionValue(ProposalViewNew.class, DimensionType.BOTTOM,
                BOTTOM_SHEET_HEIGHT, getMeasuredWidth()));
        }

        return null;
    }

    /**
     * The height is measured once from a new unattached row inflated at screen width. A measured 0
     * would cause it to be measured again on every call.
     */
    public int getItemHeight() {
        if (cachedItemHeight == 0) {
            cachedItemHeight = measureViewHeight(LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null));
        }
        return cachedItemHeight;
    }

    /**
     * Works out the height left if 4 rows and the buttons were shown. If that is at least 35% of
     * the screen, 4 rows are allowed; otherwise 3. Example: a 2000 px screen with 250 px rows and
     * 300 px buttons leaves 700, which meets 700, so 4. With 300 px rows it leaves 500, so 3.
     */
    public int getMinItemsToShow() {

        int displayedLimit = 4;
        int statusBarHeight = screenHeight - getItemHeight() * 4 - getBottomButtonViewHeight() - additionalPadding;

        boolean isMapVisible = statusBarHeight >= (screenHeight * 0.35f);

        if (!isMapVisible) {
            displayedLimit = 3;
        }

        return displayedLimit;
    }

    public ProposalZoomType getProposalZoomType() {
        return binding.expandButton.getZoomType();
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return binding.proposalsConfirmContainer.getRideSchedule();
    }

    /**
     * Measures a newly inflated copy of the scheduling layout, not the one on screen, and adds the
     * corner radius and top margin.
     */
    public int getSchedulingViewHeight() {
        View schedulingView = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_proposals_prescheduling_view, null);

        return measureViewHeight(schedulingView) + getExtraHeightForBottomSheet();
    }

    /**
     * Falls back to 0 through resolveOrElse when no bottom height is resolved, so callers always
     * get a number.
     */
    public int getSupportButtonPosition() {
        return (Integer) ObjectUtils.resolveOrElse(() -> getSupportButtonBottomHeight(), 0);
    }

    public void refreshProfileView() {
        updateProfileView();
    }

    /**
     * The binding follows LiveData only with a lifecycle owner. Without one found in the view
     * tree, the context is cast, so it must be a LifecycleOwner.
     */
    @Override
    protected void bindViewModel(MutableLiveData<ProposalViewModel> viewModel) {
        //bind view models; the binding follows their LiveData only with a lifecycle owner
        LifecycleOwner owner = ViewTreeLifecycleOwner.get(this);
        binding.setLifecycleOwner(owner != null ? owner : (LifecycleOwner) getContext());
        binding.setProposalLiveData(viewModel);
    }

    @Override
    public void onViewModelChanged(ProposalViewModel vm) {

        // The adapter is rebuilt on entering a list state, or after resetInitialState has cleared
        // it.
        if (IProposalsListState.class.isInstance(vm.getCurrentState()) &&
            (
                !IProposalsListState.class.isInstance(vm.getPreviousState())
                    || proposalsAdapter == null
            )) {
            // The flow tracking header is shown only on first entry to each list type, judged by
            // the app state machine's previous state, so refreshes within the same list leave it
            // alone.
            initProposalsView(vm.getProposalsAdapterForState());

            //Set BookingFlowTracker info
            State previousState = AppStateMachine.getInstance().getPreviousState();

            if (PrescheduleProposalsListState.class.isInstance(vm.getCurrentState()) &&
                !PrescheduleProposalsListState.class.isInstance(previousState)) {
                showFlowTrackingHeader();
            } else if (ProposalsListState.class.isInstance(vm.getCurrentState()) &&
                !ProposalsListState.class.isInstance(previousState)) {
                showFlowTrackingHeader();
            }
        } else if (ProposalPricingBreakdownState.class.isInstance(vm.getCurrentState())) {
            // The breakdown state must carry a selected proposal and a pricing breakdown response,
            // since both are dereferenced without checks.
            ProposalStatePayload payload = ((ProposalState) vm.getCurrentState()).getPayload();
            ProposalContainer proposal = payload.getSelectedProposalContainer();

            pricingBreakdownView.setPricingBreakdown(payload.getPriceBreakdownResponse().getPricingBreakdown(),
                proposal,
                proposal.getProposalInfoText(),
                proposal.getProposal().getRideInfo().getShouldShowBookingConfirmation(),
                payload.getPassengersCount());
        }

        //showing scroll arrow
        if (ProposalsListState.class.isInstance(vm.getCurrentState()) ||
            PrescheduleProposalsListState.class.isInstance(vm.getCurrentState())) {
            // isProposalListScrollable dereferences the adapter, so resolveOrElse supplies false
            // when that call fails. The arrow shows only when there are more proposals than
            // visible rows.
            boolean showScrollArrow = ObjectUtils.resolveOrElse(this::isProposalListScrollable, Boolean.FALSE);
            binding.layoutProposal.iconView.setVisibility(showScrollArrow ? View.VISIBLE : View.GONE);
        } else {
            binding.layoutProposal.iconView.setVisibility(View.GONE);
        }

        if (bottomSheetBehavior != null) {
            // Locked only while the pricing breakdown is shown, and unlocked for every other
            // state.
            bottomSheetBehavior.setLocked(ProposalPricingBreakdownState.class.isInstance(vm.getCurrentState()));
        }

        // Applied on every view model change; a repeated START does nothing while the animator is
        // running.
        setProposalTimerAction(vm.getTimerAction());

        updateProfileView();
        updateNextButtonEnabled();
    }

    /**
     * Called when the view becomes GONE. It returns the sheet to the spinner placeholder,
     * collapses it and drops the adapter, so the next list state installs the adapter again.
     */
    public void resetInitialState() {
        logger.debug("Proposal Drawer: resetInitialState()");
        showSchedulerButtonProgress(false);
        binding.proposalsConfirmContainer.cancelTimerAnimation();
        binding.proposalForSchedulePlaceHolder.setVisibility(View.VISIBLE);
        binding.expandedView.setVisibility(View.GONE);
        binding.proposalsConfirmContainer.setVisibility(View.GONE);
        binding.llSelectFirstProposal.setVisibility(View.GONE);

        collapseBottomSheet();
        binding.proposalForSchedulePlaceHolder.reset();
        proposalsAdapter = null;
    }

    public void setScheduleTime(long tripStart) {
        binding.proposalsConfirmContainer.onTimeChanged(tripStart);
    }

    public void updateProfileView() {
        ProfileUtils.loadProfileImage(getContext(), binding.ivSchedule);
        ProfileUtils.bindProfile(getContext(), binding.profilePaymentView);
    }

    public void setAdditionalPadding(int additionalPadding) {
        this.additionalPadding = additionalPadding;
    }

    public void setConfirmScheduleClickListener(@Nullable OnClickListener listener) {
        binding.scheduleButton.setOnClickListener(listener);
    }

    public void setOpenSchedulerClickListener(@Nullable OnClickListener listener) {
        binding.scheduleCancelButton.setOnClickListener(listener);
    }

    /**
     * START builds a new animator only when none exists, which is initiate true; otherwise it
     * resumes the paused one at timerPlayTime. START also needs a selected proposal with ride
     * details. PAUSE cancels but keeps the animator and play time. STOP discards both. NONE
     * changes nothing.
     */
    public void setProposalTimerAction(@NonNull ProposalTimerAction action) {
        if (ProposalTimerAction.STOP.equals(action)) {
            stopProposalTimerAnimation();
        } else if (ProposalTimerAction.START.equals(action)
            && (timerAnimator == null || !timerAnimator.isRunning())) {
            ScheduledRideState scheduledRideState = null;
            if (proposalsAdapter != null) {
                scheduledRideState = proposalsAdapter.getSelectedItem();
            }
            if (scheduledRideState != null && scheduledRideState.getRideDetails() != null) {
                startTimerAnimation(scheduledRideState.getRideDetails(), timerAnimator == null);
            }
        } else if (ProposalTimerAction.PAUSE.equals(action)) {
            cancelTimerAnimation();
        }
    }

    public void setProposalsClickable(boolean clickable) {
        if(proposalsAdapter != null) {
            proposalsAdapter.setClickEnabled(clickable);
        }
    }

    public void setRecyclerViewClickable(boolean clickable) {
        binding.layoutProposal.proposalsList.setClickable(clickable);
    }

    public void setScheduledProposal(boolean show) {
        logger.debug("Proposal Drawer: show scheduled proposal = " + show);
        scheduledProposal = show;
    }

    /**
     * The parameter named binding is the view model live data; this.binding is the data binding.
     * The preschedule live data is wired only when a view model is already present.
     */
    @Override
    public void setViewModel(MutableLiveData<ProposalViewModel> binding) {
        super.setViewModel(binding);
        ProposalViewModel viewModel = binding.getValue();
        if (viewModel != null) {
            this.binding.setPrescheduleLiveData(viewModel.getPrescheduleLiveData());
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // GONE clears everything through resetInitialState. VISIBLE re-expands the sheet only when
        // both the current and previous states are the pricing breakdown.
        if (visibility == View.GONE) {
            resetInitialState();
        } else if (visibility == View.VISIBLE) {
            if (getViewModelLiveData() != null && getViewModelLiveData().getValue() != null &&
                getViewModelLiveData().getValue().getCurrentState() instanceof ProposalPricingBreakdownState &&
                getViewModelLiveData().getValue().getPreviousState() instanceof ProposalPricingBreakdownState) {
                expandBottomSheet();
            }
        }
    }

    /**
     * Only an Animatable spinner drawable is started or stopped, but the progress container's
     * visibility changes in every case.
     */
    public void showSchedulerButtonProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + showProgress);

        Drawable d = binding.ivSchedulerSpinner.getDrawable();
        if(d instanceof Animatable) {
            if (showProgress) {
                ((Animatable) d).start();
            } else {
                ((Animatable) d).stop();
            }
        }
        binding.rlSchedulerBtnProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Shrinks the timer bar (proposalsBottomPlaceholder) from the full measured width to 0 over the proposal's time to
     * expiry. Nothing happens when that time is null.
     */
    public void startTimerAnimation(@NonNull ProposalContainer proposalContainer, boolean initiate) {
        logger.debug("BOOK_FLOW, onProposalTimerStarted: show progress");

        Double timeToExpire = (Double) ObjectUtils.resolveOrNull(() ->
            proposalContainer.getProposal().getTimeToExpiry());

        // A missing expiry time leaves the timer untouched. With initiate set, this view is
        // measured at screen width first, so the bar starts at the full measured width.
        if (timeToExpire != null) {
            if(initiate) {
                measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
                timerAnimator = ValueAnimator.ofInt(getMeasuredWidth(), 0);
                timerAnimator.setInterpolator(new LinearInterpolator());

                timerAnimator.addUpdateListener(this::onTimerAnimationUpdate);

                timerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Cancelling also ends the animator. The view model's action is checked so
                        // a pause-triggered cancel is not reported as expiry and keeps the play
                        // time for the resume.
                        if (!ProposalTimerAction.PAUSE.equals(getViewModel().getTimerAction())) {
                            if (proposalContainer.getProposal() != null) {
                                getViewModel().onProposalTimerExpired();
                            }

                            if (timerAnimator != null) {
                                timerAnimator.removeAllUpdateListeners();
                                timerAnimator = null;
                            }

                            timerPlayTime = 0;
                            updateTimerPlayTime();
                        }
                    }
                });

                // Seconds are rounded before scaling. For example, 29.6 s becomes 30, giving a
                // 30000 ms animation.
                timerAnimator.setDuration(Math.round(timeToExpire) * 1000);
            }
            // Resumes at the stored elapsed time. For example, paused at 12000 of 30000 ms, the
            // bar restarts at 60% of the full width and shrinks linearly to 0.
            updateTimerPlayTime();
            timerAnimator.setCurrentPlayTime(timerPlayTime);
            timerAnimator.start();
        }
    }

    /**
     * Each frame sets the placeholder's width to the animated value and pushes the elapsed time to
     * the view models.
     */
    private void onTimerAnimationUpdate(ValueAnimator valueAnimator) {
        int animatedValue = (int) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = binding.proposalsBottomPlaceholder.getLayoutParams();;
        layoutParams.width = animatedValue;
        binding.proposalsBottomPlaceholder.setLayoutParams(layoutParams);

        if (timerAnimator != null) {
            timerPlayTime = timerAnimator.getCurrentPlayTime();
            updateTimerPlayTime();
        }
    }

    private void cancelTimerAnimation() {
        if (timerAnimator != null) {
            timerAnimator.cancel();
        }
    }

    /**
     * Both the proposal view model and, when present, the preschedule view model receive the same
     * elapsed milliseconds.
     */
    private void updateTimerPlayTime() {
        getViewModel().setZoomTimeInMillis(timerPlayTime);

        LiveData<PrescheduleViewModel> preschedulingDataLiveData = binding.getPrescheduleLiveData();
        if (preschedulingDataLiveData != null && preschedulingDataLiveData.getValue() != null) {
            preschedulingDataLiveData.getValue().setTimerPlayTime(timerPlayTime);
        }
    }

    /**
     * Cancel fires the end listener first. The second null check covers the case where that
     * listener has already cleared the field.
     */
    public void stopProposalTimerAnimation() {
        logger.debug("stopProposalTimerAnimation");
        if (timerAnimator != null) {
            timerAnimator.cancel();
        }

        if (timerAnimator != null) {
            timerAnimator.removeAllUpdateListeners();
            timerAnimator = null;
        }
    }

    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        // Set before the state change, so the callback that follows sees no change and leaves the
        // arrow and adapter as they are.
        sheetExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void selectScheduleSection(int selectedSection) {
        binding.proposalsConfirmContainer.selectSection(selectedSection);
    }

    /**
     * The header shows when the tracker can navigate to the proposals step and the header wants a
     * tracker, when that step was visited, or when header text exists. A navigable step is shown;
     * otherwise the header is reset. Server header text wins over the step title. When the peek
     * height is not 0, the peek grows by the header's measured height.
     */
    private void showFlowTrackingHeader() {
        BookingFlowTrackingHeaderView headerView = binding.layoutProposal.getRoot().findViewById(R.id.flowTrackingHeader);

        BookingFlowTrackingStep currentStep = BookingFlowTrackingStep.PROPOSALS;
        String currentStepName = currentStep.name();
        boolean canNavigateToStep = BookingFlowTracker.getOrCreate().canNavigateTo(currentStepName);
        boolean isCurrentStep = BookingFlowTracker.getOrCreate().isVisited(currentStepName);

        boolean shouldShowStep = canNavigateToStep && headerView.shouldShowTracker();
        boolean shouldShow = shouldShowStep || isCurrentStep;

        shouldShow = shouldShow || !TextUtils.isEmpty(getProposalsHeaderText());

        if (shouldShow) {
            if (shouldShowStep) {
                headerView.showStep(currentStepName);
            } else {
                headerView.resetHeader();
            }
            headerView.setTitleText(TextUtils.isEmpty(getProposalsHeaderText()) ? getContext().getString(currentStep.getTitleId()) : getProposalsHeaderText());
            headerView.updateBackButton(view -> { AppStateMachine.getInstance().dispatch(new Event.Builder(FlowTrackerPreviousStepEvent.class)); }, currentStepName, isCurrentStep);

            if (getBottomSheetViewPeekHeight() != 0) {
                int peekHeight = getFlowTrackingHeaderHeight() + getBottomSheetViewPeekHeight();
                bottomSheetBehavior.setPeekHeight(peekHeight);
            }

        }
        headerView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private int getFlowTrackingHeaderHeight() {
        View header = binding.layoutProposal.getRoot().findViewById(R.id.flowTrackingHeader);
        return measureViewHeight(header);
    }

    private int getNextButtonViewHeight() {
        return measureViewHeight(binding.confirmSchedulingTime);
    }

    /**
     * Returns text only while the app is in the preschedule proposals list. The payload chain is
     * evaluated through resolveOrElse, with null as the fallback.
     */
    @Nullable
    private String getProposalsHeaderText() {
        PrescheduleProposalsListState prescheduleProposalsListState = AppStateMachine.getInstance().getState() instanceof PrescheduleProposalsListState ?
            (PrescheduleProposalsListState) AppStateMachine.getInstance().getState() : null;

        return ObjectUtils.resolveOrElse(() -> ((PrescheduleStatePayload) prescheduleProposalsListState.getPayload()).getValidatePrescheduledRideResponse().getHeaderText(), null);
    }

    /**
     * The default comes from the extra passengers check. A visible booking details view overrides
     * it with its own next-button state.
     */
    private void updateNextButtonEnabled() {
        boolean enabled = getViewModel().isExtraPassengersState();

        enabled = binding.bookingDetailsView.getVisibility() == View.VISIBLE ? binding.bookingDetailsView.isNextButtonEnabled(): enabled;

        setIsNextButtonEnabled(enabled);
    }

    private void applyRoundedOutline(@NonNull View target, @NonNull ProposalsViewOutlineProvider.RoundedArea roundedArea) {
        target.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        target.setClipToOutline(true);
    }

    private void setIsNextButtonEnabled(boolean enabled) {
        binding.confirmSchedulingTime.setEnabled(enabled);
        binding.confirmSchedulingTime.setAlpha(getButtonAlpha(enabled));
    }

    private void setScheduleButtonText(String text) {
        // An empty or null text falls back to the default scheduler header string, and the result
        // is kept in scheduleButtonText.
        scheduleButtonText = (TextUtils.isEmpty(text)) ? getContext().getString(R.string.scheduler_header) : text;
        binding.scheduleButton.setText(scheduleButtonText);
    }

    /**
     * Branch order matters, and the first match wins. States not listed give null. For the list
     * group with useDefault true, a peek of 1000 plus 200 of buttons gives 1200. When the list
     * overflows, the top margin is subtracted; otherwise the corner radius and top margin, which
     * the peek already counted, are subtracted. A visible step view then replaces this with its
     * own measured height.
     */
    @Nullable
    private Integer calculateBottomViewHeight(boolean useDefault) {
        Integer bottomHeight = null;
        StateMachine appStateMachine = AppStateMachine.getInstance();
        final State currentState = appStateMachine.getState();
        if (appStateMachine.isStateInstanceOf(RequestingProposalState.class)) {
            bottomHeight = getSpinnerViewHeight() + getResources().getDimensionPixelOffset(R.dimen.request_proposal_bottom_height) + getResources()
                .getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        }  else  if(ObjectUtils.isExactInstanceOfAny(currentState, RequestingValidatePrescheduledRideState.class)) {
            bottomHeight = getSpinnerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) / 2;
        } else if (ObjectUtils.isInstanceOfAny(currentState, PrescheduleTimeslotsState.class, ProposalsListState.class,
            RequestingTimeslotsMethodsState.class, RequestingTimeslotsState.class,
            StartPrescheduleFlowState.class, RequestingTravelReasonState.class,
            PrescheduleDetailsState.class, PrescheduleExtraPassengersState.class,
            PrescheduleProposalsListState.class)) {
            logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + useDefault);
            bottomHeight = (useDefault ? getBottomSheetViewPeekHeight() : getSchedulingViewHeight()) + getBottomButtonViewHeight();
            bottomHeight -= (proposalsAdapter != null && (proposalsAdapter.getItemCount() > getMinItemsToShow())) ?
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet();


            if (ObjectUtils.isInstanceOfAny(currentState, RequestingTimeslotsMethodsState.class,
                RequestingTravelReasonState.class, PrescheduleDetailsState.class) && binding.bookingDetailsView.getVisibility() == View.VISIBLE) {
                bottomHeight = measureViewHeight(binding.bookingDetailsView) + getNextButtonViewHeight() + getExtraHeightForBottomSheet();
            } else if (ObjectUtils.isInstanceOfAny(currentState, RequestingExtraPassengersState.class, PrescheduleExtraPassengersState.class) &&
                binding.extraPassengersView.getVisibility() == View.VISIBLE) {
                bottomHeight = measureViewHeight(binding.extraPassengersView) + getNextButtonViewHeight() + getExtraHeightForBottomSheet();
            } else if (ObjectUtils.isInstanceOfAny(currentState, RequestingTimeslotsState.class, PrescheduleTimeslotsState.class) &&
                binding.proposalsConfirmContainer.getVisibility() == View.VISIBLE) {
                bottomHeight = measureViewHeight(binding.proposalsConfirmContainer) + getBottomButtonViewHeight();
            } else if (appStateMachine.isStateInstanceOf(PrescheduleProposalsListState.class) &&
                binding.layoutProposal.getRoot().findViewById(R.id.flowTrackingHeader).getVisibility() == View.VISIBLE) {
                // Adds the visible tracking header's height, minus half the view padding.
                bottomHeight += getFlowTrackingHeaderHeight() - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) / 2;
            }
        } else if (currentState instanceof GetProposalShowBottomSheetErrorState) {
            bottomHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight();
        } else if (appStateMachine.isStateInstanceOf(GetProposalErrorState.class)) {
            bottomHeight = (getErrorContainerViewHeight() + getBottomButtonViewHeight())
                + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        } else if (appStateMachine.isStateInstanceOf(ProposalPricingBreakdownState.class)) {
            final int widthSpec =
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);

            final int heightSpec =
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);

            Integer pricingBreakdownHeight;
            // A collapsed sheet uses its peek height; otherwise the breakdown view is measured in
            // full.
            if (bottomSheetBehavior != null && bottomSheetBehavior.getState() ==
                BottomSheetBehavior.STATE_COLLAPSED) {
                pricingBreakdownHeight = bottomSheetBehavior.getPeekHeight();
            } else {
                pricingBreakdownView.measure(widthSpec, heightSpec);
                pricingBreakdownHeight = pricingBreakdownView.getMeasuredHeight();
            }
            int totalHeight = pricingBreakdownHeight
                + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin)
                + (getBottomButtonViewHeight())
                + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
            bottomHeight = totalHeight;

        } else if (appStateMachine.isStateInstanceOf(RequestingProposalPricingBreakdownResponseState.class)) {
            // MIN_VALUE stands for this state in place of a height; getDimensions reports it
            // unchanged.
            bottomHeight = Integer.MIN_VALUE;
        } else if (appStateMachine.isStateInstanceOf(PrescheduleTimeslotsState.class)) {
            bottomHeight = measureViewHeight(binding.proposalsConfirmContainer) + getBottomButtonViewHeight() + getExtraHeightForBottomSheet() -
                getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) / 2;
        }

        // Dereferences the current state, so the state machine must hold one.
        logger.debug("calculateBottomViewHeight bottomHeight:" + bottomHeight + " in state = " + currentState.getClass().getSimpleName());
        return bottomHeight;
    }

    /**
     * When the sheet is expanded, handle showing of related view and change arrow direction
     */
    private void onExpandedStateChanged(boolean sheetExpanded) {


        if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
            if (this.sheetExpanded != sheetExpanded) {
                binding.layoutProposal.iconView.setRotation(sheetExpanded ? 180 : 0);
                proposalsAdapter.setExpanded(sheetExpanded);
                binding.layoutProposal.proposalsList.scrollToPosition(0);
                updateFirstVisibleProposal();
            }

            this.sheetExpanded = sheetExpanded;
        }
    }

    /**
     * The bottom margin equals the computed sheet height, so the zoom button sits just above the
     * sheet. It falls back to 0 when no height is resolved.
     */
    public void updateZoomButtonMargin() {
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) binding.expandButton.getLayoutParams();
        layoutParams.setMargins(0, 0, 0,
            (Integer) ObjectUtils.resolveOrElse(this::getZoomButtonBottomMargin, 0));
        binding.expandButton.setLayoutParams(layoutParams);
        binding.expandButton.requestLayout();
    }

    public void expandBottomSheet() {
        logger.debug("Proposal Drawer: expandBottomSheet");

        sheetExpanded = true;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void updateFirstVisibleProposal() {
        ScheduledRideState changingItem = null;

        if (proposalsAdapter != null) {
            changingItem = proposalsAdapter.getItem(layoutManager.findFirstVisibleItemPosition());
        }

        if (changingItem != null) {
            changingItem.isScheduled();
        }
    }

    /**
     * Moves the zoom button first, then computes the height again for the caller, so both come
     * from the same state.
     */
    @Nullable
    public Integer getBottomSheetHeight(boolean useNoneViewHeight) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(useNoneViewHeight);
    }

    /**
     * Starts the spinner placeholder shifted down by its own unconstrained height, then slides it
     * to 0 over 300 ms after a 300 ms delay.
     */
    private Animator getBackToSpinnerAnimation() {
        View nativeSpinnerView = binding.proposalForSchedulePlaceHolder;
        nativeSpinnerView.measure(
            View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        float spinnerSizeY = nativeSpinnerView.getMeasuredHeight();
        nativeSpinnerView.setTranslationY(spinnerSizeY);

        ValueAnimator transAnim =
            ObjectAnimator.ofFloat(nativeSpinnerView, "translationY", spinnerSizeY, 0);

        transAnim.setDuration(300);
        transAnim.setStartDelay(300);
        AnimatorSet transSet = new AnimatorSet();
        transSet.play(transAnim);

        return transSet;
    }

    /**
     * Sums only the button rows that are not GONE; INVISIBLE rows still count toward the height.
     */
    private int getBottomButtonViewHeight() {
        int height = 0;
        if (binding.primaryButtonLayout.getVisibility() != View.GONE) {
            height += measureViewHeight(binding.primaryButtonLayout);
        }

        if (binding.secondaryButtonLayout.getVisibility() != View.GONE) {
            height += measureViewHeight(binding.secondaryButtonLayout);
        }

        if (binding.tertiaryButtonLayout.getVisibility() != View.GONE) {
            height += measureViewHeight(binding.tertiaryButtonLayout);
        }

        return height;
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(binding.llSelectFirstProposal);
    }

    /**
     * The corner radius plus the list's top margin; this pair is added or subtracted throughout
     * the height math.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    /**
     * expandedView slides up from the height recorded by getProposalsAnimation over 600 ms. The
     * breakdown content then fades from 0 to full alpha over 300 ms, starting only after the
     * slide.
     */
    private Animator getPriceBreakdownAnimation() {
        Animator proposalsAnimation;
        final View priceBreakdownView = binding.expandedView;

        priceBreakdownView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        priceBreakdownView.setTranslationY(pricingBreakdownHeight);

        ValueAnimator transAnim =
            ObjectAnimator.ofFloat(priceBreakdownView, "translationY", pricingBreakdownHeight, 0.0f);
        transAnim.setDuration(600);


        final View pricingBreakdownContentLayout = binding.layoutProposal.pricingBreakdownView.getPricingBreakdownContentLayout();
        pricingBreakdownContentLayout.setAlpha(RiderConsts.ZERO_FLOAT);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(pricingBreakdownContentLayout, "alpha",
            RiderConsts.ZERO_FLOAT, RiderConsts.DEFAULT_SCALE);

        alphaAnim.setDuration(300);

        AnimatorSet transSet = new AnimatorSet();
        transSet.play(transAnim).before(alphaAnim);
        proposalsAnimation = transSet;


        return proposalsAnimation;
    }

    /**
     * Slides expandedView up from the list's unconstrained height over 600 ms after a 300 ms
     * delay. It also records expandedView's height for the later breakdown slide.
     */
    private Animator getProposalsAnimation() {
        Animator proposalsAnimation;
        final View msgsRv = binding.layoutProposal.proposalsList;
        msgsRv.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        float rvHeight = msgsRv.getMeasuredHeight();

        binding.expandedView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );
        pricingBreakdownHeight =
            binding.expandedView.getMeasuredHeight();

        binding.expandedView.setTranslationY(rvHeight);

        ValueAnimator transAnim =
            ObjectAnimator.ofFloat(binding.expandedView, "translationY", rvHeight, 0);
        transAnim.setDuration(600);

        transAnim.setStartDelay(300);
        AnimatorSet transSet = new AnimatorSet();
        transSet.play(transAnim);
        proposalsAnimation = transSet;

        return proposalsAnimation;
    }

    private int getSchedulerViewHeight() {
        return measureViewHeight(binding.proposalsConfirmContainer);
    }

    private int getSpinnerViewHeight() {
        return measureViewHeight(binding.proposalForSchedulePlaceHolder);
    }

    /**
     * The same computation as getSupportButtonBottomHeight; updateZoomButtonMargin uses it as the
     * zoom button's bottom margin.
     */
    private Integer getZoomButtonBottomMargin() {
        return calculateBottomViewHeight(!scheduledProposal);
    }

    private int getZoomButtonViewHeight() {
        return measureViewHeight(binding.expandButton);
    }

    /**
     * Posts a camera action to the observers and, when a map view model is present, also refits
     * its camera to the markers directly.
     */
    private void sendMapCameraUpdate() {
        getViewModel().postViewAction(new ViewAction<>("map_camera_update_action"));
        ProposalMapViewModel proposalFlowMapViewModel = getViewModel().getBreakdownLiveData().getValue();
        if (proposalFlowMapViewModel != null) {
            proposalFlowMapViewModel.updateCameraForMarkers();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_proposal;
    }

    /**
     * Needs a non-null adapter; onViewModelChanged calls it through resolveOrElse for that reason.
     */
    private Boolean isProposalListScrollable() {
        return proposalsAdapter.getItemCount() > getMinItemsToShow();
    }


    /**
     * NONE leaves the timer as it is; setProposalTimerAction handles the other three.
     */
    public enum ProposalTimerAction {NONE, START, STOP, PAUSE}

}
