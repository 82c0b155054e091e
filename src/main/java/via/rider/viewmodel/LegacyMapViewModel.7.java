package via.rider.viewmodel;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import mvvm.core.ViewAction;
import common.lifecycle.LifecycleHandler;
import hannover.rider.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapOverlay;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.TripSupportMenuView;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.SingleClickListener;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.RideViewController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.AccountController;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.PayloadFactory;
import via.rider.eventbus.event.PassengerCountConfirmEvent;
import via.rider.frontend.concession.model.ConcessionInfo;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.rider.PlusOneInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.SheetCallback;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.managers.PlusOneManager;
import via.rider.model.InRideButtonType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RiderStatus;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.viewaction.CalculateHeightViewAction;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.statemachine.State;
import via.statemachine.utils.ActionCallback;

/**
 * Map screen view model that ties state-machine events, heartbeat responses, activity results, map
 * camera callbacks and the bottom sheets together. Many collaborators are injected through
 * setters, and the methods below use them without null checks unless stated otherwise.
 */
public class LegacyMapViewModel extends BaseViewModel<State<?>>
        implements
        MapCameraListener,
        RouteBoundsCallback, ToggleListener, LifecycleHandler {

    /**
     * Receives the list of manual selection locations once rides are loaded.
     */
    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> rideList);
    }

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private LocationCallback locationCallback;
    private LocationCallback dropoffLocationCallback;
    private boolean animateCamera = false;
    private GoogleMap googleMap;
    private MapWrapperLayout mapWrapperLayout;
    private View carInfoWindowView;
    private TextView acceptedIssueText;
    private View acceptedIssueView;
    private boolean hasPendingAnnouncement = false;
    private boolean infoWindowOpen;
    protected CurrentLocationButton currentLocationButton;
    private Fragment currentFragment;
    private RideViewController rideController;
    private AccountController accountController2;
    private LegacyRideController accountController;
    private PickupMapController mapController;
    private BookRideFlowController bookRideFlowController;
    private boolean hasWalkingPath;
    private TicketToggleButtonNew ticketToggleButton;
    private boolean isHeartbeatLocked = false;
    protected MapOverlay mapOverlay;
    private InRideController inRideController;
    private Long rideId;
    private boolean pendingRefresh;
    private TippingActionEvent tippingActionEvent;
    private InRideLocationButton inRideLocationButton;
    private RideStatus rideStatus;
    private ActivityHost host;
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> originAddress = Optional.empty();
    private Optional<ProfileDeeplink> pendingDeeplink = Optional.empty();
    private Optional<String> pendingActionMessage = Optional.empty();
    private Optional<String> pendingActionTitle = Optional.empty();
    private boolean feedbackPending;
    private GenericBottomSheetView bottomSheetView;
    private AcceptedProposalController acceptedProposalController;
    private ViaDrawerLayout drawerLayout;
    private boolean appBarVisible;
    private RiderStatus riderStatus;

    /**
     * The observer follows the application process lifecycle rather than this screen's.
     */
    public void observeAccountResponse() {
        getRiderRepository().getAccountResponse().subscribe(ProcessLifecycleOwner.get(), this::handleAccountResponse);
    }

    public void setBookRideFlowController(BookRideFlowController controller) {
        this.bookRideFlowController = controller;
    }

    /**
     * TextUtils.isEmpty treats null as empty. A non-empty address shows the welcome messages 1600
     * ms later on the main thread. Otherwise a pending deeplink is dropped with an "already logged
     * in" message, and with none pending nothing happens.
     */
    public void handleSignupDeeplink(String newAddress) {
        if (!TextUtils.isEmpty(newAddress)) {
            originAddress = Optional.of(newAddress);
            ActivityUtil.scheduleOnMainThread(this::showWelcomeAdditionalMessages, 1600);
        } else {
            if (pendingDeeplink.isPresent()) {
                pendingDeeplink = Optional.empty();
                DialogUtils.showMessageDialog(getHost().getActivity(), getHost().getActivity().getString(R.string.signup_deeplink_already_logged_msg));
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        switch (requestCode) {

            case 9: // search for driver
                logger.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE, resultCode: " + resultCode);
                logger.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");

                // These resets and the heartbeat restart run for every search result, including
                // the branch that returns early. They have to come before any result-specific
                // handling.
                hasPendingAnnouncement = false;
                isHeartbeatLocked = false;
                restartHeartBeat4();
                sendImportantHeartbeat(isDuringRide());

                // Both of these result codes expect a non-null data intent whose "exception" extra
                // is an Exception.
                if (resultCode == 6 || resultCode == 5) {
                    postStateEventWithData(AcceptPrescheduleProposalResponseErrorEvent.class, (Exception) data.getSerializableExtra("exception"));
                } else if (resultCode == 4) {
                    getBookRideFlowController().onSearchSkipped();
                    // This branch acts only when the heartbeat manager's status is neither
                    // ACCEPTED nor BOARDED. It then restores the start intent and cancels a
                    // preschedule proposal, but not while the feedback state is active.
                    if (!RideStatus.ACCEPTED.equals(via.rider.managers.HeartBeatManager.getInstance().getRideStatus()) && !RideStatus.BOARDED.equals(via.rider.managers.HeartBeatManager.getInstance().getRideStatus())) {
                        handleStartIntent(data);
                        if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)) {
                            if (isPrescheduleStateActive()) {
                                postStateEvent(SearchingForDriverCancelProposalEvent.class);
                            }
                        }
                    }
                } else if (resultCode == 0) {
                    // 0 is Activity.RESULT_CANCELED. data may be null on this path, and only the
                    // dialog depends on it. handleStartIntent runs in both branches.
                    hasWalkingPath = true;

                    getRideRepository().drop();
                    logger.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");
                    // A missing extra and an extra set to false both take the else branch.
                    if (data != null && data.hasExtra("gotFTTGError")
                            && data.getBooleanExtra("gotFTTGError", false)
                    ) {
                        logger.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff");
                        String noAvailableDriverMessage = data.getStringExtra("noAvailableDriverMessage");
                        handleStartIntent(data);
                        DialogUtils.showTitledMessageDialog(getHost().getActivity(), noAvailableDriverMessage, null);
                    } else {
                        logger.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        handleStartIntent(data);
                    }
                } else if (resultCode == 3) {
                    // This returns from the whole method rather than breaking, so nothing after
                    // the heartbeat restart above runs for this result.
                    return;
                } else {
                    logger.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    // Every result code not matched above takes the accepted-ride path. It clears
                    // rideId, turns on the riding heartbeat and applies the heartbeat carried back
                    // in the result.
                    rideId = null;

                    logger.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");

                    setRidingHeartbeatEnabled(true);

                    HeartBeatResponse heartBeat = (HeartBeatResponse) data.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    logger.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    if (heartBeat != null) {
                        logger.debug("VanMarker: update markers from SearchingForDriverActivity");
                        // forceUpdate is true so the heartbeat is dispatched as a status change
                        // even when the cached ride status already matches.
                        processHeartBeat(heartBeat, true);
                        updateBoardingPass(heartBeat, heartBeat.getCurrentRideDetails());

                        if (!TextUtils.isEmpty(heartBeat.getLongEtaDissMsg())) {
                            logger.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                            showEtaDelayDialog3(heartBeat.getLongEtaDissMsg(), rideSupplier);
                        }
                    }

                    // heartBeat may still be null here because the block above is skipped in that
                    // case. onOriginResolved is called either way.
                    LatLng defaultOrigin = ObjectUtils.resolveOrNull(() -> heartBeat.getCurrentRideDetails().getRideInfo().getOrigin().getLatlng());
                    onOriginResolved(defaultOrigin);
                }
                break;
            case 14: // edit payment methods
                // -1 is Activity.RESULT_OK. The failure investigation is reported on every OK
                // result, and the dialog appears only when the card extra is present.
                if (resultCode == -1) {
                    reportRequestFailure(new RequestFailureInvestigation(getClass(), "onActivityResult"));
                    if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                        DialogUtils.showMessageDialog(host.getActivity(),
                                ((AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
                                        .getMessage());
                    }
                }
                break;
            case 20:
                // The profile payment view opens only from LegacyState.
                if (getCurrentState() instanceof LegacyState) {
                    showProfilePaymentView(true);
                }
                break;
        }
    }

    public void setCurrentLocationButton(CurrentLocationButton currentLocationButton) {
        this.currentLocationButton = currentLocationButton;
    }

    @Override
    public void onCameraMoveStarted2() {
        // Any camera move hides the open info window.
        mapWrapperLayout.hideInfoWindow();
    }

    public void showTicketToggle() {
        updateTicketToggle(true /*visible*/);
    }

    /**
     * Back press closes one layer at a time, in this priority: help support sheet, accepted
     * proposal details, in-ride sheet or tipping (BOOKED phase only). Failing those, a BOOKED
     * phase asks for exit confirmation, and any other phase does nothing.
     * acceptedProposalController and the booking phase must be non-null.
     */
    public void handleBackPress() {
        logger.debug("onBackPressed()");
        BookingPhase phase = getBookRideFlowController().getBookingPhase();
        if (bottomSheetView != null && bottomSheetView.isOpen()) { // hide help support bottom sheet
            bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (acceptedProposalController.isDetailsExpanded()) {
            acceptedProposalController.collapseDetails();
        } else if (inRideController != null && phase.equals(BookingPhase.BOOKED) && (inRideController.isSheetExpanded() || TippingActionEvent.EXPAND.equals(tippingActionEvent))) {
            if (inRideController.isSheetExpanded()) {
                inRideController.setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (tippingActionEvent.equals(TippingActionEvent.EXPAND)) {
                inRideController.collapseTipping();
            }
        } else if (phase.equals(BookingPhase.BOOKED)) {
            DialogUtils.showConfirmDialog(getHost().getActivity(), getHost().getActivity().getString(R.string.wish_to_exit),
                    getHost().getActivity().getString(R.string.yes), (dialog, which) -> onConfirmLogout(dialog, which),
                    getHost().getActivity().getString(R.string.no), null, true
            );
        }

    }

    public void setDrawerLayout(ViaDrawerLayout drawerLayout) {

        this.drawerLayout = drawerLayout;

    }

    public void updateTicketToggle(boolean visible) {
        if (!visible) {
            ticketToggleButton.updateVisibility();
            return;
        }

        // we shouldn't show button if there's no ticket type
        boolean shouldShowTicketToggle = false;

        ConcessionInfo ticketInfo = ObjectUtils.resolveOrNull(() -> getConcessionToggleConfig3());

        // Boolean.TRUE.equals treats a null showOnMap as false. A concession without an id never
        // qualifies.
        if (ticketInfo != null && ticketInfo.getConcessionId() != null) {
            shouldShowTicketToggle = Boolean.TRUE.equals(ticketInfo.getShowOnMap());
        }

        BookingPhase phase = getBookRideFlowController().getBookingPhase();

        boolean isInBookingPhaseThatAllowsTicketToggle = BookingPhase.PU_DO.equals(phase) || BookingPhase.NONE.equals(phase);

        shouldShowTicketToggle = shouldShowTicketToggle && isInBookingPhaseThatAllowsTicketToggle;

        logger.debug("Show Ticket Toggle button " + shouldShowTicketToggle);

        ticketToggleButton.updateVisibility();
        // The checked state is restored from shared prefs only when the button ended up visible.
        if (ticketToggleButton.getVisibility() == View.VISIBLE) {
            boolean isChecked = TicketToggleSharedPrefs.Companion.getInstance(getApplication()).isChecked();
            ticketToggleButton.setChecked(isChecked);
        }
    }

    public void forwardToAcceptedProposal(String message) {
        AcceptedProposalController acceptedController = getAcceptedProposalController();
        if (acceptedController != null) {
            acceptedController.showMessage(message);
        }
    }

    public void processHeartBeat(HeartBeatResponse heartBeat, boolean forceUpdate) {
        // The cached rideStatus is compared with the manager's status before the response is
        // processed. forceUpdate true always counts as a change.
        boolean wasStatusChanged = !Objects.equals(rideStatus,
                via.rider.managers.HeartBeatManager.getInstance().getRideStatus()) || forceUpdate;
        processHeartBeatResponse3(heartBeat);
        dispatchHeartBeat(heartBeat, wasStatusChanged);
    }

    protected void handleAuthResult(boolean wasStatusChanged, int status) {
        // Credentials are obtained first. The cancel request is sent from the callback with the
        // token it receives.
        requestCredentials(authToken -> sendRideCancelRequest(wasStatusChanged, status, authToken));
    }

    /**
     * Heartbeat responses arriving through this listener use the wasRideStatusChanged field as the
     * forceUpdate flag.
     */
    private class HeartBeatListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeat(response, wasRideStatusChanged);
        }


    }

    public void setMapOverlay(MapOverlay overlay) {
        this.mapOverlay = overlay;
    }


    public void showSupportMenu(@NonNull TripSupportMenuView tripSupportMarker, @Nullable TripSupportActionsResponse response) {
        // && binds tighter than ||. The menu is shown when the payload is a CorePayloadProvider
        // with help actions visible, or when the state is AcceptedState or BoardedState.
        if (getCurrentState().getPayload() instanceof CorePayloadProvider &&
                ((CorePayloadProvider) getCurrentState().getPayload()).getCorePayload().isHelpSupportActionsVisible()
                || getCurrentState() instanceof AcceptedState || getCurrentState() instanceof BoardedState
        ) {
            if (response != null) {
                // 0 is View.VISIBLE.
                bottomSheetView.setContentVisibility(0);
                tripSupportMarker.setSupportActions(response, action -> onSupportActionClicked(response, action));
                tripSupportMarker.setLoading(false);
                logEventWithParams("live_support_menu_impression", new HashMap<String, String>() {{
                    put("num_items_in_list", String.valueOf(ListUtils.safeSize(response.getSupportActionsList())));
                }});
            } else {
                // A null response shows an error whose retry collapses the sheet and requests the
                // share configuration again.
                tripSupportMarker.showError(true, new SingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        bottomSheetView.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        requestShareConfiguration();
                    }
                });
            }

            GenericBottomSheetView genericBottomSheetView = bottomSheetView;
            genericBottomSheetView.setHideable(true);
            // Each call replaces the sheet callback. Any collapse or hide is logged as a user
            // close, hides the marker, tells the state machine support is hidden and recenters the
            // camera.
            genericBottomSheetView.setCallback(new SheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int newState) {
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        logEventWithParams("live_support_menu_closed", new HashMap<String, String>() {{
                            put("type", "user_close");
                        }});
                        tripSupportMarker.setVisibility(View.GONE);
                        postStateEventWithData(HelpSupportVisibilityChangeEvent.class, false);
                        updateMapCamera();
                    }
                }
            });
            updateMapCamera();
        }
    }

    /**
     * When the manager's lists are null or empty, the full lists from the payload factory are
     * used. The confirm event is sent before the selection is stored in the manager.
     */
    public void confirmPlusOnes(@NonNull PayloadFactory p) {
        PlusOneManager manager = getRiderRepository().getPlusOneManager();
        PlusOneInfo plusOneInfo = manager.getPlusOneInfo();
        List<PlusOneType> passengersAll = ObjectUtils.resolveOrNull(() -> plusOneInfo.getPlusOneTypesPassengers());
        passengersAll = ListUtils.isEmpty(passengersAll)? p.getAllPassengerTypes() : passengersAll;
        List<PlusOneType> itemsAll = ObjectUtils.resolveOrNull(() -> plusOneInfo.getPlusOneTypesItems());
        itemsAll = ListUtils.isEmpty(itemsAll)? p.getAllItemTypes() : itemsAll;
        List<PlusOneType> passengers = p.getSelectedPassengers();
        List<PlusOneType> items = p.getSelectedItems();

        onChangePassengersConfirm(new PassengerCountConfirmEvent(passengersAll, passengers, itemsAll, items));
        manager.setSelectedPlusOnes(passengers, items);
    }

    public void updateDropoffMarker(RideSupplier rideSupplier) {
        if (getGoogleMapController() != null) {
            // A switch on a null enum throws NullPointerException, so rideSupplier must be
            // non-null. Only VIA_EXPRESS gets its own icon. Suppliers not listed leave the icon
            // unchanged.
            switch (rideSupplier) {
                case VIA_PRIVATE:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case FLEX:
                    getGoogleMapController().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                default:
                    break;

            }
        }
    }

    public void resetWaitState() {
        getAcceptedProposalController().showView2();
        accountController2.updateButtons(false, false, false);
    }


    /**
     * Does nothing if either the current or next persona is missing. The wait view takes
     * precedence over the in-ride view as the logged access point. The state event is posted
     * before the request is sent.
     */
    public void changePersona() {
        PersonaInfo currentPersonaInfo = ProfileUtils.getCurrentPersona();
        PersonaInfo nextPersonaInfo = ProfileUtils.getNextPersona();

        if (nextPersonaInfo == null || currentPersonaInfo == null) {
            return;
        }
        accountController2.onPersonaChangeStarted();

        AccessFromScreenEnum accessPoint = AccessFromScreenEnum.NotAvailable;

        if (getAcceptedProposalController().isWaitViewShown()) {
            accessPoint = AccessFromScreenEnum.WaitForRide;
        } else if (inRideController.isInRideViewShown()) {
            accessPoint = AccessFromScreenEnum.InRide;
        }
        ProfileUtils.logPersonaSwitch(currentPersonaInfo, nextPersonaInfo, accessPoint, via.rider.managers.HeartBeatManager.getInstance().getRideStatus());

        postStateEvent(ChangePersonaRequestSent.class);

        new ChoosePersonaRequest(getHost().getActivity().getCredentials2(),
                getDeviceId(), getClientInfo(), nextPersonaInfo.getPersonaId(), this::handlePersonaChangeResponse,
                this::handleGenericApiError).send();
    }

    public void setAnnouncement(Optional<Announcement> announcement) {
        pendingAnnouncement = announcement;
    }


    public void refreshWavButton() {
        updateWavButton(true);
    }


    /**
     * A null intent is ignored.
     */
    public void handleInitialIntent(Intent data) {
        if (data == null) {
            return;
        }

        if (data.hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT")) {
            HeartBeatResponse initialHeartBeat = (HeartBeatResponse) data.getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            if (initialHeartBeat != null) {
                processHeartBeat(initialHeartBeat, true);
                // The extra is removed after use so handling the same intent again does not replay
                // the initial heartbeat.
                data.removeExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            }
        }
        boolean afterSignup = data.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false);
        if (afterSignup) {
            reportRequestFailure(new RequestFailureInvestigation(getClass(), "LegacyMapViewModel::handleOnMapActivityCreated"));
        }
    }


    public void setBottomSheetView(GenericBottomSheetView bottomSheetView) {
        this.bottomSheetView = bottomSheetView;
    }


    /**
     * Hiding skips every check. Showing requires the WAV toggle flag, non-null WavInfo and a PU_DO
     * or NONE booking phase.
     */
    public void updateWavButton(boolean visible) {
        if (!visible) {
            accountController2.setWavButtonVisible(false);
            return;
        }

        // If resolving the flag fails, it falls back to false.
        boolean shouldShowWavToggle = ObjectUtils.resolveOrElse(this::shouldShowWavToggle, false);
        BookingPhase currentState = getBookRideFlowController().getBookingPhase();

        boolean isInBookingPhaseThatAllowsWav = getBookRideFlowController() != null &&
                (BookingPhase.PU_DO.equals(currentState) || BookingPhase.NONE.equals(currentState));


        WavInfo wavInfo = resolveWavInfo();
        if (accountController2 != null) {
            shouldShowWavToggle = shouldShowWavToggle && wavInfo != null && isInBookingPhaseThatAllowsWav;
            logger.debug("Show Wav button " + shouldShowWavToggle);
            accountController2.bindWavButton(shouldShowWavToggle, wavInfo);
        }
    }


    public void refreshInRideMap() {
        getGoogleMapController().updateInRideMap(getBookRideFlowController().getSelectedRoute());
    }

    /**
     * A non-empty message wins over the title when choosing the action. Both pending values are
     * cleared afterwards whether or not an email was composed.
     */
    protected void handlePendingAction() {
        final String action;
        if (!pendingActionMessage.isPresent() || TextUtils.isEmpty(pendingActionMessage.get())) {
            if (pendingActionTitle.isPresent() && !TextUtils.isEmpty(pendingActionTitle.get())) {
                action = pendingActionTitle.get();
            } else {
                action = null;
            }
        } else {
            action = pendingActionMessage.get();
        }

        if (action != null) {
            EmailUtils.composeEmail(getHost().getActivity(), ((pendingActionMessage.isPresent() && !TextUtils.isEmpty(pendingActionMessage.get())) ||
                    (pendingActionTitle.isPresent() && !TextUtils.isEmpty(pendingActionTitle.get()))) ? pendingActionMessage.get() : "com.example.rider", pendingActionTitle.get());
        }
        pendingActionMessage = Optional.empty();
        pendingActionTitle = Optional.empty();
    }


    /**
     * The car marker is checked first and needs an ETA description. The issue marker is shown only
     * while animateCamera is true. Any other marker, or null, returns null.
     */
    protected View getInfoWindowView(Marker marker) {
        if (marker != null) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }
        if (marker != null) {

            if (getGoogleMapController().getCarMarker() != null && marker.getId().equals(getGoogleMapController().getCarMarker().getId())
                    && getAcceptedProposalController().hasEtaDescription()) {
                checkAcceptedRideIssue(getAcceptedProposalController().hasNoShowShown());
                mapWrapperLayout.showInfoWindow(marker, carInfoWindowView);
                return carInfoWindowView;
            }
            if (getGoogleMapController().getIssueMarker() != null && marker.getId().equals(getGoogleMapController().getIssueMarker().getId())
                    && animateCamera) {
                mapWrapperLayout.showInfoWindow(marker, acceptedIssueView);
                return acceptedIssueView;
            }
        }

        return null;
    }

    /**
     * Height is recalculated only once the sheet has reached expanded, collapsed or hidden, not
     * while it is dragging or settling. Passing null clears the controller without adding a
     * callback.
     */
    public void setInRideController(InRideController controller) {
        inRideController = controller;
        if (controller != null) {
            controller.addBottomSheetCallback(new SheetCallback() {
                @Override
                public void onStateChanged(@NonNull View view, int i) {
                    if (i == BottomSheetBehavior.STATE_EXPANDED || i == BottomSheetBehavior.STATE_COLLAPSED || i == BottomSheetBehavior.STATE_HIDDEN) {
                        dispatchAction(new ViewAction<>("calculate_height_view_action", new CalculateHeightViewAction(controller.getBottomSheetView(), false, false, true)));
                    }
                }
            });
        }
    }

    /**
     * The button must be non-null, since its type is forced to the current car location here.
     */
    public void setInRideLocationButton(InRideLocationButton inRideLocationButton) {
        this.inRideLocationButton = inRideLocationButton;
        this.inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
    }

    /**
     * The info window is hidden on every position change. The non-null marker and info-window
     * rects are passed to the map controller as obstructing areas, in this order: info window,
     * support, car, issue. The camera position is forwarded in every case.
     */
    @Override
    public void onCameraPositionChanged(@NonNull CameraPosition position) {
        mapWrapperLayout.hideInfoWindow();
        if (mapController != null && mapWrapperLayout != null) {
            Rect infoWindowRect = mapWrapperLayout.getInfoWindowRect();
            Rect carInfoWindow = mapWrapperLayout.getMarkerRect(getGoogleMapController().getCarMarker());
            Rect issueWindow = mapWrapperLayout.getMarkerRect(getGoogleMapController().getIssueMarker());
            Rect supportWindow = mapWrapperLayout.getMarkerRect(getGoogleMapController().getSupportMarker());

            List<Rect> rects = new ArrayList<>();
            if (infoWindowRect != null) {
                rects.add(infoWindowRect);
            }
            if (supportWindow != null) {
                rects.add(supportWindow);
            }
            if (carInfoWindow != null) {
                rects.add(carInfoWindow);
            }
            if (issueWindow != null) {
                rects.add(issueWindow);
            }

            mapController.setObstructingRects((rects.toArray(new Rect[rects.size()])));
        }
        getGoogleMapController().onCameraMoved(position);
    }

    public void onAcceptedClick(View view) {
        // Nothing is dispatched when observeState yields null.
        ViewAction acceptedInterModalObservable = observeState(AcceptedState.class, state -> {
            return getAcceptedInterModalObservable(state);
        }, null);
        if (acceptedInterModalObservable != null) {
            dispatchAction(acceptedInterModalObservable);
        }
    }

    public void setRideController(RideViewController rideController) {
        this.rideController = rideController;
    }

    public void onBoardedClick(View view) {
        ViewAction boardedInterModalObservable = observeState(BoardedState.class, state -> {
            return getBoardedInterModalObservable(state);
        }, null);
        if (boardedInterModalObservable != null) {
            dispatchAction(boardedInterModalObservable);
        }
    }

    public void setFragment(Fragment mapFragment) {
        this.currentFragment = mapFragment;
    }

    /**
     * Logged-in users go through the connectivity check first. Otherwise the callback runs as
     * confirmed straight away.
     */
    public void handleConfirmAction(View button, String widgetId, boolean loggedIn) {
        ActionCallback<Boolean> onPermissionChecked = confirmed ->
                updateWavButtonSource(widgetId, confirmed);

        if (loggedIn) {
            checkConnectivity(onPermissionChecked, button);
        } else {
            onPermissionChecked.call(true);
        }
    }
}
