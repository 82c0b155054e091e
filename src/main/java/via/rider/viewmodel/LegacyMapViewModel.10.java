package via.rider.viewmodel;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationCallback;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import hannover.rider.R;
import common.lifecycle.LifecycleHandler;
import statemachine.handler.LifecycleHandlerDefaults;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.analytics.logs.trip.MapActivityBrowseAnalyticsLog;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.AppStateController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.AccountController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.eventbus.event.FareInfoPopupEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.PrescheduledRidesCountEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.managers.HeartBeatManager;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.request.GetConfigurationRequest;
import via.rider.frontend.request.GetPopupRequest;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.model.MapZoomChange;
import via.rider.model.PolygonPoint;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.util.ProfileUtils;
import via.rider.util.LocationProvider;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.TrackingUtils;
import via.statemachine.Event;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseViewModel<State<?>> implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private int prescheduledRidesCount = 0;

    private ActivityHost activityHost;
    private ZendeskSupportActionsController zendeskActions;

    protected CurrentLocationButton currentLocationButton;

    private boolean wasRideStatusChanged = false;

    private Optional<Announcement> pendingAnnouncement = Optional.empty();

    private GenericBottomSheetView bottomSheetView;
    private ImageView acceptedIssueIcon;
    private TextView doEtaText;
    private Integer rating;
    private AppStateController errorHandler;

    private LegacyRideController legacyRideController;

    private boolean bookFlowTimerStopped;

    private boolean hasWalkingPath;

    private boolean feedbackPending;

    private RateYourRideAndTippingDialog rateYourRideDialog;

    private BookRideFlowController bookRideFlowController;

    private boolean announcementShown = false;

    private long lastUpdateTime;

    private Long rideId;

    private RideStatus rideStatus;

    private boolean flagB;

    private boolean flagR;

    private AccountController accountController;

    private boolean infoWindowOpen;
    private TripSupportButtonNew tripSupportButton;
    private ConcessionViewModel ticketView;

    private boolean heartBeatRunning;

    private boolean searchActivityOpened;
    private MapStateHolder mapState;
    private boolean analyticsTracked;
    private boolean animateCamera = false;
    private PickupMapController mapController;
    private Handler handler;
    private LocationCallback locationCallback;
    private RiderStatus riderStatus;

    private SuggestionsDialog suggestionsDialog;
    private boolean appBarVisible;
    /**
     * Reset to VIA after a cancel that does not try again.
     */
    private RideSupplier rideSupplier = RideSupplier.VIA;
    private Optional<String> originAddress = Optional.empty();
    private Optional<ProfileDeeplink> pendingDeeplink = Optional.empty();
    private Optional<String> pendingAddressText = Optional.empty();
    private Optional<String> pendingActionMessage = Optional.empty();
    private Optional<String> pendingActionTitle = Optional.empty();
    /**
     * The bottom button recenters the map on the rider.
     */
    private View.OnClickListener onBottomButtonClickListener = view -> onCenterOnMeClick(view);
    private Optional<String> pendingMessage = Optional.empty();
    private AnimationDrawable loadingAnimation;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(FareInfoPopupEvent event) {
        showProgressLayout3();
        runWithCredentials(credentials -> this.sendGetPassengersTypesRequest(event, credentials));
    }

    protected void processHeartBeatResponse3(HeartBeatResponse response) {
        logger.debug("processHeartBeatResponse 1");
        if (response != null && response.getPrescheduledRidesCount() != null) {
            int prescheduledRidesCount = response.getPrescheduledRidesCount();
            logger.debug("Prescheduled rides from HB response: count = " + prescheduledRidesCount + "; old count = " + this.prescheduledRidesCount);
            // An event is posted only when the count actually changes. A response without a count
            // leaves the stored value as it is.
            if (prescheduledRidesCount != this.prescheduledRidesCount) {
                this.prescheduledRidesCount = prescheduledRidesCount;
                ViaRiderApplication.getInstance().getEventBus().post(new PrescheduledRidesCountEvent(this.prescheduledRidesCount));
            }
        }

        // The trip support button is updated only when no concession view is shown on the map. If
        // visibility cannot be resolved, it counts as not shown.
        Boolean ticketViewVisible = ObjectUtils.resolveOrElse(this::canShowConcessionOnMap, false);
        if (!Boolean.TRUE.equals(ticketViewVisible)) {
            TripSupport tripSupport = response != null ? response.getTripSupport() : null;
            tripSupportButton.setTripSupport(tripSupport, tp -> {
            });
        }
        // The browse analytics log is sent at most once for this view model, on the first
        // heartbeat processed.
        if (!analyticsTracked) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new MapActivityBrowseAnalyticsLog(
                    tripSupportButton.getIconStateForMParticle(),
                    getRepositoryProvider().getConfigurationRepository().isGoogleProxyEnabled()));
            analyticsTracked = true;
        }
        RideStatus responseRideStatus = null;
        if (response != null) {
            RideDetails currentRideDetails = response.getCurrentRideDetails();
            if (currentRideDetails != null && currentRideDetails.getRideStatus() != null)
                responseRideStatus = currentRideDetails.getRideStatus();
        }

        // A ride counts as active while in LegacyState or when the response reports BOARDED or
        // ACCEPTED. The active branch is skipped while the map is still in MapLoadingState.
        if (!(getCurrentState() instanceof LegacyState) && !RideStatus.BOARDED.equals(responseRideStatus) && !RideStatus.ACCEPTED.equals(responseRideStatus)) {
            accountController.onNoActiveRide();
        } else if (!(getCurrentState() instanceof MapLoadingState)) {
            accountController.onActiveRide();
            showProfilePaymentView(false);
        }

        RideDetails rideDetails = response.getCurrentRideDetails();

        RideStatus status = null;
        if (rideDetails != null)
            status = rideDetails.getRideStatus();

        HeartBeatStatus pickupStatus = rideDetails != null ? rideDetails.getStatus() : null;

        BaseRiderActivity.setLastRideCost(rideDetails != null && rideDetails.getRideInfo() != null
                ? rideDetails.getRideInfo().getRideCost() : null);

        // The last known ride id and the details are saved only when the response carries a ride
        // id.
        if ((rideDetails == null) || (rideDetails.getRideId() == null)) {
            // Will not set RideId as lastKnown
        } else {
            getRideDetailsRepository().setLastKnownRideId(rideDetails.getRideId());
            getRideDetailsRepository().save(rideDetails);
        }

        if (response != null && !TextUtils.isEmpty(response.getLongEtaDissMsg())) {
            logger.debug("processHeartBeatResponse() calling showEtaDelayDialog");
            showEtaDelayDialog3(response.getLongEtaDissMsg(), response.getRideSupplier());
        }

        // Reset on every heartbeat, so the flag only reflects this response. It is compared
        // against HeartBeatManager's current status, not the status read from the response, and is
        // read again below when there are no ride details.
        wasRideStatusChanged = false;
        if (!Objects.equals(this.rideStatus, HeartBeatManager.getInstance().getRideStatus())) {
            logger.debug("HB_RIDE_STATUS, old_status = " + rideStatus + ", new_status = " + status);
            currentLocationButton.setCurrentRideStatus(status);
            wasRideStatusChanged = true;
        }

        // Stored after the comparison so the next heartbeat compares against this value.
        this.rideStatus = HeartBeatManager.getInstance().getRideStatus();
        handleHeartBeatResponse(response);

        // Order of the branches matters: a pickup pending assignment wins over any pending ride
        // status, and the no-driver branch runs only when neither of the first two matches.
        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(pickupStatus)) {
            this.dispatchEventWithPayload(HbSearchingForDriverEvent.class,
                    ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo()));
            openSearchForDriverActivity(null, null, false, false,
                    false, true, rideDetails.getRideInfo(), true, false);
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            // Set before opening the activity, so later heartbeats that still report
            // SEARCHING_FOR_DRIVER do not open it again.
            if (!searchActivityOpened) {
                logger.debug("OnHeartBeatResponse opening SearchForDriverActivity");

                // attempt to update proposalID
                this.rideId = getRepositoryProvider().getProposalIdRepository().updateProposalId(rideId);

                searchActivityOpened = true;
                openSearchForDriverActivity(this.rideId, response.getRideSupplier(),
                        false, false, true, true,
                        rideDetails != null ? rideDetails.getRideInfo() : null, false, false);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)) {
            logger.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");
            getLocalEventBus().post(new NoAvailableDriverEvent(response.getNoAvailableDriverMessage()));
            long diff = DateUtils2.getTimeDifference(getRideProposalRepository().getRideProposalTimestamp(), System.currentTimeMillis());
            // Dropping ride details and showing the dialog depend on the difference being under 7.
            // The timer cancel and ride reset below run in every case.
            if (diff < 7) {
                logger.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");
                getRideDetailsRepository().drop();
                DialogUtils.showMessageDialog(this.getHost().getActivity(), response.getNoAvailableDriverMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getHost().getActivity().setResult(Activity.RESULT_CANCELED);
                            }
                        });
            }
            // Resets run in this order: stop the book-flow timer, forget the ride id and status,
            // clear the repositories and updates, and only then tell the state machine, so the
            // event sees a cleared ride.
            logger.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff");
            getBookRideFlowController().cancelTimer();
            rideId = null;
            riderStatus = RiderStatus.NONE;
            clearRideRepositories3();
            resetUpdates();
            dispatchEvent(AcceptProposalNoAvailableDriverEvent.class);
        } else {
            if (response.getFeedbackRide() != null) {
                RideFeedbackParcel rideFeedback = buildRideFeedbackParcel(response);
                // A rating request is dispatched only when not already in the feedback state, no
                // rating dialog is showing, the activity is not finishing, and the ride was
                // neither the last rated one nor has sent feedback. Otherwise any pending feedback
                // goes to email handling.
                if(!this.getStateMachine().isStateInstanceOf(RideFeedbackState.class) &&
                        ((rateYourRideDialog == null || !rateYourRideDialog.isShowing()) && (!getHost().getActivity().isFinishing()))) {
                    if (!getRepositoryProvider().getRideFeedbackRepository().getLastRideId().equals(rideFeedback.getRideId()) && !getRepositoryProvider().getRideFeedbackRepository().isFeedbackSent(rideFeedback.getRideId())) {
                        this.dispatchEventWithPayload(RequestRateYourRideDetailsEvent.class,
                                new RateYourRideDialogPayload(null, rideFeedback));
                    } else {
                        if (getRepositoryProvider().getRideFeedbackRepository().getPendingFeedbackRideId() != null)
                            EmailUtils.handlePendingFeedback(getHost().getActivity());
                    }

                }
                // Cleared whenever a feedback ride is present, including when neither the request
                // nor email handling ran.
                getRepositoryProvider().getRideFeedbackRepository().clearPendingFeedbackRideId();
            } else if (getRepositoryProvider().getRideFeedbackRepository().getPendingFeedbackRideId() != null) {
                // Cleared before the email handling is started.
                getRepositoryProvider().getRideFeedbackRepository().clearPendingFeedbackRideId();
                EmailUtils.handlePendingFeedback(getHost().getActivity());
            }

            // Both returns in this branch end processing early, so hasWalkingPath is not reset and
            // the active persona check below is skipped.
            if (rideDetails == null) {
                onEmptyRideDetails();
                if (wasRideStatusChanged) {
                    TrackingUtils.reportLocation("ForterSDK: report location when ride is finished", getRepositoryProvider().getConfigurationRepository().isFortedSdkEnabled());
                }
                if (this.getGoogleMapController() != null && getCurrentState() instanceof IdleState) {
                    this.getGoogleMapController().showIdleState();
                }
                return;
            }

            if (this.getGoogleMapController() != null && !(getCurrentState() instanceof IdleState)) {
                this.getGoogleMapController().hideIdleState();
            }
            updateWavButton(false);
            updateTicketToggle(false);

            // Runs once per instance. The ride id is saved only when a status is known and is not
            // CANCELLED; a null status skips the save.
            if (!bookFlowTimerStopped) {
                bookFlowTimerStopped = true;
                if (status != null && !status.equals(RideStatus.CANCELLED)) {
                    getRideRepository().save(rideDetails.getRideId());
                }
                logger.debug("BOOK_FLOW, cancel timer 4");
            }

            RideInfo rideInfo = rideDetails.getRideInfo();
            // Without ride info there is nothing to draw, so the walk state and current-ride
            // processing are skipped.
            if (rideInfo == null) {
                return;
            }
            mapState.getDestinationWalkState().setShowWalkToDestination(rideInfo.isShowWalkToDestination());

            processCurrentRide(response);
        }

        hasWalkingPath = false;

        // The old persona is captured before the account request, so the callback gets both ids
        // even if the profile changes meanwhile.
        Long oldPersona = ObjectUtils.resolveOrNull(
                () -> ProfileUtils.getCurrentProfile().getPersonaId());
        Long newPersona = response.getActivePersonaId();
        if (ProfileUtils.isActivePersonaChanged(newPersona)) {
            logger.info(String.format("Active Persona changed in HB from %s to %s", oldPersona, newPersona));
            this.sendGetAccountRequest(
                    new RequestFailureInvestigation(this.getClass(), "processHeartBeatResponse"),
                    accountResponse ->
                            onActivePersonaVerified(oldPersona, newPersona, accountResponse));
        }
        logger.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + riderStatus);
    }

    /**
     * Stores the value as the pending action title.
     */
    public void setPendingMessage(Optional<String> actionTitle) {
        this.pendingActionTitle = actionTitle;
    }

    public ActivityHost getHost() {
        return this.activityHost;
    }

    /**
     * Stores the value as the pending address text.
     */
    public void setPendingAlert(Optional<String> alert) {
        this.pendingAddressText = alert;
    }

    /**
     * Consumed and cleared by showWelcomeMessages.
     */
    public void setPendingWelcome(Optional<String> welcome) {
        this.pendingMessage = welcome;
    }

    public void setZendeskSupportActions(ZendeskSupportActionsController actions) {
        this.zendeskActions = actions;
    }

    /**
     * Nothing is requested unless the POI overlay is enabled. POIs are requested once the current
     * location arrives.
     */
    public void requestPoiLookup() {
        if (getRepositoryProvider().getConfigurationRepository().isShowPoiOverlay()) {
            LocationProvider.getInstance().getCurrentLocation(lng -> requestPois(lng));
        }
    }

    @Override
    public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Results with request code 16, RESULT_OK and non-null data are consumed here and not
        // passed to the base class.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 16) {
            return true;
        } else {
            return super.onActivityResult2(requestCode, resultCode, data);
        }
    }

    /**
     * Looks up the polygon with ignoreActive set to true.
     */
    protected LocationPolygon getPolygonAt(com.google.android.gms.maps.model.LatLng position) {
        return getPolygonAtLocation(position, true);
    }

    /**
     * Only the contact_us_email_address key is requested. Loading is turned on before the request
     * is sent.
     */
    public void requestShareConfiguration() {
        logger.debug("Requesting share configuration");
        setLoading(true);
        final GetConfigurationRequest request = new GetConfigurationRequest(
                this.getHost().getActivity().getCredentials(), getRequestSource(), getClientInfo(),
                Arrays.asList("contact_us_email_address"),
                response -> onShareConfigurationReceived(response),
                error -> handleShareConfigurationError(error)
        );
        request.send();
    }

    protected static interface ActionCallback2 {
        public void onAccept();

        public void onCancel();
    }

    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> rides);
    }

    /**
     * The sheet blocks whenever any current ride status is known, or whenever it is expanded.
     */
    public boolean isBottomSheetBlocking() {
        return HeartBeatManager.getInstance().getRideStatus() != null || (this.bottomSheetView != null && this.bottomSheetView.isExpanded());
    }

    protected LocationPolygon getPolygonAtLocation(com.google.android.gms.maps.model.LatLng position, boolean ignoreActive) {
        LocationPolygon retVal = getRepositoryProvider().getPolygonRepository().getPolygonByLocation(position, ignoreActive);
        logger.debug("getPolygonByLocation retVal=" + retVal);
        return retVal;
    }

    /**
     * Same rating conditions as the heartbeat path. The pending feedback id is cleared on every
     * path except the early return.
     */
    protected void showRideFeedbackDialog(RideFeedbackParcel rideFeedback) {
        if ((rateYourRideDialog != null && rateYourRideDialog.isShowing()) || getHost().getActivity().isFinishing())
            return;

        if (!getRepositoryProvider().getRideFeedbackRepository().getLastRideId().equals(rideFeedback.getRideId())
                && !getRepositoryProvider().getRideFeedbackRepository().isFeedbackSent(rideFeedback.getRideId()))
            runWithCredentials(credentials -> openRateYourRideDialog(rideFeedback, credentials));
        else {
            if (getRepositoryProvider().getRideFeedbackRepository().getPendingFeedbackRideId() != null)
                EmailUtils.handlePendingFeedback(getHost().getActivity());
        }
        getRepositoryProvider().getRideFeedbackRepository().clearPendingFeedbackRideId();
    }

    /**
     * At most one item is shown per call, in this priority: announcement, welcome message, origin
     * address message, deeplink notice. When none is pending, the battery-efficient-mode check
     * runs instead. Once an announcement has been shown, every later call returns at once.
     */
    public void showWelcomeMessages() {
        logger.debug("WELCOME_MESSAGE, showAdditionalMessages");
        if (announcementShown) {
            logger.debug("WELCOME_MESSAGE, welcome is shown");
            return;
        }
        if (!getHost().getActivity().isFinishing() && pendingAnnouncement.isPresent()) {
            announcementShown = true;
            AnnouncementDialog announcementDialog = new AnnouncementDialog(getHost().getActivity(), pendingAnnouncement.get(), null, v -> onWelcomeCloseClicked(v), action -> handleAnnouncementAction(action));
            // Cleared as it is shown, so the same announcement is not shown twice.
            pendingAnnouncement = Optional.empty();
            DialogUtils.showDialog(getHost().getActivity(), announcementDialog);
        } else if (!getHost().getActivity().isFinishing() && pendingMessage.isPresent()) {
            logger.debug("WELCOME_MESSAGE, welcome is present");
            WelcomeMessageDialog dialog = new WelcomeMessageDialog(getHost().getActivity(), pendingMessage.get(), () -> scheduleMapRefresh());
            // Marked shown in the repository before the dialog opens.
            getRepositoryProvider().getWelcomeRepository().setWelcomeMessageShown(true);
            pendingMessage = Optional.empty();
            DialogUtils.showDialog(getHost().getActivity(), dialog);
        } else if (originAddress.isPresent()) {
            logger.debug("Show ride message");
            DialogUtils.showMessageDialog(this.getHost().getActivity(), originAddress.get(),
                    (dialog, which) -> scheduleSupportReferral(dialog, which));
            originAddress = Optional.empty();
        } else if (pendingDeeplink.isPresent()) {
            pendingDeeplink = Optional.empty();
            DialogUtils.showMessageDialog(getHost().getActivity(), getApplication().getString(R.string.signup_deeplink_already_logged_msg),
                    (dialog, which) -> onBatteryModeRetry(dialog, which));
        } else
            checkBatteryEfficientMode();
    }

    @Override
    public void onBoundsChanged(@NonNull PolygonPoint polygonPoint,
                                @Nullable com.google.android.gms.maps.model.LatLng northEast,
                                @Nullable com.google.android.gms.maps.model.LatLng southWest) {
        // Only the polygon point is forwarded, and only when a map controller exists.
        if (this.getMapController() != null)
            this.getMapController().updateBounds(polygonPoint);
    }

    public void onRideAccepted() {
    }

    /**
     * Java requires AuthError to be caught before APIError, since a subtype caught after its
     * supertype does not compile. Rethrowing inside try sends auth failures to the state machine
     * and every other API error to a dialog.
     */
    private class ErrorDialogListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (APIError e) {
                getHost().getActivity().showErrorDialog(e, (dialog, which) -> dismissSuggestionsDialog(dialog, which));
            }
        }

        /**
         * The suggestion dialog's clicks are re-enabled when the error dialog is acknowledged, but
         * only if that dialog is still showing.
         */
        private void dismissSuggestionsDialog(DialogInterface dialog, int which) {
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.enableSuggestionClicks();
            }
        }
    }

    /**
     * When offline, only the no-connection dialog appears and no popup request is sent. When
     * online, progress is shown before sending.
     */
    protected void sendAuthRequest(final AuthCredentials credentials, final String popupName, final via.rider.viewmodel.LegacyMapViewModel.ActionCallback2 callback, final boolean jumpToGetAccountRequest) {
        if (ConnectivityUtils.isConnected(getHost().getActivity())) {
            showProgressLayout3();
            final GetPopupRequest popupRequest = new GetPopupRequest(
                    credentials, getRequestSource(), getClientInfo(),
                    response -> showPopupIfMatches(popupName, jumpToGetAccountRequest, callback, response),
                    error -> handleErrorWithCallback(callback, error));
            popupRequest.send();
        } else {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), (dialog, which) -> onPricingNoConnection(dialog, which));
        }
    }

    @Override
    public void onZoomChanged(MapZoomChange event) {
    }

    /**
     * No event is dispatched when entering a state. The payload methods delegate to
     * LifecycleHandlerDefaults.
     */
    @Override
    public Class<? extends Event> getEventOnEnter(State state) {
        return null;
    }

    @Override
    public Object getPayloadOnEnter(State state, Class eventClass) {
        return LifecycleHandlerDefaults.getPayloadOnEnter(this, state, eventClass);
    }

    /**
     * No event is dispatched when leaving a state.
     */
    @Override
    public Class<? extends Event> getEventOnExit(State state) {
        return null;
    }

    @Override
    public Object getPayloadOnExit(State state, Class eventClass) {
        return LifecycleHandlerDefaults.getPayloadOnExit(this, state, eventClass);
    }

    /**
     * With tryAgain, state is reset and an important heartbeat is sent before the proposal index
     * is handed to the state machine. Otherwise the pickup is cleared only once the map exists.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {

        private boolean tryAgain;
        private int proposalIndex;

        CancelRideResponseListener(boolean tryAgain, int proposalIndex) {
            this.tryAgain = tryAgain;
            this.proposalIndex = proposalIndex;
        }

        @Override
        public void onResponse(CancelRideResponse response) {
            getErrorHandler().handleCancelRideResponse(response);
            hideProgressLayout3();
            // The app bar follows the tryAgain choice.
            appBarVisible = tryAgain;
            if (tryAgain) {
                resetRideState();
                sendImportantHeartbeat(false);
                LegacyMapViewModel.this.getStateMachine().dispatch(new Event.Builder(ClickProposalTryAgainEvent.class).setPayload(proposalIndex));
            } else if (getGoogleMapController().getGoogleMap() != null) {//if map is not ready, don't clear pickup and stuff
                logger.debug("BOOK_FLOW, clearRideRepositories() 2");
                if (getMapController() != null) {
                    getMapController().clearMap();
                }
                clearRideRepositories3();
                resetPickup();
                logger.debug("onCancelRideResponse sending important hearbeat");
                rideSupplier = RideSupplier.VIA;
            }
        }
    }

    /**
     * The error is always passed to the handler and progress is hidden. The auth event or error
     * dialog appears only when the map exists.
     */
    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getErrorHandler().handleCancelRideError(error);
            hideProgressLayout3();
            if (getGoogleMapController().getGoogleMap() != null) {//if map is not ready, don't clear pickup and stuff
                try {
                    throw error;
                } catch (AuthError e) {
                    dispatchEventWithPayload(AuthErrorEvent.class, e);
                } catch (APIError e) {
                    logger.debug("Cancel ride error");
                    getHost().getActivity().showErrorDialog(e, null);
                }
            }
        }
    }

    protected class RideStatusErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout3();
            getErrorHandler().handleRideStatusRequestError(error);
            // Cancelling is allowed again for every error type, before the error is routed to auth
            // handling or a dialog.
            getBookRideFlowController().setCancelAllowed(true);
            // Catch order matters: AuthError and RideStatusError must come before the general
            // APIError, or they would land in the generic dialog branch.
            try {
                throw error;
            } catch (AuthError e) {
                dispatchEventWithPayload(AuthErrorEvent.class, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(getHost().getActivity(), e.getMessage(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } catch (APIError e) {
                getHost().getActivity().showErrorDialog(e, (dialog, which) -> retryWithExtraHeartbeat(dialog, which));
            }
        }

        /**
         * Retrying sends an extra heartbeat instead of repeating the original request.
         */
        private void retryWithExtraHeartbeat(DialogInterface dialog, int which) {
            logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
            sendExtraHeartbeat();
        }
    }
}
