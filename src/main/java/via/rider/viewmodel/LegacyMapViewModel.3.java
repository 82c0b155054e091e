package via.rider.viewmodel;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import common.lifecycle.LifecycleHandler;
import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.passengers.PassengerTypeItem;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.components.SingleClickListener;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.AccountController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.eventbus.event.ChangePassengersEvent;
import via.rider.eventbus.event.PersonalMeterEvent;
import via.rider.eventbus.event.PlusOneEvent;
import via.rider.eventbus.event.PlusOnesConfirmedEvent;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.config.toggles.ConcessionToggle;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideEntry;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.SuggestionsResponse;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.PersonalMeterInfoRequest;
import via.rider.frontend.request.PostRideTippingRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.util.ProfileUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.LocationProvider;
import via.rider.util.DialogUtils;
import via.statemachine.State;
import via.statemachine.utils.ActionCallback;

/**
 * View model behind the legacy map screen. It handles heartbeats, ride feedback and tipping,
 * passenger changes, permissions and location updates, and reports outcomes as state machine
 * events.
 */
public class LegacyMapViewModel extends BaseViewModel<State<?>> implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private boolean animateCamera = false;
    private boolean wasRideStatusChanged;
    /**
     * Set when an accepted heartbeat is deferred because of a walking path. The next unchanged
     * heartbeat consumes it.
     */
    private boolean feedbackPending;
    private boolean hasWalkingPath;
    private boolean stateFlag;
    /**
     * Starts at 30000 ms. Accepted rides compare it against 10000 or the battery-efficient delays,
     * so the delay is changed only when it differs from the target.
     */
    private int heartbeatIntervalMs = 30000;
    private Optional<String> pendingActionTitle = Optional.empty();
    private String feedbackMessage;
    private LocationCallback locationCallback;
    private Long rideId;

    private LegacyRideController accountController;
    private AcceptedProposalController acceptedProposalController;
    private AccountController accountController2;
    private InRideController inRideController;
    private ViaDrawerLayout drawerLayout;
    private RideStatus rideStatus;
    private Fragment currentFragment;
    private GoogleMap googleMap;
    private LocationCallback dropoffLocationCallback;
    private boolean isUpdatingWalkingPathLocation;

    private PickupMapController mapController;
    private boolean appBarVisible;
    private boolean isInRide;
    private RiderStatus riderStatus;
    private boolean isBoardedScreenPending;
    private boolean routeUpdatePending;
    private View progressLayout;
    private AnimationDrawable loadingAnimation;
    private View.OnClickListener defaultMenuClickListener = this::onProfileButtonClick;
    private ConcessionViewModel ticketView;
    private boolean analyticsTracked;
    private BoardingPassDialog boardingPassDialog;
    private GenericBottomSheetView bottomSheetView;
    private boolean isBottomSheetShown;
    private long lastUpdateTime;
    private View.OnClickListener onBottomButtonClickListener = this::onCenterOnMeClick;
    private ImageView loaderImage;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private Integer rating;
    private View acceptedIssueView;
    private SuggestionsDialog suggestionsDialog;

    protected interface ChoiceListener {
        void onFirstChoice();

        void onSecondChoice();
    }

    /**
     * The error handler and progress layout are always updated. The auth event or the error dialog
     * follows only while an active ride still exists.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorHandler().onCancelRideError(error);
            hideProgressLayout3();
            if (getRideState().getActiveRide() != null) {
                if (error instanceof AuthError) {
                    fireEventWithPayload(AuthErrorEvent.class, error);
                }
                else {
                    logger.debug("Cancel ride error");
                    getHost().getActivity().showErrorDialog(error, null);
                }
            }
        }
    }

    /**
     * Auth errors go to the state machine. Other errors show a dialog whose dismissal resets a
     * still-visible suggestions dialog.
     */
    private class SuggestionsErrorListener implements ErrorListener {
        private void dismissSuggestionsDialog(DialogInterface dialog, int which) {
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.resetState();
            }
        }

        @Override
        public void onErrorResponse(APIError error) {
            if (error instanceof AuthError) {
                fireEventWithPayload(AuthErrorEvent.class, error);
            }
            else {
                getHost().getActivity().showErrorDialog(error, (dialog, which) -> dismissSuggestionsDialog(dialog, which));
            }
        }
    }

    interface RideEntriesListener {
        void onRideEntries(List<RideEntry> entries);
    }

    private void onRideFeedbackParamsReceived(@NonNull RideFeedbackParcel rideFeedbackParcel, @NonNull PostRideDataResponse response) {
        logger.debug("GetFeedbackParamsRequest response received");
        fireEventWithPayload(ShowRateYourRideDialogEvent.class, new RateYourRideDialogPayload(response, rideFeedbackParcel));
    }

    /**
     * The guard keeps a second location callback from being registered. The flag becomes true only
     * if a callback was returned, so a failed request can be retried by a later call.
     */
    private void startListeningAddressUpdates() {
        logger.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (!isUpdatingWalkingPathLocation) {
            dropoffLocationCallback = LocationProvider.getInstance().requestLocationUpdates(walkingPathListener, 5000L);
            isUpdatingWalkingPathLocation = dropoffLocationCallback != null;
        }
    }

    /**
     * Resume runs before pause, so the call ends with map updates paused.
     */
    private void resetUpdates() {
        resumeMapUpdates();
        pauseMapUpdates();
    }

    /**
     * progressLayout must already be set, since it is used without a null check.
     */
    private void hideProgressLayout3() {
        logger.debug("hideProgressLayout()");
        progressLayout.setVisibility(View.GONE);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }

        if (loaderImage != null) {
            // View.setBackgroundResource ignores a repeat of the current resource id. Clearing to
            // 0 first forces the loader drawable to be loaded again.
            loaderImage.setBackgroundResource(0);
            loaderImage.setBackgroundResource(R.drawable.marker_loader);
        }
    }

    /**
     * Refreshes the accepted passengers only for an accepted change. It then binds the sheet,
     * passing null plus-one types when they cannot be resolved.
     */
    private void onChangePassengersResponse(@Nullable ChangePassengersEvent passengerEvent,
                                            @NonNull PassengerTypeItem passengerItem,
                                            @NonNull PlusOneManager plusOneManager,
                                            @NonNull GetPassengersTypesResponse response) {
        logger.debug("ChangePassengers: OnResponse");
        if (passengerEvent != null && passengerEvent.isAccepted()) {
            getAcceptedProposalController().getPassengersController().refreshPassengers();
        }

        passengerItem.bind(response, ObjectUtils.resolveOrNull(() -> plusOneManager.getPassengersTypes().getAllPlusOneTypes()));
        passengerItem.setOnCloseClickListener(this::hideBottomSheet);
        passengerItem.setOnPassengersChangedListener(details -> updatePassengerTypes(response, details));
        updatePassengerTypesSheet(passengerItem, response);
    }

    /**
     * Loads personal meter info for the event's id. The result goes to onPersonalMeterInfoLoaded
     * and failures to handleUnhandledError.
     */
    private void sendGetPassengersTypesRequest(@NonNull PersonalMeterEvent event, @Nullable AuthCredentials authCredentials) {
        new PersonalMeterInfoRequest(event.getId(), authCredentials, getCredentialsOrPrompt(), getClientInfo(),
                this::onPersonalMeterInfoLoaded,
                this::handleUnhandledError)
                .send();
    }

    /**
     * Confirms the plus-ones and hides the sheet. PlusOneEvent is posted only for an accepted ride
     * that still has a proposal. PlusOneEvent takes the two-type list first and companion before
     * volunteer, unlike PlusOnesConfirmedEvent.
     */
    private void onChangePassengersConfirmed(@Nullable List<PlusOneType> oneTypePassengers,
                                             @Nullable List<PlusOneType> twoTypePassengers,
                                             @Nullable List<PlusOneType> volunteerTypePassengers,
                                             @Nullable List<PlusOneType> companionTypePassengers) {
        logger.debug("ChangePassengers: confirmation button click");
        confirmPlusOnes(new PlusOnesConfirmedEvent(oneTypePassengers, twoTypePassengers, volunteerTypePassengers, companionTypePassengers));

        bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (getAcceptedProposalController().isAccepted() && getRepositories().getBookingRepository().getProposal() != null) {
            ViaRiderApplication.getInstance().getEventBus().post(
                    new PlusOneEvent(twoTypePassengers, oneTypePassengers, companionTypePassengers, volunteerTypePassengers));
        }
    }

    private void stopBatteryEfficientMode() {
        logger.debug("stopBatteryEffieicntMode");
        BatteryEfficientModeManager.getInstance().setEnabled(false);
    }

    private void refreshMapActivity() {
        BaseRiderActivity baseActivity = getHost().getActivity();
        if (baseActivity instanceof MapActivityNew) {
            ((MapActivityNew) baseActivity).dismissDialogFragment();
        }
    }

    /**
     * Auth errors go to the state machine. Other errors reset the pickup only in a LegacyState and
     * are otherwise ignored.
     */
    private void onFeedbackParamsError(@NonNull APIError error) {
        logger.debug("GetFeedbackParamsRequest response error " + error);

        if (error instanceof AuthError) {
            fireEventWithPayload(AuthErrorEvent.class, error);
        }
        else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
            fireEvent(LegacyResetPickupEvent.class);
        }
    }

    /**
     * The change is decided from the app-side persona id alone. The server id is used only in the
     * log.
     */
    private void onActivePersonaVerified(Long activePersonaIdApp,
                                         Long activePersonaIdServer,
                                         GetAccountResponse newAccountResponse) {
        if (ProfileUtils.isActivePersonaChanged(activePersonaIdApp)) {
            logger.info(String.format("After get account verified that Active Persona changed in HB from %s to %s", activePersonaIdApp, activePersonaIdServer));
            fireEvent(OnActivePersonaChangedEvent.class);
        }
    }

    private void dismissBoardingPassDialog() {
        if (boardingPassDialog != null) {
            boardingPassDialog.dismissDialog();
        }
    }

    /**
     * reset runs first, so the listeners set after it are the ones left in place. The drawer opens
     * with the accepted flag, and the menu is refreshed only when the current fragment is the
     * navigation drawer.
     */
    private void setupDrawer() {
        accountController2.reset();
        accountController2.setMenuClickListener(defaultMenuClickListener);
        accountController2.setSecondaryClickListener(onBottomButtonClickListener);
        accountController2.setBadgeVisibility(isInboxBadgeVisible() ? View.VISIBLE : View.GONE);
        accountController2.setWavClickListener(this::startWavCall);
        accountController2.setDrawerClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                drawerLayout.openDrawer(getAcceptedProposalController().isAccepted());
                if (currentFragment instanceof NavigationDrawerFragment) {
                    ((NavigationDrawerFragment) currentFragment).refreshMenu();
                }
            }
        });
    }

    /**
     * Defaults to one passenger and zero items when the lists are null or empty. A response with
     * no passenger list and two items gives a payload of (1, 2).
     */
    private void initPassengerCount(@NonNull GetPassengersTypesResponse passengerCountResponse) {
        logger.info("initPassengerCount: Got passenger count");
        List<PlusOneType> plusOneTypePassengers = passengerCountResponse.getPlusOneTypePassengers();
        List<PlusOneType> plusOneTypeItems = passengerCountResponse.getPlusOneTypeItems();

        int passengers = 1;

        if (!ListUtils.isEmpty(plusOneTypePassengers)) {
            passengers = PlusOneManager.countPlusOnes(plusOneTypePassengers);
        }
        int items = 0;
        if (!ListUtils.isEmpty(plusOneTypeItems)) {
            items = PlusOneManager.countPlusOnes(plusOneTypeItems);
        }
        fireEventWithPayload(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class, new PlusOneTypesEventPayload(passengers, items));
    }

    private void onChangePassengersError(@NonNull BaseRiderActivity activity, @NonNull APIError error) {
        logger.error("ChangePassengers: onErrorResponse", error);
        activity.showErrorDialog(error, this::onPassengersErrorDismissed);
    }

    private void onSuggestionReasonClicked(String suggestion, DialogInterface dialog, int which) {
        makeCall(suggestion);
    }

    /**
     * Local ride state and views are cleared before the connectivity check, so they are reset even
     * when offline. rideId, the progress layout, and the rest run only when connected.
     */
    private void cancelRideConfirmed() {
        getAcceptedProposalController().clear();
        clearRideViews();
        resetMapState();

        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
            return;
        }

        rideId = null;

        showProgressLayout();

        handleAuthResult(false, 1);
        getHost().setIconType(0);

        logRideStatusEvent("Cancel_ride_confirmed");
    }

    /**
     * The flag is cleared only when removal succeeds. After a failed removal it stays true, so the
     * next call tries again with the same callback.
     */
    private void stopLocationUpdates() {
        logger.debug("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (isUpdatingWalkingPathLocation) {
            if (LocationProvider.getInstance().removeLocationUpdates(dropoffLocationCallback)) {
                isUpdatingWalkingPathLocation = false;
            }
        }
    }

    /**
     * The repository and the store are updated before the listener runs, so the listener sees the
     * new account data.
     */
    private void handleAccountResponse(@Nullable ResponseListener<GetAccountResponse> listener, @NonNull GetAccountResponse response) {
        getRepositories().getAccountRepository().update(response);
        getAccountStore().save(response);

        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Does nothing while the button shows DROPOFF. A drop is requested only when a ride id is
     * present and is not an empty Optional. The pickup is reset in either case.
     */
    private void dropRideIfNeeded() {
        if (!getBookRideFlowController().getButtonType().equals(BookRideFlowController.ButtonType.DROPOFF)) {
            hideAllLayouts(true);

            if (getRideRepository().getRideId() != null && !getRideRepository().getRideId().equals(Optional.empty())) {
                inRideController.setDropRequested(true);
                getRideRepository().drop();
            }

            resetPickup();
        }
    }

    private void submitTipping(@Nullable Integer selectedValue,
                               @Nullable Integer percentage,
                               @Nullable String currencyCode,
                               @NonNull String pspToken) {
        logger.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + selectedValue);
        requestAccountOrNull(credentials -> submitTip(currencyCode, pspToken, selectedValue, percentage, credentials));
    }

    /**
     * Calls back true at once when camera permission is already held. Otherwise it shows an
     * explanation dialog. Approval continues to the location permission check, which then owns the
     * callback, and decline calls back false.
     */
    private void checkCameraPermission(@NonNull ActionCallback<Boolean> callback) {
        if (!PermissionHelper.hasPermissions(getHost().getActivity(), PermissionHelper.CAMERA_PERMISSIONS)) {
            AnalyticsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("ride_id", String.valueOf(getLastKnownRideId2()));
            }});

            AnnouncementDialog announcementDialog = new AnnouncementDialog(getHost().getActivity(),
                    DefaultAnnouncementDialog.AnnouncementType.QR_CODE_PERMISSION,
                    new Announcement(123L, getHost().getActivity().getString(R.string.qr_scan_permission_message),
                            Arrays.asList(
                                    new AnnouncementButton(getHost().getActivity().getString(R.string.dismiss), AnnouncementButtonAction.DISMISS, null),
                                    new AnnouncementButton(getHost().getActivity().getString(R.string.continue_btn), AnnouncementButtonAction.OPEN_CAMERA_PERMISSION, null)),
                            null,
                            getHost().getActivity().getString(R.string.qr_scan_permission_title),
                            true
                    ),
                    new DefaultAnnouncementDialog.ActionListener() {
                        @Override
                        public void onApproved() {
                            checkLocationPermission(callback);
                            logCameraPermissionResult(true);
                        }

                        @Override
                        public void onDeclined() {
                            callback.call(false);
                            logCameraPermissionResult(false);
                        }
                    }
            );

            announcementDialog.show();
        }
        else {
            callback.call(true);
        }
    }

    /**
     * True unless the state is a set-on-map state or an origin or destination edit state.
     */
    private boolean isNotMapEditState(@NonNull State currentState) {
        return !ObjectUtils.isInstanceOfAny(
                currentState,
                SetOnMapInterface.class,
                EditOriginAddressState.class,
                EditDestinationAddressState.class
        );
    }

    /**
     * Fires the stop event without a payload, unlike the success path.
     */
    private void onPassengerCountError(@NonNull APIError error) {
        logger.error("initPassengerCount: Failed to get passenger count", error);
        fireEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class);
    }

    /**
     * The result value is not used. Only an accepted change resets the passengers.
     */
    private void onPassengerChangeResult(@Nullable ChangePassengersEvent passengerEvent, Boolean result) {
        if (passengerEvent != null && passengerEvent.isAccepted()) {
            getAcceptedProposalController().getPassengersController().resetPassengers();
        }
    }

    /**
     * Closes the rating dialog and drops the ride if needed. It then shows at most one follow-up:
     * the top view, or a suggestions dialog if the rating was non-zero and options exist. When
     * showingRate is true and no suggestions are shown, nothing opens here.
     */
    private void onRideFeedbackResult(long rideId, @Nullable SuggestionsResponse response, boolean showingRate) {
        if (isRideDialogShowing() && !rateYourRideDialog.isDismissed()) {
            rateYourRideDialog.dismissDialog();
        }

        KeyboardUtils.hideKeyboard(getHost().getActivity());
        dropRideIfNeeded();

        // An already visible suggestions dialog, or a finishing activity, skips creating a new
        // dialog and goes straight to the top view.
        if ((suggestionsDialog != null && suggestionsDialog.isShowing()) || getHost().getActivity().isFinishing()) {
            reportRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::mSuggestionDialog.isShowing"));
            openInterModalTopView();
        }
        else if (response != null && response.getOptions() != null && rating != null && rating != 0) {
            // Suggestions are offered only after a non-empty rating
            suggestionsDialog = new SuggestionsDialog(getHost().getActivity(), response, new SuggestionsDialog.Listener() {
                @Override
                public void onDialogDismissed() {
                    if (!(suggestionsDialog == null || !suggestionsDialog.isShowing())) {
                        suggestionsDialog.dismissDialog();
                    }
                    logger.info("Ride feedback message = " + feedbackMessage);
                    reportRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::onDialogDismissed"));
                    openInterModalTopView();
                }

                @Override
                public void onSuggestionClicked(final String suggestion) {
                    if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
                        DialogUtils.showNoConnectionDialog(getHost().getActivity(),
                                (dialog, which) -> dismissSuggestionsDialog(dialog, which));
                    }
                    else {
                        logger.debug("'" + suggestion + "' is clicked");
                        sendUpdateRequest(rideId, suggestion);
                    }
                }

                private void dismissSuggestionsDialog(DialogInterface dialog, int which) {
                    if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                        suggestionsDialog.resetState();
                    }
                }
            });
            suggestionsDialog.setCancelable(false);
            // The dialog is shown 200 ms later. The finishing check is repeated because the
            // activity may finish during that delay. The no-argument Handler binds to the calling
            // thread's looper, so this must run on a looper thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!getHost().getActivity().isFinishing()) {
                        suggestionsDialog.show();
                    }
                }
            }, 200);
        }
        else if (!showingRate) {
            logger.info("Ride feedback message = " + feedbackMessage);
            reportRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::!showingRate"));
            openInterModalTopView();
        }
        // Always cleared, so a later call shows no suggestions until a new rating is stored.
        rating = 0;
    }

    /**
     * A percentage tip takes precedence. selectedValue is sent only when percentage is null. For
     * example, percentage 15 with selectedValue 300 sends null and 15.
     */
    private void sendPostRideDataRequest(@NonNull AuthCredentials authCredentials,
                                         @Nullable Integer selectedValue,
                                         @Nullable Integer percentage,
                                         @Nullable NonceDetails nonceDetails) {
        final BaseRequest request = new PostRideTippingRequest(authCredentials, getCredentialsOrPrompt(), getClientInfo(),
                percentage != null ? null : selectedValue,
                percentage,
                nonceDetails,
                this::onTippingResponse2,
                this::onPostTippingError
        );

        request.send();
    }

    /**
     * Auth errors go to the state machine and never reach the listener. Other errors call the
     * listener with null, so listeners must accept a null response.
     */
    private void handleAccountError(@Nullable ResponseListener<GetAccountResponse> listener, @NonNull APIError error) {
        if (error instanceof AuthError) {
            fireEventWithPayload(AuthErrorEvent.class, error);
        }
        else {
            getErrorHandler().onAccountRequestFailed(error);
            accountController2.showError(error);
            if (listener != null) {
                listener.onResponse(null);
            }
        }
    }

    private void reportRequestFailure(@NonNull RequestFailureInvestigation requestFailureInvestigation) {
        reportRequestFailureToListener(requestFailureInvestigation, null);
    }

    /**
     * A null location counts as inaccurate. Accuracy is a radius in meters, so smaller is better:
     * 25 passes with requiredAccuracy 50. A location without accuracy reports 0.0 and therefore
     * passes.
     */
    private boolean isAccurateLocation(@Nullable Location location, int requiredAccuracy) {
        return location != null && location.getAccuracy() <= requiredAccuracy;
    }

    /**
     * The loading flag is not read. Every call fires the loading event.
     */
    private void onPlusOneTypesLoading(@Nullable Boolean loading) {
        fireEvent(PlusOneTypesLoadingInTheBackgroundEvent.class);
    }

    private ConcessionToggle getConcessionToggle() {
        return getRepositories().getCityConfiguration().getAppConfigurationMap().getConcessionToggle();
    }

    /**
     * Handles a heartbeat that reports the ride as accepted. It feeds the heartbeat to the
     * accepted-proposal controller, sets the heartbeat delay, and either handles the accepted ride
     * now or defers it by one heartbeat while hasWalkingPath is set.
     */
    private void onRideStatusAccepted(@NonNull RideDetails rideDetails, @NonNull HeartBeatResponse response, boolean showingRate) {
        RideSupplier rideSupplier = response.getRideSupplier();
        boolean isBoarded = response.getBoardingPass() != null;

        logger.debug("HB_RIDE_STATUS, " + "onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);

        getAcceptedProposalController().onHeartbeat(response);
        // The state machine is moved to the accepted state only once, and only after the map
        // exists. Later heartbeats in AcceptedState do not fire HbAcceptedEvent again.
        if (!(getCurrentState() instanceof AcceptedState) && googleMap != null) {
            fireEventWithPayload(HbAcceptedEvent.class, response);
            getAcceptedProposalController().setOnViewClickListener(this::onAcceptedViewClick);
        }
        long hbTime = HeartBeatManager.getInstance().getLastHeartbeatTime();
        logger.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + hbTime + ", updateTime = " + lastUpdateTime);
        // Marks the passenger count as updated only if the last heartbeat is newer than the last
        // local change. For example, hbTime 1000 against lastUpdateTime 1200 gives false.
        getAcceptedProposalController().setPassengerCountUpdated(hbTime > lastUpdateTime);
        getBookRideFlowController().setRideAccepted(true);

        // The screen is refreshed when the status just changed and no walking path is pending, or
        // on the first unchanged heartbeat after a deferral. The deferral sets feedbackPending at
        // the end of this method, and this block clears it, so each deferral triggers one refresh.
        if ((wasRideStatusChanged && !hasWalkingPath) || (!wasRideStatusChanged && feedbackPending)) {
            logger.debug("HB_RIDE_STATUS, " + "onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + hasWalkingPath + ", mWasHeartbeatSkiped = " + feedbackPending);

            feedbackPending = false;
            rideId = null;

            updateScreenForAcceptedState();
            hideProgressLayout3();
            checkBatteryEfficientMode();
            refreshMapActivity();
        }

        // update heartbeat interval
        if (!BatteryEfficientModeManager.getInstance().isEnabled()) {
            if (heartbeatIntervalMs != 10000) {
                changeHeartBeatDelay2(10000, "Ride Accepted");
            }
        }
        else {
            try {
                // Battery efficient delay depends on the time left until the pickup ETA
                final long etaInMillis = rideDetails.getRideInfo().getPickup().getInternalEta() * 1000L;

                // The internal ETA is in seconds, so it is scaled to milliseconds before
                // subtracting the current time. An ETA five minutes ahead gives a delay of about
                // 300000. A past ETA gives a negative delay.
                final long delayFromVanToPickup = etaInMillis - System.currentTimeMillis();

                // A van farther away than the close threshold gets the far delay. One within the
                // far threshold gets the close delay. Each branch runs only when the current
                // interval differs from its target.
                if (delayFromVanToPickup > BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis() && heartbeatIntervalMs != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis()) {
                    changeHeartBeatDelay2(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis(), "Ride Accepted - Battery Efficient - van far");
                }
                else if (delayFromVanToPickup <= BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis() && heartbeatIntervalMs != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis()) {
                    changeHeartBeatDelay2(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis(), "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException e) {
                // A null anywhere in rideInfo, pickup or ETA lands here and falls back to the
                // 10000 ms interval.
                changeHeartBeatDelay2(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + e.getMessage());
            }
        }

        setAcceptedMode(true);

        // When a walking path is pending, handleAcceptedRide is skipped and feedbackPending is
        // set. The next heartbeat with an unchanged status then enters the refresh block above.
        if (!hasWalkingPath) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            handleAcceptedRide(rideDetails, rideSupplier, isBoarded, showingRate);
        }
        else {
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            feedbackPending = true;
        }
    }

    private void reportRequestFailureToListener(@NonNull RequestFailureInvestigation requestFailureInvestigation,
                                                @Nullable ResponseListener<GetAccountResponse> listener) {
        requestAccountOrNull(credentials ->
                requestAccount(listener, requestFailureInvestigation, credentials)
        );
    }
}
