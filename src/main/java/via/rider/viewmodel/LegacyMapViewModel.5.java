package via.rider.viewmodel;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import java.util.HashMap;
import java.util.List;

import hannover.rider.R;
import common.lifecycle.LifecycleHandler;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.ActionBanner;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.TopBarController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.dialog.ConfirmationDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.eventbus.event.PassengerCountUpdateEvent;
import via.rider.eventbus.event.PlusOneEvent;
import via.rider.eventbus.event.RideEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.location.WalkingDirectionsRequest;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetCancellationDetailsRequest;
import via.rider.frontend.request.GetEnjoyTheRideScreenStringsRequest;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;
import via.rider.frontend.request.PostRideDataRequest;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.CenteringButtonType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.util.AnalyticsUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfileUtils;
import via.statemachine.State;
import via.statemachine.utils.ActionCallback;

public class LegacyMapViewModel extends BaseViewModel<State<?>> implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private LatLng originLatLng;
    private LatLng destinationLatLng;
    private Integer passengerCount;

    private LocationCallback locationCallback;
    private MapStateHolder mapState;
    private boolean isInRide;

    /**
     * Starts at 30000 ms, which is 30 seconds.
     */
    private int heartbeatIntervalMs = 30000;
    /**
     * Starts as VIA. This value is sent with the cancellation details request.
     */
    private RideSupplier rideSupplier = RideSupplier.VIA;
    private boolean feedbackPending;
    private ConfirmationDialog announcementDialog;
    protected CurrentLocationButton currentLocationButton;
    // Pending profile deeplink; empty if there is none or it has already been handled
    private Optional<ProfileDeeplink> pendingDeeplink = Optional.empty();

    private GenericBottomSheetView bottomSheetView;
    private GoogleMap googleMap;

    //Bubbles
    private View carInfoWindowView;
    private TextView acceptedIssueText;
    private RelativeLayout acceptedIssueLayout;
    private ImageView acceptedIssueIcon;
    private View acceptedIssueView;
    private TextView doEtaText;
    private AnimationDrawable loadingAnimation;
    private PickupMapController mapController;
    private ActionBanner alertDialog;
    private InRideController inRideController;
    private InterModalTopController interModalTopController;
    private boolean isBoardedScreenPending;
    private boolean heartBeatRunning;
    private boolean wasRideStatusChanged;
    private RiderStatus riderStatus;
    private RideStatus rideStatus;
    private LegacyRideController rideController;
    private TopBarController topBarController;
    private Long rideId;
    private Handler handler;
    private View progressLayout;

    /**
     * Reports a failed ride cancellation and hides the progress layout, whatever the error.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorHandler().onCancelRideError(error);
            hideProgressLayout();
            // Past the error handler and hiding the progress layout, the error is posted or shown
            // only while a van marker is on the map. With no marker nothing more happens.
            if (getGoogleMapController().getVanMarker() != null) {
                try {
                    // Rethrowing the error lets the catch clauses sort it by runtime type. An
                    // AuthError becomes an auth event, and any other APIError is shown in the
                    // activity.
                    throw error;
                } catch (AuthError valueError) {
                    postEvent(AuthErrorEvent.class, valueError);
                } catch (APIError valueError) {
                    logger.debug("Cancel ride error");
                    getHost().getActivity().showApiError(valueError, null);
                }
            }
        }
    }

    /**
     * Receives the whitelisted pickup locations from requestPickupWhitelist.
     */
    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> rides);
    }

    private void updateWalkingPathToPickup(com.google.android.gms.maps.model.LatLng pickupLatLng,
                                           com.google.android.gms.maps.model.LatLng currentLatLng, RequestFailureInvestigation investigation) {
        logger.debug("updateWalkingPathToPickup called");
        // Walking paths are requested only while the boarded screen is pending. removeVanMarkers
        // clears that flag, so after it this returns at once.
        if (!isBoardedScreenPending) {
            logger.debug("updateWalkingPathToPickup No need to update path");
            return;
        }
        // With no given position, the map's own location is tried. Any exception leaves
        // currentLatLng null, which skips the request below.
        if (currentLatLng == null) {
            try {
                logger.debug("updateWalkingPathToPickup currentLoc == null");
                setupMapListeners();
                Location myLocation = googleMap.getMyLocation();
                if (myLocation != null) {
                    currentLatLng = new com.google.android.gms.maps.model.LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                }
            } catch (Exception e) {
                // best effort attempt to get the location
                logger.debug("updateWalkingPathToPickup Unable to get my location from map");
            }
        }
        logger.debug("updateWalkingPathToPickup WALKING_PATH: current loc" + (currentLatLng == null ? "not known" : currentLatLng.latitude + "," + currentLatLng.longitude));

        // The request needs both a connection and a known position. Otherwise it is skipped
        // silently. The pickup is adjusted only when a map controller exists, and is used as given
        // otherwise.
        if (ConnectivityUtils.isConnected(getHost().getActivity()) && currentLatLng != null) {
            if (getMapController() != null){
                pickupLatLng = getMapController().getAdjustedPickup(pickupLatLng);
            }
            logger.debug("updateWalkingPathToPickup making walking path request");
            mapState.getWalkingPathController().requestWalkingPath(getHost().getActivity(), new WalkingDirectionsRequest(
                    currentLatLng, pickupLatLng));
        }
    }

    private void fetchEnjoyTheRideStrings() {
        showProgressLayout();

        new GetEnjoyTheRideScreenStringsRequest(
                getCredentials(),
                getCityId(),
                getClientInfo(),
                t -> onEnjoyTheRideStringsLoaded(t),
                error -> onEnjoyTheRideStringsError(error)
        ).send();
    }

    private void handlePersonaChangeResponse(ChoosePersonaResponse response) {
        topBarController.hidePersonaProgress();
        ProfileUtils.updatePersona(response);
        showProfilePaymentView(true);
        AnalyticsUtils.onPersonaChanged();
        triggerEvent(PersonaChangeResponseEvent.class);
    }

    /**
     * isEnabled must not be null, since unboxing it would throw.
     */
    private void setRideRefreshActive(Boolean isEnabled) {
        if (isEnabled) {
            showProgressLayout();
        } else {
            hideProgressLayout();
        }
    }

    private void handleShareConfigurationError(APIError error) {
        logger.debug("Share configuration: error " + error.getMessage());
        // Auth errors go to the auth event. Any other error still opens the feedback email, with
        // no share configuration.
        if (error instanceof AuthError) {
            postEvent(AuthErrorEvent.class, error);
        } else {
            sendFeedbackEmail(null);
        }
    }

    private void onProfileButtonClick(View view) {
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity());
        } else {
            // The profile opens only when connected and with the top bar enabled. An active
            // accepted proposal wins over an active ride, and SetPickup is used when neither is
            // active.
            if (topBarController.isEnabled()) {
                AccessFromScreenEnum afse = AccessFromScreenEnum.SetPickup;
                if (getAcceptedProposalController().isActive()) {
                    afse = AccessFromScreenEnum.WaitForRide;
                } else if (inRideController.isActive()) {
                    afse = AccessFromScreenEnum.InRide;
                }
                ProfileUtils.openProfile(getHost().getActivity(), afse, false, progressLayout);
            }
        }
    }

    private void hideBottomSheet(Boolean isPickupInfoVisible) {
        bottomSheetView.hide();
    }

    private void onSupportActionClicked(final TripSupportActionsResponse response, final TripSupportAction supportAction) {
        logger.debug("SupportCenter: support action item click");
        handleTripSupportAction(supportAction);
        // This anonymous HashMap subclass fills the params in its instance initializer.
        logEventWithParams("live_support_menu_click", new HashMap<String, String>() {{
            put("action_type", supportAction.getActionId().name());
            put("action_title", supportAction.getItemTitle());
            // index_in_list is 1-based, so the first action logs "1". An action missing from the
            // list logs "0", because indexOf returns -1.
            put("index_in_list", String.valueOf((response.getSupportActionsList().indexOf(supportAction)) + 1));
        }});
    }

    private void openInterModalTopView() {
        // The inter-modal view opens only when the last heartbeat carries inter-modal data.
        // Otherwise nothing happens.
        InterModalData interModalData =  ObjectUtils.resolveOrNull(() -> HeartBeatManager.getInstance().getLastHeartBeat().getInterModalData());
        if (interModalData != null) {
            onInterModalTopViewClickEvent(new RideEvent(interModalData));
        }
    }

    private void handleGenericApiError(APIError error) {
        topBarController.hidePersonaProgress();
        try {
            throw error;
        } catch (AuthError valueError) {
            postEvent(AuthErrorEvent.class, valueError);
        } catch (APIError valueError) {
            getHost().getActivity().showApiError(error, null);
        }
    }

    private void storeWavInfo(GetAccountResponse response) {
        topBarController.setWavInfo(response.getWavInfo());
    }

    private void sendRideFeedback(RideFeedbackParcel parcel, AuthCredentials authCreds) {
        // Uses the credentials passed in and the parcel's ride id, not the ride repository's.
        new PostRideDataRequest(authCreds, getCityId(), getClientInfo(),
                parcel.getRideId(), resp -> onRideFeedbackParamsReceived(parcel, resp), feedbackError -> onFeedbackParamsError(feedbackError)).send();
    }

    private void onCenterOnMeClick(View view) {
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity());
        } else {
            if (topBarController.isEnabled()) {
                changePersona();
            }
        }
    }

    /**
     * Returns null when the heartbeat has no inter-modal data. Callers must handle null.
     */
    private l.a.u getAcceptedInterModalObservable(AcceptedState state) {
        InterModalData interModalData =  ObjectUtils.resolveOrNull(() -> state.getPayload().getHeartBeatResponse().getInterModalData());
        if (interModalData != null) {
            return buildShowRideDetailsAction(interModalData);
        } else {
            return null;
        }
    }

    private Boolean shouldShowWavToggle() {
        return getRepositories().getAppConfigurationRepository().getAppConfigurationMap().shouldDisplayWavToggleInMap();
    }

    /**
     * Returns 0 unless the bubble view exists and a van marker with a shown info window is
     * present. That lets callers add it as an offset without checks.
     */
    private int getInfoWindowHeight() {
        return carInfoWindowView != null && getGoogleMapController().getVanMarker() != null && getGoogleMapController().getVanMarker().isInfoWindowShown() ? carInfoWindowView.getHeight() : 0;
    }

    private void handleRequestError(APIError error) {
        if (error instanceof AuthError) {
            postEvent(AuthErrorEvent.class, error);
        } else {
            getErrorHandler().onRequestError(error);
            topBarController.onError(error);
        }
    }

    private void requestPickupWhitelist(LocationPolygon zone, final RideListCallback callback, AuthCredentials credentials) {
        new ManualSelectionWhitelistsRequest(
                credentials,
                zone.getId(),
                getCityId(),
                getClientInfo(),
                ManualSelectionWhitelistType.PICKUP,
                response -> {
                    logger.debug("onSetPickUp ManualSelectionWhitelistsRequest: " + response.getLocations().toString());
                    // Locations reach the callback only when the service is active and a callback
                    // was given. Otherwise the response is only logged.
                    if (response.isServiceActive() && callback != null) {
                        callback.onRidesLoaded(response.getLocations());
                    }
                },
                error -> onManualSelectionWhitelistError(error)
        ).send();
    }

    private void initBubbleViews() {
        LayoutInflater inflater = getHost().getLayoutInflater();
        // The bubbles are inflated without a parent, so the root's layout params are ignored and
        // nothing is attached here. Their layout direction follows the locale.
        carInfoWindowView = inflater.inflate(R.layout.bubble_pu_eta, null);
        carInfoWindowView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        acceptedIssueText = carInfoWindowView.findViewById(R.id.tvText);
        acceptedIssueLayout = carInfoWindowView.findViewById(R.id.rlTaxiHat);
        acceptedIssueIcon = carInfoWindowView.findViewById(R.id.ivClockIcon);

        acceptedIssueView = inflater.inflate(R.layout.bubble_do_eta, null);
        doEtaText = acceptedIssueView.findViewById(R.id.tvText);
    }

    private void requestAccount(final ResponseListener<GetAccountResponse> listener,
                                RequestFailureInvestigation investigation,
                                AuthCredentials credentials) {
        new GetAccountRequest(
                credentials,
                getCityId(),
                getClientInfo(),
                false,
                response -> handleAccountResponse(listener, response),
                error -> handleAccountError(listener, error))
                .setFailureInvestigation(investigation)
                .send();
    }

    private void onPassengerCountEstimateSuccess(PlusOneEvent event, PassengerCountChangeEstimateResponse response) {
        logger.debug("PassengerCountChangeEstimateRequest, SUCCESS");
        // The progress layout is hidden before any dialog is built, so it is gone whichever of the
        // three branches runs.
        hideProgressLayout();

        // There are three outcomes. Success with a non-empty announcement body opens a
        // confirmation dialog where accepting applies the change. A non-empty body without success
        // opens a dialog whose buttons both only set the count. No body sets the count at once.
        if (response.isSuccess() && response.getAnnouncement() != null
                && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
            announcementDialog = new ConfirmationDialog(getHost().getActivity(), DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_ESTIMATE,
                    response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onAccept() {
                    logger.debug("PassengerCountChangeEstimateRequest, accept");
                    logProposalChangeEvent("change_pax_result_possible", event.getNewPassengerCount(), event.getNewPlusOneCount(), response.getRideId(),
                            response.getEstimatedPrice(), "accept", null, null, event.getOldPassengerCount(), event.getOldPlusOneCount(), null, null);
                    // proceed with pax change
                    onUpdatePassengersCountPostBooking(new PassengerCountUpdateEvent(event.getNewPassengerCount(), event.getNewPlusOneCount()));
                }

                @Override
                public void onDecline() {
                    logger.debug("PassengerCountChangeEstimateRequest, decline");
                    getAcceptedProposalController().setPassengersCount(event.getNewPassengerCount(), true);
                    logProposalChangeEvent("change_pax_result_possible", event.getNewPassengerCount(), event.getNewPlusOneCount(), response.getRideId(),
                            response.getEstimatedPrice(), "no_change", null, null, event.getOldPassengerCount(), event.getOldPlusOneCount(), null, null);
                }
            });
            announcementDialog.show();
        } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
            announcementDialog = new ConfirmationDialog(getHost().getActivity(),
                    DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
                    response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onAccept() {
                    getAcceptedProposalController().setPassengersCount(event.getNewPassengerCount(), true);
                }

                @Override
                public void onDecline() {
                    getAcceptedProposalController().setPassengersCount(event.getNewPassengerCount(), true);
                }
            });
            announcementDialog.show();
        } else {
            getAcceptedProposalController().setPassengersCount(event.getNewPassengerCount(), true);
        }
    }

    /**
     * Returns null when the heartbeat has no inter-modal data. Callers must handle null.
     */
    private l.a.u getBoardedInterModalObservable(BoardedState state) {
        InterModalData interModalData =  ObjectUtils.resolveOrNull(() -> state.getPayload().getHeartBeatResponse().getInterModalData());
        if (interModalData != null) {
            return buildShowRideDetailsAction(interModalData);
        } else {
            return null;
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        handlePendingAction();
        checkBatteryEfficientMode();
    }

    private void setAutoRecenterEnabled(boolean isEnabled) {
        // The toggle is checked exactly when auto-recenter is disabled.
        topBarController.setToggleChecked(!isEnabled);
    }

    private void requestResendEmailVerification(AuthCredentials authCredentials) {
        showProgressLayout();

        new ResendEmailVerificationRequest(
                authCredentials,
                getCityId(),
                getClientInfo(),
                t -> onResendVerificationSuccess(t),
                error -> onResendVerificationError(error)
        ).send();
    }

    private void handleRideStatusUpdate(HeartBeatResponse resp) {
        // Update Heart Beat Data
        if (resp != null && resp.getCurrentRideDetails() != null && resp.getCurrentRideDetails().getRideStatus() != null) {
            RideDetails rideDetails = resp.getCurrentRideDetails();
            // Statuses not listed here have no handler but still reach the steps below.
            switch (rideDetails.getRideStatus()) {
                case ACCEPTED:
                    onRideStatusAccepted(rideDetails, resp, isPassengerCountChangeAllowed(resp));
                    break;
                case BOARDED:
                    onRideStatusBoarded(rideDetails, resp);
                    break;
                case NO_SHOW:
                    onRideStatusNoShow(rideDetails);
                    break;
                case CANCELLED:
                    onRideStatusCancelled();
                    break;
                case PICKUP_MISSED:
                    onRideStatusPickupMissed();
                    break;
                case REASSIGN:
                    onRideStatusReassigned();
                    break;
            }
            // Toolbar mode, feedback flag, dialogs and cached ride fields change only when
            // wasRideStatusChanged is set. updateBoardingPass runs on every response that has a
            // ride status.
            if (wasRideStatusChanged) {
                if (rideDetails.getRideStatus().equals(RideStatus.ACCEPTED) ||
                        (rideDetails.getRideStatus().equals(RideStatus.BOARDED) && getRepositories().getCityConfiguration().isShowPoiDuringRide())) {
                    // Mode 1 is used for ACCEPTED, and for BOARDED only when the city shows POIs
                    // during the ride. Every other case gets mode 0.
                    getHost().setToolbarMode(1);
                } else {
                    getHost().setToolbarMode(0);
                }

                // feedbackPending survives only ACCEPTED and CANCELLED. Any other status clears
                // it.
                if (!rideDetails.getRideStatus().equals(RideStatus.ACCEPTED) &&
                   !rideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
                    feedbackPending = false;
                }

                // Any status other than ACCEPTED clears the saved expense code and closes both
                // dialogs. The fields are nulled so a later status change does not close them
                // again.
                if (!rideDetails.getRideStatus().equals(RideStatus.ACCEPTED)) {
                    logger.debug("EXPENSE_CODE, clear recent expense code");
                    getRepositories().getExpenseCodeRepository().save(null);

                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    if (announcementDialog != null) {
                        announcementDialog.close();
                        announcementDialog = null;
                    }
                }
                // These caches are overwritten on every status change, and they become null when
                // the ride info lacks the value.
                originLatLng = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getOrigin().getLatlng());
                destinationLatLng = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDestination().getLatlng());
                passengerCount = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getPassengers());
            }
            updateBoardingPass(resp, rideDetails);
        }
    }

    /**
     * Accepted rides get bounds around the vehicle and the pickup, and boarded rides around the
     * vehicle and the drop-off. In any other state, without a vehicle location, or without that
     * end point, the bounds hold only the current location, which gives a single zero-size point.
     */
    private LatLngBounds computeRideBounds(State state, LegacyPayload payload) {
        HeartBeatResponse heartBeatResponse = payload.getHeartBeatResponse();
        if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null
                && heartBeatResponse.getCurrentRideDetails().getRideInfo() != null
                && heartBeatResponse.getCurrentRideDetails().getRideInfo().getVanInfo() != null
                && heartBeatResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation() != null
                && heartBeatResponse.getCurrentRideDetails().getRideInfo().getVanInfo().getCurrentLocation().getLatlng() != null) {

            com.google.android.gms.maps.model.LatLng p1 = heartBeatResponse.getCurrentRideDetails()
                    .getRideInfo().getVanInfo().getCurrentLocation().getLatlng().getGoogleStyleLatLng();
            if (state instanceof AcceptedState) {
                if (heartBeatResponse.getCurrentRideDetails().getRideInfo().getPickup() != null
                        && heartBeatResponse.getCurrentRideDetails().getRideInfo().getPickup().getLocation() != null
                        && heartBeatResponse.getCurrentRideDetails().getRideInfo().getPickup().getLocation().getLatlng() != null) {

                    return LatLngBounds.builder()
                            .include(p1)
                            .include(heartBeatResponse.getCurrentRideDetails().getRideInfo().getPickup()
                                    .getLocation().getLatlng().getGoogleStyleLatLng()).build();
                }
            } else if (state instanceof BoardedState) {
                if (heartBeatResponse.getCurrentRideDetails().getRideInfo().getDropoff() != null
                        && heartBeatResponse.getCurrentRideDetails().getRideInfo().getDropoff().getLocation() != null
                        && heartBeatResponse.getCurrentRideDetails().getRideInfo().getDropoff().getLocation().getLatlng() != null) {

                    return LatLngBounds.builder()
                            .include(p1)
                            .include(heartBeatResponse.getCurrentRideDetails().getRideInfo().getDropoff()
                                    .getLocation().getLatlng().getGoogleStyleLatLng()).build();
                }
            }

            return LatLngBounds.builder()
                    .include(getCurrentLocation().getGoogleStyleLatLng())
                    .build();
        } else {
            return LatLngBounds.builder()
                    .include(getCurrentLocation().getGoogleStyleLatLng())
                    .build();
        }
    }

    private void requestCancellationDetails(AuthCredentials credentials) {
        // The ride id is sent as null when the repository holds none.
        new GetCancellationDetailsRequest(
                credentials,
                getCityId(),
                getRideRepository().getRideId().orElse(null),
                getClientInfo(),
                rideSupplier,
                new CancellationDetailsListener(),
                new RideStatusErrorListener()).send();
    }

    private void onPassengerCountEstimateFailure(PlusOneEvent event, APIError apiError) {
        logger.debug("PassengerCountChangeEstimateRequest, FAIL");
        if (apiError instanceof AuthError) {
            postEvent(AuthErrorEvent.class, apiError);
        } else {
            hideProgressLayout();
            // After a non-auth failure, the count is set to the event's new count only once the
            // message dialog is clicked.
            DialogUtils.showMessageDialog(getHost().getActivity(), apiError.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getAcceptedProposalController().setPassengersCount(event.getNewPassengerCount(), true);
                }
            });
        }
    }

    private com.google.android.gms.maps.model.LatLng getBoardedDestinationLatLng() {
        // Reads the boarded ride's destination. The last argument is the fallback: the current map
        // position, or 0.0,0.0 when that cannot be resolved.
        return resolveForState(BoardedState.class, state ->
                        ((LegacyPayload) state.getPayload()).getHeartBeatResponse().getCurrentRideDetails()
                                .getRideInfo().getDestination().getLatlng().getGoogleStyleLatLng(),
                ObjectUtils.resolveOrElse(() -> getCurrentMapPosition(), new com.google.android.gms.maps.model.LatLng(0.0, 0.0)));
    }

    private void onSignupDeeplinkDialogClick(DialogInterface dialog, int which) {
        // The pending deeplink is cleared before its dialog is shown, so a second click goes
        // straight to the battery check.
        if (pendingDeeplink.isPresent()){
            pendingDeeplink = Optional.empty();

            DialogUtils.showMessageDialog(getHost().getActivity(), getHost().getActivity()
                    .getString(R.string.signup_deeplink_already_logged_msg), (t, i) -> onBatteryDialogYes(t, i));
        }else {
            checkBatteryEfficientMode();
        }
    }

    /**
     * This resets the map to its no-ride look. Van marker removed, centering button back to
     * LOCATION, walking-path updates off, location updates stopped, then markers reset.
     */
    private void removeVanMarkers() {
        logger.debug("removeVanMarkers()");
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearVanMarker();
        }
        currentLocationButton.setTag(CenteringButtonType.LOCATION);
        currentLocationButton.setImageResource(R.drawable.bg_focus_map_btn_selector);
        isBoardedScreenPending = false;
        stopLocationUpdates();
        resetUpdates();
        if (getGoogleMapController() != null) {
            getGoogleMapController().resetMarkers();
        }
    }

    private com.google.android.gms.maps.model.LatLng getInfoWindowPosition() {
        // Precondition: a van marker must be on the map.
        return getGoogleMapController().getVanMarker().getPosition();
    }

    private void onManualSelectionWhitelistError(APIError error) {
        logger.error("requestManualSelectionWhitelist: failed", error);
        // Only auth errors go further. Other failures are logged, and the callback is never
        // called.
        if (error instanceof AuthError) {
            postEvent(AuthErrorEvent.class, error);
        }
    }

    private void checkLocationPermission(ActionCallback<Boolean> callback) {
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions(getHost().getActivity(), 8, callback, PermissionHelper.LOCATION_PERMISSIONS);
    }

    private void onEnjoyTheRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse response) {
        // The strings are handed to the error handler before the progress layout is hidden.
        getErrorHandler().setEnjoyTheRideStrings(response);
        hideProgressLayout();
    }

}
