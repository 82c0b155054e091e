/*
 * Drives the bottom booking panel over the map, where one of six panels (loading spinner, proposal
 * list, scheduler, error, booking details, extra passengers) is shown at a time and updateView
 * switches between them with a slide-and-fade transition inside animationContainer. viewType
 * changes at once, while stableViewType only follows when that transition ends or is cancelled; at
 * that point a ViewTypeChangedEvent is posted on the application event bus. The active panel is
 * measured against the screen-based contentWidth and screenHeight, and the result sets the bottom
 * sheet's peek height and keeps the zoom button above the bottom buttons. The proposal list sits
 * in a bottom sheet whose collapsed size fits three or four rows, and a pricing breakdown can
 * replace the list while the sheet is locked. initViews must run before setListeners and the
 * public methods, because they use the views it looks up.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.ProposalsAdapter;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.eventbus.event.BackToProposalsEvent;
import via.rider.eventbus.event.HeightChangedEvent;
import via.rider.eventbus.event.NextClickedEvent;
import via.rider.eventbus.event.ProposalsShownEvent;
import via.rider.eventbus.event.SchedulerShownEvent;
import via.rider.eventbus.event.SelectFirstProposalEvent;
import via.rider.eventbus.event.ViewTypeChangedEvent;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RouteViewModel;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.model.ProposalZoomType;
import via.rider.model.ScheduledRideState;
import via.rider.model.ZoomProposal;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ProfileUtils;

public class SuggestedProposalView extends BaseLayoutView implements ProposalPreschedulingView.ScheduleFlipperListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalView.class);
    /**
     * Used to find the first visible proposal for the scroll indicator and to scroll to a chosen
     * proposal.
     */
    private LinearLayoutManager layoutManager;

    /**
     * Each value maps to one panel in getViewToHide: SPINNER to spinnerView, PROPOSALS to
     * proposalsLayout, SCHEDULER to preschedulingView, DETAILS and PASSENGERS to their views, and
     * ERROR (also the default) to errorContainer.
     */
    public enum ViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR,
        DETAILS,
        PASSENGERS
    }

    /**
     * Height of one inflated proposal row. 0 means not measured yet, so getItemHeight measures
     * again while it stays 0.
     */
    private int cachedItemHeight;
    /**
     * Extra vertical space that getMinItemsToShow subtracts from the screen height before it
     * decides between three and four rows.
     */
    private int additionalPadding;
    /**
     * Screen width minus the panel padding on both sides. measureHeight uses it as the exact width
     * for every measurement.
     */
    private int contentWidth;
    private int screenHeight;
    private RecyclerView proposalsRecyclerView;
    private View proposalProgressContainer;
    private CustomTextView errorText;
    private View errorContainer;
    private RelativeLayout animationContainer;
    private ProposalZoomButton zoomButton;
    private BookingFlowTrackingHeaderView trackingHeader;
    private View flowTrackingHeaderContainer;
    private RelativeLayout bottomSheetView;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    /**
     * Last bottom-sheet state seen by bottomSheetCallback. It starts as collapsed, matching the
     * state initViews sets.
     */
    private int bottomSheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Last result of calculateBottomViewHeight, which returns it unchanged when viewType is null.
     */
    private int bottomHeight = 0;
    private CustomButton nextButton;
    private ProposalPreschedulingView preschedulingView;
    private View showSchedulerButtonContainer;
    private View confirmProposalButton;
    private View progressLayout;
    private View markerLoader;
    private AnimationDrawable progressAnimation;
    private View profilePreschedulingContainer;
    private View schedulerBtnProgress;
    private ImageView schedulerSpinner;
    protected ProposalProfilePaymentView profilePaymentView;
    private PricingBreakdownView pricingBreakdownView;
    private View bottomView;
    private CustomButton scheduleButton;
    /**
     * Error behind the current error panel. updateView uses it to decide whether "try again" is
     * disabled, and it is cleared when proposals are shown or the state is reset.
     */
    private Optional<? super APIError> proposalError = Optional.empty();
    /**
     * Whether the proposal list is in its expanded form. The sheet callback and
     * collapseBottomSheet set it, and isPanelExpanded reads it.
     */
    private boolean expanded = false;
    private RecyclerView.OnScrollListener scrollListener;
    private ImageView scrollIndicatorIcon;
    private ProposalsAdapter proposalsAdapter;
    /**
     * Set by cancelPreschedule while timeslots load, so the next load result is treated as failed.
     * Each load start and each result clears it.
     */
    private boolean prescheduleCancelled;
    private ProposalSpinnerView spinnerView;
    private CoordinatorLayout proposalsLayout;
    private String selectedTimeslotMethod;
    /**
     * Panel chosen by the latest updateView call. It is reassigned only after the switch there, so
     * getViewToHide still returns the outgoing panel.
     */
    private ViewType viewType = ViewType.SPINNER;
    /**
     * Panel whose transition has finished. It lags behind viewType for the duration of the
     * animation.
     */
    private ViewType stableViewType = viewType;
    /**
     * True once the error panel was requested, and false again after proposals or the spinner.
     * Back navigation and closeScheduler use it to return from the scheduler to the error panel
     * instead of the list.
     */
    private boolean errorShown = false;
    private String proposalsHeaderText;
    private View scrollIndicator;
    private View scrollIndicatorBg;
    /**
     * Holds the header container's visibility from before showPricingBreakdown hid it, so
     * hidePricingBreakdown can put it back. GONE until the breakdown is first shown.
     */
    private int scrollIndicatorPreviousVisibility = View.GONE;

    //Feature toggle
    private FeatureToggleRepository featureToggleRepository;
    private String scheduleButtonText;
    private ExtraPassengersView extraPassengersView;
    private BookingDetailsView bookingDetailsView;
    private View selectFirstProposalView;
    private boolean timeslotPickerVisible;

    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View.OnClickListener zoomClickListener = view -> onZoomButtonClicked(view);
    private View.OnClickListener goToProposalsClickListener = view -> onGoToProposalsClicked(view);

    /**
     * Mirrors the sheet's drag state into the list. When the sheet leaves or reaches expanded, the
     * list is switched to its collapsed form; when it leaves or reaches collapsed, to its expanded
     * form. At most one of the two branches runs per call, because both state tests cannot hold at
     * once.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                private void setExpandedState(boolean isExpanded) {
                    // Only lists longer than the collapsed row count have an expanded form. With
                    // fewer rows, neither the indicator nor expanded changes.
                    if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                        if (expanded != isExpanded) {
                            scrollIndicatorIcon.setRotation(isExpanded ? 180 : 0);
                            scrollIndicator.setContentDescription(getContext().getString(isExpanded ? R.string.talkback_collapse : R.string.talkback_expand));
                            proposalsAdapter.setExpanded(isExpanded);
                            // The adapter changes its content when toggled, so the list jumps back
                            // to the first proposal. This and the icon update happen only on a
                            // real change, not on repeated states.
                            proposalsRecyclerView.scrollToPosition(0);
                            updateScrollIndicator();
                        }
                        expanded = isExpanded;
                    }
                }

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Starting to drag or settle away from EXPANDED already counts as collapsing,
                    // so the list shrinks before the sheet arrives. A drag that starts from any
                    // other state, for example DRAGGING to SETTLING, matches neither branch.
                    if ((bottomSheetState == BottomSheetBehavior.STATE_EXPANDED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                            newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        logger.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                        setExpandedState(false);
                    }

                    if ((bottomSheetState == BottomSheetBehavior.STATE_COLLAPSED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) ||
                            newState == BottomSheetBehavior.STATE_EXPANDED) {
                        logger.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                        setExpandedState(true);
                    }

                    logger.debug("roposal Drawer: onStateChanged:" + newState);
                    // Recorded last, so the tests above compare against the state before this
                    // change.
                    bottomSheetState = newState;
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            };

    private View.OnClickListener selectFirstProposalClickListener = view -> ViaRiderApplication.getInstance().getEventBus().post(new SelectFirstProposalEvent());

    /**
     * Toggles the sheet between expanded and collapsed and logs the direction as an analytics
     * property.
     */
    private View.OnClickListener scrollArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isCollapsed is true when the sheet is currently expanded, which means this click
            // collapses it. The same flag picks the "collapse" or "expand" label below.
            boolean isCollapsed = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
            bottomSheetBehavior.setState(isCollapsed ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("type", isCollapsed ? "collapse" : "expand");
            AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, eventInfo);
        }
    };


    //RecyclerView scroll listener
    {
        // Every scroll can bring a different proposal to the top, so the indicator's selection and
        // background are refreshed from that row.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollIndicator();
            }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        //Init feature repository
        featureToggleRepository = new FeatureToggleRepository(getContext());

        animationContainer = findViewById(R.id.rlAnimationContainer);
        setRoundedOutline(animationContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        errorText = findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        setRoundedOutline(errorContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        proposalProgressContainer = findViewById(R.id.flProposalProgressContainer);
        proposalProgressContainer.setVisibility(View.VISIBLE);
        profilePaymentView = findViewById(R.id.proposalProfilePaymentView);
        // At this point viewType is still SPINNER, so isPaymentProfileVisible is false and the
        // profile row starts hidden. The scheduler button below starts hidden for the same reason.
        profilePaymentView.setVisibility(isPaymentProfileVisible() ? View.VISIBLE : View.GONE);
        profilePreschedulingContainer = findViewById(R.id.rlProfilePreschedulingContainer);
        schedulerBtnProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinner = findViewById(R.id.ivSchedulerSpinner);
        showSchedulerButtonContainer = findViewById(R.id.rlShowSchedulerBtn);
        showSchedulerButtonVisibility(isSchedulingAvailable());
        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(view -> onNextClicked(view));
        preschedulingView = findViewById(R.id.pvProposalPreschedulingView);
        preschedulingView.setScheduleFlipperListener(this);
        preschedulingView.setOnViewHeightChangeObserver(ignored -> onPreschedulingHeightChanged(ignored));
        preschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void setTabColor(int colorResId) {
                // The schedule button takes the background color of the selected scheduler tab.
                scheduleButton.setBackgroundResource(colorResId);
            }

            @Override
            public void onTabDataLoaded(String method, PrescheduledTimeslotsResponse response) {
                // Called once a tab's timeslots arrive: the button text comes from the response
                // (with a fallback when empty) and the tab's method becomes the selected timeslot
                // method.
                setScheduleButtonText(response.getPrescheduledSelectionButtonText());
                setSelectedTimeslotMethod(method);
            }
        });
        setRoundedOutline(preschedulingView, ProposalsViewOutlineProvider.RoundedArea.TOP);
        scheduleButton = findViewById(R.id.setScheduleButton);
        bottomView = findViewById(R.id.llBottomView);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a 1080 px wide display with 32 px padding gives 1080 - 64 = 1016 px.
        contentWidth = size.x - getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2;
        screenHeight = size.y;
        selectFirstProposalView = findViewById(R.id.llSelectFirstProposal);
        setRoundedOutline(findViewById(R.id.llProposals), ProposalsViewOutlineProvider.RoundedArea.TOP);
        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);
        confirmProposalButton = findViewById(R.id.confirm_proposal_button);
        progressLayout = findViewById(R.id.progress_layout_proposal);
        markerLoader = findViewById(R.id.mapMarkerLoaderProposal);
        flowTrackingHeaderContainer = findViewById(R.id.llProposalsHeader);
        trackingHeader = flowTrackingHeaderContainer.findViewById(R.id.flowTrackingHeader);
        proposalsRecyclerView = findViewById(R.id.rvNewProposals);
        // A vertical list layout, which findFirstVisibleItemPosition and scrollToPosition rely on
        // later.
        layoutManager = new LinearLayoutManager(getContext());
        proposalsRecyclerView.setLayoutManager(layoutManager);
        // With a screen reader on, item animations are switched off for the list.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            proposalsRecyclerView.setItemAnimator(null);
        }
        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBg = findViewById(R.id.rvScrollIndicatorBG);
        scrollIndicatorIcon = findViewById(R.id.ivIndicator);
        zoomButton = findViewById(R.id.btnProposalZoom);
        bottomSheetView = findViewById(R.id.bottom_sheet);
        // The cast needs the layout to attach a UserLockBottomSheetBehavior to bottom_sheet,
        // otherwise it throws ClassCastException. The locking it adds is used while the pricing
        // breakdown is shown.
        bottomSheetBehavior =
                (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetView);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Without a billing type, the list gets a bottom gap. getBottomSheetViewPeekHeight adds
        // the same margin, so the peek matches.
        proposalsRecyclerView.setPadding(0, 0, 0,
                ConfigManager.BillingConfig.hasNonNoneBillingType() ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));
        spinnerView = findViewById(R.id.proposalSpinner);
        proposalsLayout = findViewById(R.id.coordinatorLayout);
        // Runs after the prescheduling view, the profile view and the scheduler button container
        // are looked up, because it reads all three.
        updatePreschedulingContainerVisibility();
        //Init booking details view
        initBookingDetailsView();
        initExtraPassengersView();
    }

    /**
     * Clips the view to the provider's outline so the chosen edges are drawn rounded.
     */
    private void setRoundedOutline(@NonNull View view, @NonNull ProposalsViewOutlineProvider.RoundedArea roundedArea) {
        view.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        view.setClipToOutline(true);
    }

    /**
     * Execute transition animation for particular views.
     *
     * @param fromView       view to hide.
     * @param toView         view to show.
     * @param endCallback    {@link ActionCallback} to listen for transition ending.
     * @param targetViewType {@link ViewType} for changing after transition is finished.
     */
    private void transitionTo(@NonNull View fromView, @NonNull View toView, @Nullable ActionCallback<Boolean> endCallback, @NonNull ViewType targetViewType) {
        // The spinner is reset before every panel change, whichever panel is leaving or arriving.
        spinnerView.reset();
        // The outgoing view slides down and fades out over 600 ms, and the incoming view slides up
        // from the bottom after a 40 ms delay. All three run together with linear timing.
        TransitionSet transition = new TransitionSet()
                .addTransition(createSlide(fromView))
                .addTransition(createFade(fromView))
                .addTransition(createDelayedSlide(toView))
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .setInterpolator(new LinearInterpolator())
                .addListener(new TransitionListenerAdapter() {
                    // Ending and cancelling lead to the same step, so stableViewType and the event
                    // still follow when a newer transition interrupts this one.
                    @Override
                    public void onTransitionEnd(@NonNull Transition transition) {
                        onTransitionFinished(endCallback, targetViewType);
                    }

                    @Override
                    public void onTransitionCancel(@NonNull Transition transition) {
                        onTransitionFinished(endCallback, targetViewType);
                    }
                });
        // Only records the current scene. The visibility changes that updateView makes right after
        // this call are what get animated, which is why transitionTo runs before them.
        TransitionManager.beginDelayedTransition(animationContainer, transition);
    }

    /**
     * Height changes of the details view move the zoom button and are announced, and the view
     * controls whether the next button is enabled.
     */
    private void initBookingDetailsView() {
        bookingDetailsView = findViewById(R.id.bookingDetailsView);
        bookingDetailsView.setOnViewHeightChangeObserver(ignored -> onBookingDetailsHeightChanged(ignored));
        bookingDetailsView.setEnableNextButtonObserver(this::setNextButtonEnabled);
    }

    /**
     * Hooked up in the same way as the booking details view.
     */
    private void initExtraPassengersView() {
        extraPassengersView = findViewById(R.id.extraPassengersView);
        extraPassengersView.setOnViewHeightChangeObserver(ignored -> onExtraPassengersHeightChanged(ignored));
        extraPassengersView.setEnableNextButtonObserver(this::setNextButtonEnabled);
    }

    /**
     * Height of everything below the map for the current panel: the panel's own height plus the
     * bottom button area plus the panel padding. The result is also stored in bottomHeight.
     * isDefaultMode only appears in log output.
     */
    private int calculateBottomViewHeight(boolean isDefaultMode) {
        if (viewType != null) {
            logger.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + isDefaultMode + "; ViewType = " + viewType);
            switch (viewType) {
                case SPINNER: {
                    bottomHeight = getSpinnerViewHeight() + getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                }
                case DETAILS: {
                    bottomHeight = getBookingDetailsViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                }
                case PASSENGERS: {
                    bottomHeight = getExtraPassengersViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                }
                case PROPOSALS: {
                    logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + isDefaultMode);
                    // Rows visible in the collapsed sheet plus the tracking header when it is
                    // shown.
                    int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight() + getFlowTrackingHeaderHeight();

                    boolean hasItems = proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow();
                    int bottomButtonViewHeight = getBottomButtonViewHeight();

                    // For example, with a peek of 1000, a bottom area of 150, padding of 16 and a
                    // list longer than the collapsed count with a top margin of 12, the height is
                    // 1000 + 150 + 16 - 12 = 1154. A shorter list subtracts the larger extra
                    // height (corner radius plus that margin) instead.
                    bottomHeight = bottomSheetViewPeekHeight
                            + bottomButtonViewHeight
                            + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings)
                            - (hasItems ? getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet());
                    logger.debug(String.format("calculateBottomViewHeight bottomSheetViewPeekHeight %s, greaterThanMinItemsToShow %s, bottomButtonViewHeight %s, mBottomHeight %s",
                            bottomSheetViewPeekHeight, hasItems, bottomButtonViewHeight, bottomHeight));
                    break;
                }
                case SCHEDULER: {
                    bottomHeight = getSchedulerViewHeight() + getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                }
                case ERROR: {
                    bottomHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight() +
                            getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                }
            }
        }
        return bottomHeight;
    }

    private boolean isPaymentProfileVisible() {
        // The payment profile row only belongs to the list and error panels, and only when billing
        // is configured.
        return ConfigManager.BillingConfig.hasNonNoneBillingType() && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    private void setNextButtonEnabled(Boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
        // A disabled next button is drawn at 20% opacity.
        nextButton.setAlpha(isEnabled ? RiderConsts.ENABLED_ALPHA : 0.2F);
    }

    /**
     * Creates a new "fade out" animation for the given view.
     *
     * @param view - item to apply animation.
     * @return {@link Fade} for animating view to hide.
     */
    private Fade createFade(@NonNull View view) {
        // Fades the given view out over 600 ms and is one of the three parts of transitionTo.
        Fade fade = new Fade(Fade.OUT);
        fade.addTarget(view)
                .setDuration(600);
        return fade;
    }

    @NonNull
    private Slide createSlide(@NonNull View view) {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.addTarget(view)
                .setDuration(600);
        return slide;
    }

    /**
     * Measures at the exact content width and at most the screen height, so the result is the
     * height the view needs at the panel's width. The view's current visibility doesn't change the
     * result.
     */
    private int measureHeight(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    public boolean isSchedulingAvailable() {
        // Needs prescheduling to be allowed by the feature toggle, and on-demand booking either
        // not blocked or offered alongside scheduled booking. It is also limited to the list or
        // error panel, so it is false during spinner, scheduler, details and passengers.
        return featureToggleRepository.allowPreschedulingRides()
                && (!featureToggleRepository.shouldBlockOnDemandBooking()
                || PreschedulingTimeslotsRepository.getInstance().containsBothImmediateAndScheduleBookingTypes())
                && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    private void showSpinner() {
        spinnerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows/hides profileContainer+preschedulingContainer based on the state of preschedulingView and profileView.
     */
    private void updatePreschedulingContainerVisibility() {
        // The shared container is shown only while the scheduler itself is not visible and at
        // least one of its two parts (payment profile or scheduler button) is shown.
        int visibility = preschedulingView.getVisibility() != VISIBLE && (isPaymentProfileVisible() || showSchedulerButtonContainer.getVisibility() == VISIBLE) ? VISIBLE : View.GONE;
        profilePreschedulingContainer.setVisibility(visibility);
    }

    private void onNextClicked(View view) {
        KeyboardUtils.hideKeyboard(getContext(), nextButton);

        // Pending passenger edits are committed before the next step is announced.
        if (isPassengersVisible()) {
            extraPassengersView.commit();
        }

        ViaRiderApplication.getInstance().getEventBus().post(new NextClickedEvent());
    }

    /**
     * The zoom button is moved first, then other listeners are told the height changed. The same
     * steps are used for the details and passengers views.
     */
    private void onPreschedulingHeightChanged(Void ignored) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new HeightChangedEvent());
    }

    private int getBottomButtonViewHeight() {
        return measureHeight(bottomView);
    }

    /**
     * Collapsed sheet height: at most getMinItemsToShow rows, plus corner radius and top margin,
     * plus the billing margin. For example, with 6 proposals, 4 visible rows of 250 px and 20 px
     * extra, the peek is 4 * 250 + 20 = 1020 px plus the billing margin. With no adapter no rows
     * are counted, but the extra and the margin still are.
     */
    private int getBottomSheetViewPeekHeight() {
        int itemHeight = 0;
        if (proposalsAdapter != null) {
            itemHeight =
                    proposalsAdapter.getItemCount() > getMinItemsToShow() ?
                            getItemHeight() * getMinItemsToShow() :
                            getItemHeight() * proposalsAdapter.getItemCount();
        }
        // 0 with a billing type, matching the list padding set in initViews.
        int paymentsMargin = ConfigManager.BillingConfig.hasNonNoneBillingType() ?
                0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom);
        return itemHeight + getExtraHeightForBottomSheet() + paymentsMargin;
    }

    private int getErrorContainerViewHeight() {
        return measureHeight(errorContainer);
    }

    /**
     * Corner radius plus the list's top margin.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    private int getSchedulerViewHeight() {
        return measureHeight(preschedulingView);
    }

    private int getSpinnerViewHeight() {
        return measureHeight(spinnerView);
    }

    /**
     * Return related {@link View} for hiding based on {@link ViewType}.
     *
     * @return current visible view.
     */
    private View getViewToHide() {
        // Reads viewType before updateView reassigns it, so it returns the panel being left.
        switch (viewType) {
            case DETAILS:
                return bookingDetailsView;
            case PASSENGERS:
                return extraPassengersView;
            case SCHEDULER:
                return preschedulingView;
            case PROPOSALS:
                return proposalsLayout;
            case SPINNER:
                return spinnerView;
            case ERROR:
            default:
                return errorContainer;
        }
    }

    private void onZoomButtonClicked(View view) {
        toggleZoomType(true);
    }

    private void onGoToProposalsClicked(View view) {
        hidePricingBreakdown(true);
    }

    private void onExtraPassengersHeightChanged(Void ignored) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new HeightChangedEvent());
    }

    private void onBookingDetailsHeightChanged(Void ignored) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new HeightChangedEvent());
    }

    private void handleTimeslotsLoaded(RideSchedule rideSchedule, String scheduleMethod,
                                       ActionCallback<Boolean> footerCallback, Boolean timeslotsLoaded) {
        // A cancel that arrived during loading wins over the result, so the scheduler is not
        // opened. The flag is then cleared for the next load.
        if (prescheduleCancelled) {
            timeslotsLoaded = false;
        }
        prescheduleCancelled = false;

        // Only an explicit TRUE opens the scheduler and restores the previous schedule. A false or
        // null result skips it.
        if (Boolean.TRUE.equals(timeslotsLoaded)) {
            logger.debug("updateTimeslots SCHEDULER");
            showViewType(ViewType.SCHEDULER);
            restoreSchedule(rideSchedule, scheduleMethod, PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods());
        }

        // The footer callback is called in every case and gets the result after any cancel
        // override.
        footerCallback.call(timeslotsLoaded);
    }

    private void setScheduleButtonText(String scheduleButtonText) {
        // A null or empty server text falls back to the scheduler header string.
        if (TextUtils.isEmpty(scheduleButtonText)) {
            scheduleButtonText = getContext().getString(R.string.scheduler_header);
        }

        this.scheduleButtonText = scheduleButtonText;
        scheduleButton.setText(scheduleButtonText);
    }

    /**
     * Callback for a finished or cancelled transition.
     *
     * @param endCallback    {@link ActionCallback} to listen for transition ending.
     * @param targetViewType {@link ViewType} for changing after transition is finished.
     */
    private void onTransitionFinished(@Nullable ActionCallback<Boolean> endCallback, @NonNull ViewType targetViewType) {
        logger.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + targetViewType);

        // From here on getStableViewType reports the new panel.
        stableViewType = targetViewType;

        if (endCallback != null) {
            endCallback.call(true);
        }

        // Posted after the caller's callback, so for proposals and the scheduler their own shown
        // event comes first.
        ViaRiderApplication.getInstance().getEventBus().post(new ViewTypeChangedEvent(targetViewType));
    }

    /**
     * Registered separately from initViews and needs the views it looked up. Calling it again
     * replaces the sheet callback and click listeners but adds the scroll listener a second time.
     */
    public void setListeners() {
        scrollIndicator.setOnClickListener(scrollArrowClickListener);
        proposalsRecyclerView.addOnScrollListener(scrollListener);
        zoomButton.setOnClickListener(zoomClickListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(goToProposalsClickListener);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    public void cancelPreschedule() {
        logger.debug("cancelPrescheduleFlow");
        // Only marks the flag. The running load finishes, and handleTimeslotsLoaded then treats
        // its result as failed.
        prescheduleCancelled = true;
    }

    public void showPaymentMethodProgress(boolean visible) {
        logger.debug("Proposal Drawer: showPaymentMethodProgress = " + visible);
        profilePaymentView.setPaymentMethodsProgressVisible(visible);
    }

    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        // The flag is set directly, because the sheet callback only resets it when the list is
        // longer than the collapsed count.
        this.expanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void refreshProfile() {
        ProfileUtils.bindProfile(getContext(), profilePaymentView);
    }

    public void setSchedulerSection(int section) {
        preschedulingView.onDisplayedChildChanged(section);
    }

    public void showPricingBreakdown(PricingBreakdown pricingBreakdown, ProposalContainer proposalContainer, RouteViewModel routeViewModel, boolean isNewProposalsMode) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");
        // Locked so the sheet can't be dragged while the breakdown replaces the list.
        // hidePricingBreakdown unlocks it.
        bottomSheetBehavior.setLocked(true);
        pricingBreakdownView.setBreakdown(pricingBreakdown, proposalContainer, routeViewModel, isNewProposalsMode);
        int itemWidth = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int itemHeight = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        pricingBreakdownView.measure(itemWidth, itemHeight);
        // Measured in the same way as measureHeight, and the peek becomes the breakdown height
        // plus the list's top margin.
        int peekHeight = pricingBreakdownView.getMeasuredHeight() +
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);

        // Saved before hiding so hidePricingBreakdown can restore the header to what it was.
        scrollIndicatorPreviousVisibility = flowTrackingHeaderContainer.getVisibility();
        flowTrackingHeaderContainer.setVisibility(View.GONE);

        // The 200 ms auto-transition starts before the visibility changes below so they are
        // animated. The price list itself is excluded from it.
        TransitionSet transition = new AutoTransition();
        transition.excludeTarget(R.id.rvPriceBreakdown, true);
        transition.setDuration(200L);
        TransitionManager.beginDelayedTransition(this, transition);
        showSchedulerButtonVisibility(false);
        profilePaymentView.setVisibility(View.GONE);
        proposalsRecyclerView.setVisibility(View.GONE);
        scrollIndicator.setVisibility(View.GONE);
        scrollIndicatorBg.setVisibility(View.GONE);
        pricingBreakdownView.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    public void setConfirmEnabled(boolean enabled) {
        confirmProposalButton.setEnabled(enabled);
        confirmProposalButton.setAlpha(enabled ? RiderConsts.ENABLED_ALPHA : 0.2F);
    }

    public void showProfileProgress(boolean visible) {
        logger.debug("Proposal Drawer: showProfileProgress = " + visible);
        profilePaymentView.setProfileProgressVisible(visible);
    }

    /**
     * The zoom margin is refreshed on every query, and the panel height is then computed again for
     * the return value.
     */
    public int getBottomHeight(boolean isDefaultMode) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(isDefaultMode);
    }

    public void showProgressLayout() {
        logger.debug("Proposal Drawer: showProgressLayout()");
        progressLayout.setVisibility(VISIBLE);
        // The background is set again on each call and its animation started. hideProgressLayout
        // stops the last one started.
        markerLoader.setBackgroundResource(R.drawable.marker_loader);
        progressAnimation = (AnimationDrawable) markerLoader.getBackground();
        progressAnimation.start();
    }

    public void showProposalError(APIError apiError) {
        logger.debug("Proposal Drawer: showProposalError : " + apiError);
        // Kept so updateView can later check the error's type when it shows the error panel.
        proposalError = Optional.ofNullable(apiError);
        errorText.setText(apiError.getMessage());
    }

    public void showProposals() {
        logger.debug("Proposal Drawer: showProposals");
        proposalsRecyclerView.setVisibility(View.VISIBLE);

        // Sets up the booking-flow header for the list step each time the list is shown.
        whiteBoxInit();
    }

    private void whiteBoxInit() {
        final BookingFlowTracker tracker = BookingFlowTracker.getOrCreate();
        BookingFlowTrackingStep step = BookingFlowTrackingStep.PROPOSALS;
        String stepName = step.name();
        // navigateTo reports whether the step is tracked, and markPending whether this is a
        // pending entry. Either one makes the header show: a tracked step (when the header allows
        // it) shows its progress, and a pending entry only resets the header.
        boolean tracked = tracker.navigateTo(stepName);
        boolean enter = tracker.markPending(stepName);
        boolean shouldShowTracker = tracked && trackingHeader.shouldShowTracker();

        if (shouldShowTracker || enter) {
            if (shouldShowTracker) {
                trackingHeader.showStep(stepName);
            } else {
                trackingHeader.resetHeader();
            }

            // A custom header text set by setProposalsHeaderText wins. When it is null or empty,
            // the step's own title is used.
            String headerText = TextUtils.isEmpty(getProposalsHeaderText()) ? getContext().getString(step.getTitleId()) : getProposalsHeaderText();
            trackingHeader.setTitleText(headerText);
            trackingHeader.updateBackButton(v -> {
                // The back arrow posts BackToProposalsEvent instead of acting here.
                ViaRiderApplication.getInstance().getEventBus().post(new BackToProposalsEvent(true));
            }, stepName, false);

            // The header is made visible before it is measured, because
            // getFlowTrackingHeaderHeight returns 0 for a header that isn't visible. The peek then
            // covers rows plus header.
            if (getBottomSheetViewPeekHeight() != 0) {
                flowTrackingHeaderContainer.setVisibility(View.VISIBLE);
                final int height = getBottomSheetViewPeekHeight();
                bottomSheetBehavior.setPeekHeight(height + getFlowTrackingHeaderHeight());
            }
        }
        // Sets the final visibility in both cases, so the header is hidden whenever neither
        // condition holds.
        flowTrackingHeaderContainer.setVisibility(shouldShowTracker || enter ? View.VISIBLE : View.GONE);
    }

    public void showSchedulerButtonVisibility(boolean visible) {
        logger.debug("Proposal Drawer: showSchedulerBtnVisibility : " + visible);
        showSchedulerButtonContainer.setVisibility(visible ? VISIBLE : GONE);
        // The profile row is told too, so it can lay itself out around the button.
        profilePaymentView.setSchedulerButtonVisible(visible);
    }

    /**
     * The incoming half of transitionTo: a 600 ms slide from the bottom that starts 40 ms after
     * the outgoing animations.
     */
    public Slide createDelayedSlide(@NonNull View view) {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(600)
                .setStartDelay(40)
                .addTarget(view);
        return slide;
    }

    /**
     * Returns true only when it handled back, which means leaving a visible scheduler for the
     * error panel if an error was shown, or else for the list if it has proposals. Every other
     * case returns false.
     */
    public boolean handleBackButtonClick() {
        logger.debug("Proposal Drawer: handleBackButtonClick");
        if (isSchedulerVisible()) {
            if (errorShown) {
                showViewType(ViewType.ERROR);
                return true;
            } else if (hasProposals()) {
                showViewType(ViewType.PROPOSALS);
                return true;
            }
        }
        return false;
    }

    public void showSchedulerButtonProgress(boolean visible) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + visible);
        Drawable schedulerSpinnerDrawable = schedulerSpinner.getDrawable();
        // The drawable animation is started or stopped only when it supports it. The container's
        // visibility is set either way.
        if (schedulerSpinnerDrawable instanceof Animatable) {
            if (visible) {
                ((Animatable) schedulerSpinnerDrawable).start();
            } else {
                ((Animatable) schedulerSpinnerDrawable).stop();
            }
        }
        schedulerBtnProgress.setVisibility(visible ? VISIBLE : GONE);
    }

    public boolean hasProposals() {
        // Any proposal counts here, unlike the "more than the collapsed count" checks used for the
        // scroll indicator.
        return proposalsAdapter != null && proposalsAdapter.getItemCount() > 0;
    }

    public void hidePricingBreakdown(boolean animate) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        // Unlocked first so the sheet can be dragged again.
        bottomSheetBehavior.setLocked(false);
        if (animate) {
            TransitionSet transition = new AutoTransition();
            transition.excludeTarget(R.id.rvPriceBreakdown, true);
            transition.setDuration(200L);
            TransitionManager.beginDelayedTransition(this, transition);
        }
        pricingBreakdownView.setVisibility(GONE);
        // The arrow comes back only for lists longer than the collapsed count. With no adapter,
        // both stay as they are.
        if (proposalsAdapter != null) {
            boolean hasItems = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(hasItems ? View.VISIBLE : GONE);
            scrollIndicatorBg.setVisibility(hasItems ? View.VISIBLE : GONE);
        }
        proposalsRecyclerView.setVisibility(View.VISIBLE);
        // Scheduler button and profile row are worked out again from the current viewType, since
        // showPricingBreakdown hid them.
        showSchedulerButtonVisibility(isSchedulingAvailable());
        profilePaymentView.setVisibility(isPaymentProfileVisible() ? View.VISIBLE : View.GONE);
        updatePreschedulingContainerVisibility();
        final int height = getBottomSheetViewPeekHeight();
        // The header gets back its saved visibility before the peek adds its height, since a
        // hidden header measures as 0.
        if (height != 0) {
            flowTrackingHeaderContainer.setVisibility(scrollIndicatorPreviousVisibility);
            bottomSheetBehavior.setPeekHeight(height + getFlowTrackingHeaderHeight());
        }
        // Proposal rows accept clicks again after the breakdown closes.
        setProposalsClickable(true);
    }

    public void toggleZoomType(boolean drag) {
        // Only the list and spinner panels flip between origin-destination and origin-pickup, and
        // any other zoom type stays as it is. The event is posted in every case with the current
        // type and the drag flag.
        if (isSpinnerShown() || isProposalsVisible()) {
            ProposalZoomType type = zoomButton.getZoomType();
            switch (type) {
                case ORIGIN_DESTINATION:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_PICKUP);
                    break;
                case ORIGIN_PICKUP:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_DESTINATION);
                    break;
            }
        }
        ViaRiderApplication.getInstance().getEventBus().post(new ZoomProposal(zoomButton.getZoomType(), drag));
    }

    public void hideProgressLayout() {
        logger.debug("Proposal Drawer: hideProgressLayout()");
        progressLayout.setVisibility(GONE);
        if (progressAnimation != null) {
            progressAnimation.stop();
        }
    }

    /**
     * Adjusts the zoom button bottom margin to the current bottom view height.
     */
    public void updateZoomButtonMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
        //Always updating margin bottom, so the zoom button will be always above next button.
        params.setMargins(0, 0, 0, calculateBottomViewHeight(true) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin));

        zoomButton.setLayoutParams(params);
        zoomButton.requestLayout();
    }

    public void hideSpinner() {
        spinnerView.setVisibility(View.GONE);
    }

    /**
     * Attaches a new list, shows the arrow when it is longer than the collapsed count, and sets
     * the sheet's collapsed height for it.
     */
    public void initProposalsView(ProposalsAdapter proposalsAdapter) {
        logger.debug("Proposal Drawer: initProposalsView");
        this.proposalsAdapter = proposalsAdapter;
        // Stable ids are set before setAdapter below, since RecyclerView rejects that change once
        // an adapter is attached and observed.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            this.proposalsAdapter.setHasStableIds(true);
        }
        boolean moreItemsAvailable = proposalsAdapter.getItemCount() > getMinItemsToShow();
        scrollIndicator.setVisibility(moreItemsAvailable ? View.VISIBLE : GONE);
        scrollIndicatorBg.setVisibility(moreItemsAvailable ? View.VISIBLE : GONE);
        // The indicator starts as selected whenever there are more rows than the collapsed count.
        scrollIndicatorBg.setSelected(moreItemsAvailable);
        proposalsRecyclerView.setAdapter(this.proposalsAdapter);

        int height = getBottomSheetViewPeekHeight();
        // The sheet is collapsed to the new peek only when that height is non-zero.
        if (height != 0) {
            bottomSheetBehavior.setPeekHeight(height);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        updateZoomButtonMargin();
    }

    public void updateScrollIndicator() {
        // The indicator follows the top visible row: it is selected when that row is a scheduled
        // ride, and its background shows the shared-taxi style when that row's supplier is a
        // shared taxi.
        ScheduledRideState proposal = proposalsAdapter != null ? proposalsAdapter.getItem(layoutManager.findFirstVisibleItemPosition()) : null;
        boolean canSchedule = proposal != null && proposal.isScheduled();

        scrollIndicatorBg.setSelected(canSchedule);
        if (proposal != null) {
            ProposalContainer proposalContainer = proposal.getRideDetails();
            if (proposalContainer != null) {
                scrollIndicatorBg.setBackgroundResource(proposalContainer.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    public boolean isErrorVisible() {
        return ViewType.ERROR.equals(viewType) && errorContainer.getVisibility() == VISIBLE;
    }

    public void loadPrescheduleTimeslots(ActionCallback<Boolean> footerCallback,
                                         RideSchedule rideSchedule, String scheduleMethod, @NonNull String stopId) {
        // Cleared before loading so an earlier cancel does not affect this request. A
        // cancelPreschedule while it runs still applies.
        prescheduleCancelled = false;
        preschedulingView.setOrigin(stopId);
        preschedulingView.loadTimeslots(rideSchedule, timeslotsLoaded ->
                handleTimeslotsLoaded(rideSchedule, scheduleMethod, footerCallback, timeslotsLoaded));
    }

    public boolean isScrollIndicatorVisible() {
        return scrollIndicator.getVisibility() == VISIBLE;
    }

    public void updateScrollIndicatorSelection(int firstVisibleItemPosition) {
        ScheduledRideState proposal =
                proposalsAdapter != null ? proposalsAdapter.getItem(firstVisibleItemPosition) : null;
        if (proposal != null) {
            // Here selection means the first row is on top, unlike updateScrollIndicator, which
            // selects by scheduled state.
            boolean isSelected = firstVisibleItemPosition == 0;
            scrollIndicatorBg.setSelected(isSelected);
            ProposalContainer proposalContainer = proposal.getRideDetails();
            if (proposalContainer != null) {
                scrollIndicatorBg.setBackgroundResource(proposalContainer.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    public boolean isPassengersVisible() {
        return ViewType.PASSENGERS.equals(viewType) && extraPassengersView.getVisibility() == VISIBLE;
    }

    public void showViewType(ViewType viewType) {
        // A plain switch that keeps the schedule button available and leaves details and
        // passengers read-only.
        updateView(viewType, false, false, false);
    }

    public boolean isProposalsVisible() {
        return ViewType.PROPOSALS.equals(viewType) && proposalsLayout.getVisibility() == VISIBLE;
    }

    public void updateView(ViewType newViewType, boolean hideScheduleButton, boolean detailsEditable, boolean passengersEditable) {
        logger.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + newViewType);

        ViewType oldViewType = viewType;
        // When both old and new are PROPOSALS, nothing happens, so the transition and
        // ProposalsShownEvent do not fire again. Any other type, even the current one, runs the
        // whole update.
        if (oldViewType.equals(newViewType) && ViewType.PROPOSALS.equals(newViewType)) {
            return;  //only allow same view type if its Proposals
        }

        // Each case starts the transition from the outgoing panel before any visibility changes
        // below, so the changes are animated. Proposals and scheduler also post their shown event
        // once the transition is done.
        switch (newViewType) {
            case PROPOSALS:
                errorShown = false;
                proposalError = Optional.empty();
                transitionTo(getViewToHide(), proposalsLayout, callback -> {
                    ViaRiderApplication.getInstance().getEventBus().post(new ProposalsShownEvent());
                }, newViewType);
                break;
            case SPINNER:
                transitionTo(getViewToHide(), spinnerView, null, newViewType);
                errorShown = false;
                break;
            case SCHEDULER:
                // The scheduler always opens on its first section.
                preschedulingView.selectSection(0);
                transitionTo(getViewToHide(), preschedulingView, callback -> {
                    ViaRiderApplication.getInstance().getEventBus().post(new SchedulerShownEvent());
                }, newViewType);
                break;
            case ERROR:
                errorShown = true;
                transitionTo(getViewToHide(), errorContainer, null, newViewType);
                break;
            case DETAILS:
                transitionTo(getViewToHide(), bookingDetailsView, null, newViewType);
                bookingDetailsView.setEditableFlags(detailsEditable, passengersEditable);
                break;
            case PASSENGERS:
                transitionTo(getViewToHide(), extraPassengersView, null, newViewType);
                extraPassengersView.setEditable(passengersEditable);
                break;
            default:
                break;
        }

        // Assigned only after getViewToHide has read the old panel in the switch above.
        viewType = newViewType;

        boolean isProposalsViewType = ViewType.PROPOSALS.equals(newViewType);
        boolean isErrorViewType = ViewType.ERROR.equals(newViewType);
        boolean isSpinnerViewType = ViewType.SPINNER.equals(newViewType);
        boolean isSchedulerViewType = ViewType.SCHEDULER.equals(newViewType);
        boolean isDetailsViewType = ViewType.DETAILS.equals(newViewType);
        boolean isPassengersViewType = ViewType.PASSENGERS.equals(newViewType);

        logger.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposalsViewType + "; isErrorViewType = " + isErrorViewType
                + "; isSpinnerViewType = " + isSpinnerViewType + "; isSchedulerViewType = " + isSchedulerViewType
                + "; isDetailsViewType = " + isDetailsViewType + "; isPassengersViewType = " + isPassengersViewType);

        if (isSpinnerViewType) {
            showSpinner();
        } else {
            hideSpinner();
        }

        // The list, scheduler and error panels are shown or hidden to match the new type. Details
        // and passengers are only hidden when another type is chosen.
        proposalsLayout.setVisibility(isProposalsViewType ? VISIBLE : GONE);
        preschedulingView.setVisibility(isSchedulerViewType ? VISIBLE : GONE);
        errorContainer.setVisibility(isErrorViewType ? VISIBLE : GONE);

        if (!isDetailsViewType) {
            bookingDetailsView.setVisibility(GONE);
        }
        if (!isPassengersViewType) {
            extraPassengersView.setVisibility(GONE);
        }

        nextButton.setVisibility(isDetailsViewType || isPassengersViewType ? VISIBLE : GONE);

        // The scheduler button needs both no hide request and isSchedulingAvailable, which now
        // reads the new viewType.
        showSchedulerButtonVisibility(!hideScheduleButton && isSchedulingAvailable());
        profilePaymentView.setVisibility(isPaymentProfileVisible() ? VISIBLE : GONE);
        // Confirm is shown for the list and spinner only, and enabled only for the list. During
        // the scheduler the progress area keeps its space but is not drawn.
        confirmProposalButton.setVisibility(isErrorViewType || isSchedulerViewType || isDetailsViewType || isPassengersViewType ? GONE : VISIBLE);
        proposalProgressContainer.setVisibility(isSchedulerViewType ? INVISIBLE : VISIBLE);
        setConfirmEnabled(isProposalsViewType); //Always disabled, except for proposals
        // The schedule button shows on the error panel (as "try again") and in the scheduler.
        scheduleButton.setVisibility(isErrorViewType || isSchedulerViewType ? VISIBLE : GONE);
        updatePreschedulingContainerVisibility();

        if (isErrorViewType) {
            // A ServiceInactiveError disables "try again" and dims it to 20%. Any other error, or
            // none, leaves it active.
            boolean disableTryAgainBtn = ObjectUtils.isInstanceOfAny(proposalError.orElse(null), ServiceInactiveError.class);
            logger.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + disableTryAgainBtn);
            scheduleButton.setText(R.string.try_again);
            scheduleButton.setEnabled(!disableTryAgainBtn);
            scheduleButton.setAlpha(disableTryAgainBtn ? 0.2f : RiderConsts.ENABLED_ALPHA);
        } else {
            scheduleButton.setEnabled(true);
            scheduleButton.setAlpha(RiderConsts.ENABLED_ALPHA);
        }
    }

    public boolean isSchedulerProgressVisible() {
        return schedulerBtnProgress.getVisibility() == VISIBLE;
    }

    public boolean isSchedulerVisible() {
        return ViewType.SCHEDULER.equals(viewType) && preschedulingView.getVisibility() == VISIBLE;
    }

    @Override
    public void onSectionChanged(int sectionPosition) {
        logger.debug("Proposal Drawer: onSectionClicked : " + sectionPosition);
    }

    public boolean isSpinnerShown() {
        return ViewType.SPINNER.equals(viewType) && spinnerView.getVisibility() == VISIBLE;
    }

    public boolean hasPreschedulingTab(String timeslotMethod) {
        return preschedulingView.hasTabForTag(timeslotMethod);
    }

    public BookingDetailsView getBookingDetailsView() {
        return bookingDetailsView;
    }

    public int getBookingDetailsViewHeight() {
        return measureHeight(bookingDetailsView);
    }

    public ExtraPassengersView getExtraPassengersView() {
        return extraPassengersView;
    }

    public int getExtraPassengersViewHeight() {
        return measureHeight(extraPassengersView);
    }

    public int getFlowTrackingHeaderHeight() {
        // 0 when the header is missing or not VISIBLE, so callers can always add it to a peek
        // height.
        if (flowTrackingHeaderContainer != null && flowTrackingHeaderContainer.getVisibility() == View.VISIBLE) {
            return measureHeight(flowTrackingHeaderContainer);
        } else {
            return 0;
        }
    }

    public int getItemHeight() {
        if (cachedItemHeight == 0) {
            // A row is inflated without a parent and measured once at the content width. Later
            // calls reuse the cached value.
            cachedItemHeight = measureHeight(LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null));
        }
        return cachedItemHeight;
    }

    public int getMinItemsToShow() {
        // For example, on a 2000 px screen with 250 px rows, a 200 px bottom area and no extra
        // padding: 2000 - 1000 - 200 = 800, which is at least 35% of 2000 (700), so 4 rows. With
        // 300 px rows it is 600 < 700, so 3 rows.
        int viewableRidesHeight = (int) (screenHeight - getItemHeight() * 4 - getBottomButtonViewHeight() - additionalPadding);
        boolean canShowMoreRides = viewableRidesHeight >= screenHeight * 0.35f;
        return canShowMoreRides ? 4 : 3;
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return preschedulingView;
    }

    public ProposalZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    public String getProposalsHeaderText() {
        return proposalsHeaderText;
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        // Returns the schedule when there is none (null) or when it has a start time. A schedule
        // without a start time yields null.
        if (preschedulingView.getRideSchedule() == null || preschedulingView.getRideSchedule().getStartTime() != null) {
            return preschedulingView.getRideSchedule();
        }
        return null;
    }

    public int getSchedulerFlipperDisplayedChild() {
        return preschedulingView.getDisplayedSection();
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public ViewType getStableViewType() {
        return stableViewType;
    }

    public void setAdditionalPadding(int additionalPadding) {
        this.additionalPadding = additionalPadding;
    }

    public void setConfirmScheduleClickListener(@Nullable View.OnClickListener onConfirmScheduleClickListener) {
        scheduleButton.setOnClickListener(onConfirmScheduleClickListener);
    }

    public void setCurrentZoomType(ProposalZoomType zoomType) {
        zoomButton.setZoomType(zoomType);
    }

    public void setOpenSchedulerClickListener(@Nullable View.OnClickListener openSchedulerClickListener) {
        showSchedulerButtonContainer.setOnClickListener(openSchedulerClickListener);
    }

    public void setProposalsClickable(boolean clickable) {
        if (proposalsAdapter != null) {
            proposalsAdapter.setClickEnabled(clickable);
        }
    }

    public void setProposalsHeaderText(String proposalsHeaderText) {
        this.proposalsHeaderText = proposalsHeaderText;
    }

    public void setRecyclerViewClickable(boolean clickable) {
        proposalsRecyclerView.setClickable(clickable);
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics builder) {
        preschedulingView.setTimetableAnalytics(builder);
    }

    public void setViewContentDescription(String selectOneProposalVoiceOver) {
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();

        // Focus and clicks on the prompt are only enabled while a screen reader is on.
        selectFirstProposalView.setFocusable(isVoiceOverEnabled);
        selectFirstProposalView.setFocusableInTouchMode(isVoiceOverEnabled);
        selectFirstProposalView.setClickable(isVoiceOverEnabled);

        if (isVoiceOverEnabled) {
            selectFirstProposalView.setContentDescription(selectOneProposalVoiceOver);

            // An empty description leaves the prompt inert and hidden from accessibility.
            // Otherwise a tap posts SelectFirstProposalEvent, and focus plus an
            // accessibility-focus event move the screen reader onto the prompt.
            if (TextUtils.isEmpty(selectOneProposalVoiceOver)) {
                selectFirstProposalView.setOnClickListener(null);
                selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                selectFirstProposalView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                selectFirstProposalView.setOnClickListener(selectFirstProposalClickListener);
                selectFirstProposalView.requestFocus();
                selectFirstProposalView.requestFocusFromTouch();
                selectFirstProposalView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        }
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }

    /**
     * Returns the panel to its starting look: progress off, pickers reset, all panels hidden,
     * sheet collapsed, breakdown closed without animation, and zoom back to origin-destination.
     * viewType and stableViewType are not changed.
     */
    public void resetInitialState() {
        logger.debug("Proposal Drawer: resetInitialState()");
        showSchedulerButtonProgress(false);
        preschedulingView.resetPickers();
        hideSpinner();
        proposalsLayout.setVisibility(GONE);
        preschedulingView.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        collapseBottomSheet();
        // Also unlocks the sheet. If no breakdown was shown since startup, the saved header
        // visibility is still GONE, so the header is hidden.
        hidePricingBreakdown(false);
        setCurrentZoomType(ProposalZoomType.ORIGIN_DESTINATION);
        spinnerView.reset();
        // Cleared after hidePricingBreakdown, which still reads the old adapter to set the scroll
        // arrow.
        proposalsAdapter = null;
        proposalError = Optional.empty();
    }

    public void refreshPicker() {
        preschedulingView.refreshPicker();
    }

    public void onPreschedulingTimeChanged(long time) {
        preschedulingView.onTimeChanged(time);
    }

    public void restoreSchedule(RideSchedule rideSchedule,
                                String scheduleMethod,
                                List<String> supportedTimeslotMethods) {
        preschedulingView.restoreSelection(rideSchedule, scheduleMethod, supportedTimeslotMethods);
    }
    /**
     * Scrolls the list to the proposal the rider picked and updates the scroll indicator for it.
     */
    public void setSelectedProposalPosition(int position) {
        // Positions outside 0 to count - 1, or a missing list, are ignored.
        if (proposalsAdapter != null && position >= 0 && position < proposalsAdapter.getItemCount()) {
            layoutManager.scrollToPosition(position);
            updateScrollIndicator();
        }
    }

    /**
     * Keeps the scheduler's displayed section for its next opening and leaves it the way the back
     * button does: to the error screen if one was shown, otherwise to the proposals.
     */
    public void closeScheduler(int displayedSection) {
        logger.debug("Proposal Drawer: closeScheduler, displayedSection = " + displayedSection);
        setSchedulerSection(displayedSection);
        showViewType(errorShown ? ViewType.ERROR : ViewType.PROPOSALS);
    }

    /**
     * Hides the booking details and the next button that goes with them. viewType is left as it is.
     */
    public void hideBookingDetails() {
        bookingDetailsView.setVisibility(GONE);
        // The next button stays visible only when the passengers panel is the visible one.
        nextButton.setVisibility(isPassengersVisible() ? VISIBLE : GONE);
    }

    public boolean isBookingDetailsVisible() {
        return ViewType.DETAILS.equals(viewType) && bookingDetailsView.getVisibility() == VISIBLE;
    }

    public boolean isPricingDisplayed() {
        return pricingBreakdownView.getVisibility() == VISIBLE;
    }

    public boolean isPanelExpanded() {
        return expanded;
    }

    /**
     * Shows or hides the book (confirm proposal) button.
     */
    public void setBookPanelVisible(boolean visible) {
        confirmProposalButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Hides the proposal list and its scroll indicator without changing viewType.
     */
    public void hideSuggestions() {
        proposalsLayout.setVisibility(GONE);
        scrollIndicator.setVisibility(GONE);
        scrollIndicatorBg.setVisibility(GONE);
    }

    /**
     * The loading panel is the progress layout of showProgressLayout.
     */
    public boolean isLoadingPanelShown() {
        return progressLayout.getVisibility() == VISIBLE;
    }

    /**
     * How many proposals the collapsed list shows. A header label takes the place of one row, so
     * with a label one proposal fewer is shown.
     */
    public int getProposalListLimit(boolean isLabelEmpty) {
        int limit = getMinItemsToShow();
        // For example, with 4 collapsed rows the limit is 4 without a label and 3 with one.
        return isLabelEmpty ? limit : limit - 1;
    }

    public boolean isTimeslotPickerVisible() {
        return timeslotPickerVisible;
    }

    /**
     * Records whether the timeslot picker is open; while it is, the confirm button confirms the
     * timeslot instead of the scheduler's schedule.
     */
    public void setTimeslotPickerVisible(boolean visible) {
        this.timeslotPickerVisible = visible;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomButton.setEnabled(enabled);
    }
}
