package via.rider.viewmodel;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationCallback;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.lifecycle.LifecycleHandler;
import via.rider.activities.MapActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks.NonceCallback;
import via.rider.callbacks.RideDetailsListener;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.map.TripSupportMarker;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.AccountController;
import via.rider.controllers.AppStateController;
import via.rider.controllers.InterModalTopController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.eventbus.event.DriverCallEvent;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.frontend.config.ticket.ConcessionInfo;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.entity.ride.RideLabel;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.GetRideFeedbackDetailsRequest;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.util.DialogUtils;
import via.rider.util.InboxBadgeManager;
import via.rider.util.LocationProvider;
import via.rider.util.MapResetUtil;
import via.rider.util.PermissionHelper;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseViewModel<State<?>>
        implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    private Integer rating;
    private LocationCallback locationCallback;
    private boolean feedbackSubmitted;
    private String acceptMessage;
    private View rootView;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private AnnouncementDialog announcementDialog;
    private AddressDialog callDialog;
    private boolean isMapReady;
    private boolean heartbeatPending;
    private Long rideId;
    private boolean hasPendingBooking;
    private Location lastLocation;
    private boolean isDrawerOpen;
    private InterModalTopController interModalTopController;
    private TripSupportButtonNew tripSupportButton;
    private TicketToggleButtonNew ticketToggleButton;
    private ConcessionViewModel concessionViewModel;
    private boolean isTicketToggleShown;
    private ActivityHost activityHost;
    private RideStatus rideStatus;
    private AcceptedProposalController acceptedProposalController;
    private boolean isInRide;
    private PickupMapController mapController;
    private boolean bookFlowTimerStopped;
    private RiderStatus riderStatus;
    private LegacyRideController legacyRideController;
    private boolean mapFirstStart;
    private AppStateController errorHandler;
    private long lastHeartBeatTime;
    private AccountController accountController;
    private boolean animateCamera = false;
    /**
     * 30000 ms is 30 seconds.
     */
    private int heartbeatIntervalMs = 30000;
    private Optional<String> pendingTitle = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();

    protected interface ActionCallback2 {
        void onAccept();

        void onCancel();
    }

    private class ErrorDialogListener implements ErrorListener {

        private void onDialogButtonClick(DialogInterface dialog, int which) {
            // The suggestions dialog is reloaded only if it exists and is still showing.
            if (LegacyMapViewModel.this.suggestionsDialog != null && LegacyMapViewModel.this.suggestionsDialog.isShowing()) {
                LegacyMapViewModel.this.suggestionsDialog.reload();
            }
        }

        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing the error lets the catch clauses route it by runtime type. The AuthError
            // clause has to stay above the APIError clause so auth failures go to the state
            // machine instead of showing a dialog.
            try {
                throw error;
            } catch (AuthError authError) {
                LegacyMapViewModel.this.sendEventWithData(AuthErrorEvent.class, authError);
            } catch (APIError apiError) {
                LegacyMapViewModel.this.getHost().getActivity()
                        .showApiErrorDialog(apiError, (dialog, which) -> onDialogButtonClick(dialog, which));
            }
        }
    }

    private class HeartBeatListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // wasRideStatusChanged is read when the response arrives, not when the request was
            // sent.
            LegacyMapViewModel model = LegacyMapViewModel.this;
            model.processHeartBeat(response, model.wasRideStatusChanged);
        }
    }

    interface ManualSelectionListener {
        void onLocationsLoaded(List<ManualSelectionLocation> locations);
    }

    private void onPassengerCountChangeSuccess(PassengerCountChangeEvent event, PassengerCountChangeUpdateResponse response) {
        logger.debug("PassengerCountChangeUpdateRequest, SUCCESS");
        hideProgressLayout();
        // An announcement is shown only when it has a non-empty body. Otherwise the new count from
        // the response is applied directly with false.
        if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
            if (!response.isPossible()) {
                (announcementDialog = new AnnouncementDialog(getHost().getActivity(),
                        DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_IMPOSSIBLE,
                        response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                    @Override
                    public void onAccept() {
                        logger.debug("PassengerCountChangeUpdateRequest, accept");
                        // The "impossible" result is logged only when the rider asked for more
                        // passengers than before.
                        if (event.getRequestedCount() > event.getPreviousCount()) {
                            logPassengerChangeEvent("change_pax_result_impossible", event.getPreviousCount(),
                                    event.getRequestedCount(), response.getRideId(), null, "cancel", null, null,
                                    event.getAdultCount(), event.getChildCount(), null, null);
                        }
                        showProgressLayout();
                        // On accept, the map is reset and the change is requested again with the
                        // first argument true for the same requested count.
                        MapResetUtil.reset();
                        requestPassengerCountChange(true, event.getRequestedCount());
                    }

                    @Override
                    public void onDecline() {
                        logger.debug("PassengerCountChangeUpdateRequest, decline");
                        if (event.getRequestedCount() > event.getPreviousCount()) {
                            logPassengerChangeEvent("change_pax_result_impossible", event.getPreviousCount(),
                                    event.getRequestedCount(), response.getRideId(), null, "no_change", null, null,
                                    event.getAdultCount(), event.getChildCount(), null, null);
                        }
                        // On decline, the count returned by the server is applied with true.
                        getAcceptedProposalController().updatePassengerCount(response.getNewCount(), true);
                    }
                })).show();
            } else {
                (announcementDialog = new AnnouncementDialog(getHost().getActivity(),
                        DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
                        response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                    @Override
                    public void onAccept() {
                        // In the "possible" case both buttons act the same way. On success the new
                        // count is applied with false. On failure the previous count is restored
                        // with true.
                        if (response.isSuccess()) {
                            getAcceptedProposalController().updatePassengerCount(response.getNewCount(), false);
                        } else {
                            getAcceptedProposalController().updatePassengerCount(event.getPreviousCount(), true);
                        }
                    }

                    @Override
                    public void onDecline() {
                        if (response.isSuccess()) {
                            getAcceptedProposalController().updatePassengerCount(response.getNewCount(), false);
                        } else {
                            getAcceptedProposalController().updatePassengerCount(event.getPreviousCount(), true);
                        }
                    }
                })).show();
            }
        } else {
            getAcceptedProposalController().updatePassengerCount(response.getNewCount(), false);
        }
    }

    private void showWalkingRouteIfAccepted() {
        // The null check must come before the switch, because switching on a null enum throws
        // NullPointerException. Only ACCEPTED shows the walking route, and every other state does
        // nothing.
        if (HeartBeatManager.getInstance().getRideStatus() != null) {
            switch (HeartBeatManager.getInstance().getRideStatus()) {
                case ACCEPTED:
                    onShowWalkingRoute(new ShowWalkingRouteEvent());
                    break;
                default:
                    break;
            }
        }
    }

    private void startEmailIntent(Intent intent) {
        setLoading(false);
        try {
            getHost().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // A Toast duration of 1 is Toast.LENGTH_LONG. ActivityNotFoundException means no
            // installed app handles the email intent.
            Toast.makeText(getHost().getActivity(),
                    getHost().getActivity().getString(hannover.rider.R.string.couldnt_start_email_app), 1).show();
        }
    }

    private void openSupportCenter(String redirectUrl, Boolean jwtToken) {
        // jwtToken is unboxed here, so a null value throws NullPointerException. When it is false,
        // nothing opens.
        if (jwtToken) {
            Intent intent = SupportCenterActivity.createOriginIntent(getHost().getActivity(), redirectUrl);
            getHost().getActivity().startSlideActivity(intent);
        }
    }

    private void loadConcessionsForMap() {
        ConcessionInfo concessionInfo = ObjectUtils.resolveOrNull(() -> getConcessionToggleConfig());
        if (concessionInfo != null) {
            Integer concessionId = concessionInfo.getConcessionId();
            // Concessions are fetched only when the config has an id and showOnMap is exactly
            // TRUE. A null showOnMap counts as false.
            if (concessionId != null && Boolean.TRUE.equals(concessionInfo.getShowOnMap())) {
                concessionViewModel.fetchConcessions(getCurrentCredentials(), getClientDetails(), getClientInfo(),
                        getCurrentCredentials().getId(), getHost().getActivity(), null,
                        response -> onConcessionsLoaded(concessionId, response),
                        error -> logger.error("Failed to get GetConcessionsResponse", error));
            }
        }
        // The ticket toggle is refreshed even when no concessions are fetched.
        refreshTicketToggle();
    }

    private boolean isInboxBadgeVisible() {
        // The badge shows only when the inbox feature is enabled and at least one item is unread.
        boolean inboxEnabled = getDataProvider().getFeatureRepository().isInboxEnabled();
        boolean visible = false;
        if (inboxEnabled) {
            int unreadInbox = InboxBadgeManager.getUnreadCount();
            logger.debug("INBOX_CHECK, setToolBarBadge2 = " + unreadInbox);
            if (unreadInbox > 0) {
                visible = true;
            }
        }
        return visible;
    }

    private void onSupportActionsReceived(TripSupportActionsResponse response, TripSupportMarker item) {
        logger.debug("SupportCenter: support actions received");
        updateSupportActions(response);
        showSupportMenu(item, response);
    }

    private void onEnjoyTheRideStringsError(APIError error) {
        getErrorHandler().k(error);
        hideProgressLayout();

        // Auth errors reach the state machine without a dialog. Any other error is logged and then
        // shown.
        if (error instanceof AuthError) {   //Don't show error message
            sendEventWithData(AuthErrorEvent.class, error);

        } else {
            logger.error("OnGetEnjoyTheRideScreenStringsError APIError: " + error.getClass().toString() + ": " + error.getMessage());
            activityHost.getActivity().showApiErrorDialog(error, null);
        }
    }

    private void onPassengerCountErrorDialogClick(PassengerCountChangeEvent event, DialogInterface dialog, int which) {
        getAcceptedProposalController().updatePassengerCount(event.getPreviousCount(), true);
    }

    private void onSupportButtonClick(View view) {
        handleSupportButtonClick(view);
    }

    private void sendHeartBeat(AuthCredentials authenticationInfo) {
        HeartBeatManager.getInstance()
                .sendHeartBeat(getHost().getActivity(), authenticationInfo, heartbeatPending, getClientDetails(),
                        LocationProvider.getInstance().isLocationSharingEnabled() ? lastLocation : null, rideId, false,
                        new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"), new HeartBeatListener(),
                        new HeartBeatErrorListener());
        // The pending flag is used by exactly one heartbeat and then cleared. After
        // sendImportantHeartbeat sets it, only the next heartbeat sent carries true.
        heartbeatPending = false;
    }

    private void submitTip(String tipAmount, String driverId, Integer ridePrice, Integer tip, AuthCredentials authenticationInfo) {
        if (!TextUtils.isEmpty(tipAmount)) {
            // The tip string is in major currency units and is converted to minor units. For
            // example, "2.50" becomes 250. The int cast truncates, so "1.999" becomes 199. A
            // non-numeric string makes Float.parseFloat throw NumberFormatException.
            PaymentRequest paymentInfo = new PaymentRequest((int) (Float.parseFloat(tipAmount) * 100.0F), driverId, false, true);

            getHost().requestPaymentNonce(paymentInfo, PaymentAction.TIP, null, new NonceCallback() {
                @Override
                public void onCancel() {

                    // Cancelling the nonce request hides progress and closes the dialog with the
                    // tip flag cleared.
                    hideProgressLayout();
                    if (isRideDialogShowing()) {
                        rateYourRideDialog.setTipInProgress(false);
                        rateYourRideDialog.close();
                    }
                }

                @Override
                public void onNonceCreated(NonceDetails nonceDetails) {
                    sendPostRideDataRequest(authenticationInfo, ridePrice, tip, nonceDetails);

                }

                @Override
                public void onError(Throwable throwable) {
                    // A null throwable shows nothing. A TechnicalIssueException shows the server
                    // error. Any other error shows the payment error text.
                    logger.error("Unable to generate nonce");

                    // A nonce error carrying a cancel request code is not shown to the user
                    if (throwable != null && !(throwable instanceof NonceCreationException
                            && ((NonceCreationException) throwable).getCancelRequestCode() != null)) {
                        if (throwable instanceof TechnicalIssueException) {
                            DialogUtils.showErrorMessage(getHost().getActivity(),
                                    getHost().getActivity().getString(hannover.rider.R.string.error_server));
                        } else {
                            DialogUtils.showErrorMessage(getHost().getActivity(),
                                    getHost().getActivity().getString(hannover.rider.R.string.gpay_regular_error));
                        }
                    }
                }
            });
        } else {
            // With no tip amount, the dialog is closed first. The post-ride data is then sent with
            // a null nonce.
            if (isRideDialogShowing()) {
                rateYourRideDialog.setTipInProgress(false);
                rateYourRideDialog.close();
            }
            sendPostRideDataRequest(authenticationInfo, ridePrice, tip, null);
        }
    }

    private void showErrorDialog() {
        DialogUtils.showMessageDialog(getHost().getActivity(), acceptMessage, (dialog, which) -> onAcceptMessageDismissed(dialog, which));
    }

    private void postBook(@NonNull AuthCredentials authenticationInfo) {

        sendAuthRequest(authenticationInfo, "post_book", new ActionCallback2() {

            @Override
            public void onAccept() {
                onCancelAcceptedProposal(null);
            }

            @Override
            public void onCancel() {
                hideProgressLayout();
                // The no-connection dialog appears only when the device is offline. Other
                // cancellations just hide progress.
                if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
                    DialogUtils.showNoConnectionDialog(getHost().getActivity());
                }
            }
        }, true);
    }

    private void onSupportActionsError(APIError error, TripSupportMarker item) {
        logger.error("SupportCenter: support actions error", error);
        // For errors other than auth, the support menu is still shown, but with no actions.
        if (error instanceof AuthError) {
            sendEventWithData(AuthErrorEvent.class, error);
        } else {
            showSupportMenu(item, null);
        }
    }

    private void loadManualSelectionLocations(LocationPolygon polygon, ManualSelectionListener listener) {
        // A null polygon sends no request, so the listener is never called.
        if (polygon != null) {
            withCredentials(credentials -> requestManualSelectionLocations(polygon, listener, credentials));
        }
    }

    private void requestMaskedPhone(DriverCallEvent event, AuthCredentials authenticationInfo) {
        new MaskedPhoneRequest(authenticationInfo, getClientDetails(), getClientInfo(),
                response -> onMaskedPhoneResponse(event, response), error -> onMaskedPhoneError(error)).send();
    }

    /**
     * Auth errors go to the state machine and leave the progress layout alone. Other errors hide
     * it and show the message, and tapping the dialog restores the previous count.
     */
    private void onPassengerCountChangeError(PassengerCountChangeEvent event, APIError error) {
        logger.debug("PassengerCountChangeUpdateRequest, FAIL");
        if (error instanceof AuthError) {
            sendEventWithData(AuthErrorEvent.class, error);
        } else {
            hideProgressLayout();
            DialogUtils.showMessageDialog(getHost().getActivity(), error.getMessage(),
                    (dialog, which) -> onPassengerCountErrorDialogClick(event, dialog, which));
        }
    }

    private void onBottomButtonClick(View view) {
        handleBottomButtonClick(view);
    }

    /**
     * Failures are routed through ErrorDialogListener. Auth errors there go to the state machine,
     * and others show a dialog.
     */
    private void requestRideFeedbackDetails(long feedbackRideId, String feedbackToken, AuthCredentials authenticationInfo) {
        new GetRideFeedbackDetailsRequest(authenticationInfo, feedbackRideId, feedbackToken, getClientInfo(),
                getClientDetails(), new RideFeedbackDetailsListener(), new ErrorDialogListener()).send();
    }

    private void onTippingResponse(TippingResponse response) {
        logger.debug("POST RIDE TIPPING_DEBUG, response = " + response);
        if (isRideDialogShowing()) {
            rateYourRideDialog.close();
        }
    }

    private void refreshRiderStatus() {
        withCredentials(credentials -> requestRiderStatus(credentials));
    }

    private void callSupplierPhone(String phoneNumber, RideSupplier supplier) {
        // With CALL_PHONE granted, only the click is logged. Without it, the number is shown in a
        // dialog that must be closed through its own buttons.
        if (PermissionHelper.hasPermissions(getHost().getActivity(), "android.permission.CALL_PHONE")) {
            logDriverMaskedNumberClick(phoneNumber, supplier);
        } else {
            callDialog = new AddressDialog(getHost().getActivity(), phoneNumber, supplier,
                    rideSupplier -> updateRideSupplier(supplier, rideSupplier)
                    );
            callDialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing. A finishing activity's
            // window can no longer host it.
            if (!getHost().getActivity().isFinishing())
                callDialog.show();
        }
    }

    public AppStateController getErrorHandler() {
        // The controller is created on first access and reused after that.
        if (errorHandler == null) {
            errorHandler = new AppStateController();
        }

        return errorHandler;
    }

    public void reloadRideDetails() {

        // The camera moves only when animateCamera is set and a map controller exists.
        // animateCamera starts as false.
        if(animateCamera &&   getGoogleMapController() != null){
            getGoogleMapController().animateToRide();
        }
    }

    protected RideFeedbackParcel buildRideFeedbackParcel(HeartBeatResponse response) {
        RideFeedbackParcel rideFeedbackParcel = null;
        // Null is returned when the response or its feedback ride is missing. Driver and van ids
        // are null when the ride details or ride info are missing.
        if (response != null && response.getFeedbackRide() != null) {
            RideDetails rideDetails = response.getCurrentRideDetails();
            rideFeedbackParcel = new RideFeedbackParcel(response.getFeedbackRide(),
                    rideDetails != null && rideDetails.getRideInfo() != null ? rideDetails.getRideInfo().getDriverId() : null,
                    rideDetails != null && rideDetails.getRideInfo() != null ? rideDetails.getRideInfo().getVanId() : null,
                    rideDetails != null ? rideDetails.getEndRideFeedbackMessage() : null,
                    response.getRideSupplier());
        }
        return rideFeedbackParcel;
    }


    public PickupMapController getMapController() {
        return mapController;
    }

    /**
     * Resetting means the vehicle is no longer tracked. Markers and icons are then redrawn.
     */
    public void resetRideStatus() {
        updateRideStatus(false);
    }

    public void refreshAfterResume() {
        restartHeartBeat();
    }

    public void updateRideStatus(boolean isTrackingVehicle) {

        if (getGoogleMapController() != null) {
            getGoogleMapController().setTrackingVehicle(isTrackingVehicle);
            getGoogleMapController().refreshRideMarkers();

            //Update map icons.
            getGoogleMapController().updateMapIcons(getInfoWindowHeight());
        }
    }

    protected void sendImportantHeartbeat(boolean isOnlyBookFlow) {
        // These flags are set before reloadIfNotReady so the reload sees them. heartbeatPending is
        // cleared again once a heartbeat is sent.
        bookFlowTimerStopped = isOnlyBookFlow;
        heartbeatPending = true;
        logger.debug("sendImportantHeartbeat sending Heartbeat");
        reloadIfNotReady();
    }

    public void showProfilePaymentView(boolean shouldOpenPayment) {
        logger.debug("PROFILES, showProfilePaymentView");
        accountController.showPaymentView(false, false, shouldOpenPayment);
    }

    public void setAcceptedProposalController(AcceptedProposalController acceptedProposalController) {
        this.acceptedProposalController = acceptedProposalController;
    }

    protected void showRateYourRideDialog(final PostRideDataResponse responseData, final RideFeedbackParcel parcel) {
        // No second rating dialog is built while one is already showing, and none is built for a
        // finishing activity.
        if ((rateYourRideDialog == null || !rateYourRideDialog.isShowing()) && !getHost().getActivity().isFinishing()) {
            getDataProvider().getRideInfoRepository().setLastRideId(parcel.getRideId());
                rateYourRideDialog = new RateYourRideAndTippingDialog(getHost().getActivity(), responseData, new RideDetailsListener() {

                    private void sendRideFeedback(List<RideLabel> ridelabels, RideFeedbackParcel feedbackParcel, Integer rating,
                            String rideFeedback, AuthCredentials credentials) {
                        // Null or empty labels produce an empty id list, not a null one.
                        List<Integer> labelIds = new ArrayList<>();
                        if (ridelabels != null && !ridelabels.isEmpty()) {
                            for (RideLabel label : ridelabels) {
                                labelIds.add(label.getId());
                            }
                        }
                        new AddRideFeedbackRequest(credentials, getClientDetails(),
                                new RideFeedback(feedbackParcel.getRideId(), null, null, null, rating, null, rideFeedback, labelIds),
                                getClientInfo(), new AddRideFeedbackListener(feedbackParcel.getRideId()),
                                new RideFeedbackErrorListener()).send();
                    }

                    @Override
                    public void onRideDetailsLoaded(@Nullable Integer rating, @Nullable String rideFeedback, @Nullable List<RideLabel> ridelabels, @Nullable  Integer tipAdjustment, @Nullable Integer tipPercentage, @Nullable String tipValuesMParticle, @Nullable String tipText, @NonNull String tipCurrencySign, @Nullable Boolean isTippingOptedOut) {
                        logger.debug("onRateSubmit");

                        HashMap<String, String> eventSplunkAttributes = new HashMap<>();
                        eventSplunkAttributes.put("ride_id", String.valueOf(parcel.getRideId()));
                        eventSplunkAttributes.put("review_skipped", "No");
                        eventSplunkAttributes.put("review_rating", String.valueOf(rating));
                        AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, eventSplunkAttributes);

                        // With neither a fixed adjustment nor a percentage, no tip request is
                        // made. Otherwise the dialog is marked as tip-in-progress before
                        // submitTipping runs.
                        if (tipAdjustment == null && tipPercentage == null) {
                            hideProgressLayout();
                        } else {
                            showProgressLayout();
                            rateYourRideDialog.setTipInProgress(true);
                            String currencySign = tipCurrencySign;
                            submitTipping(tipAdjustment, tipPercentage, tipText, currencySign);
                        }

                        // A missing rating is stored as 0. The analytics attributes above and
                        // below still receive String.valueOf(null), which is "null".
                        LegacyMapViewModel.this.rating = rating == null ? 0 : rating;
                        KeyboardUtils.hideKeyboard(getHost().getActivity());
                        AnalyticsLogger.logCustomEvent("Review rating");
                        withCredentials(credentials -> sendRideFeedback(ridelabels, parcel, rating, rideFeedback, credentials));
                        HashMap<String, String> ride_rating_submitted_attributes = new HashMap<>();
                        ride_rating_submitted_attributes.put("ride_id", String.valueOf(parcel.getRideId()));
                        ride_rating_submitted_attributes.put("ride_rating", String.valueOf(rating));

                        ride_rating_submitted_attributes.put("num_of_labels_chosen", String.valueOf((ridelabels != null) ? ridelabels.size() : 0));
                        ride_rating_submitted_attributes.put("written_review", (TextUtils.isEmpty(rideFeedback)) ? "False" : "True");
                        if (tipValuesMParticle != null) {
                            ride_rating_submitted_attributes.put("selected_tip_value", tipValuesMParticle);
                        }
                        if (isTippingOptedOut != null) {
                            ride_rating_submitted_attributes.put("opt_out_tip", (isTippingOptedOut ? "Yes" : "No"));
                        }
                        ride_rating_submitted_attributes.put("tip_added", (TextUtils.isEmpty(tipText)) ? "False" : "True");
                        AnalyticsLogger.logCustomProperty("ride_review_submitted", MParticle.EventType.Other, ride_rating_submitted_attributes);
                        // The ride is dropped only when a repository exists. A null repository
                        // skips the drop.
                        if (getRideRepository() != null) {
                            getRideRepository().dropIfExist(parcel.getRideId());
                        }
                        sendEvent(OnRateRideSubmittedEvent.class);
                    }

                    @Override
                    public void onRideDetailsCleared() {
                        logger.debug("onRateDismissed");
                        getDataProvider().getFeedbackRepository().setFeedbackSent(parcel.getRideId());

                        HashMap<String, String> eventSplunkAttributes = new HashMap<>();
                        eventSplunkAttributes.put("ride_id", String.valueOf(parcel.getRideId()));
                        eventSplunkAttributes.put("review_skipped", "Yes");
                        // A skipped review is reported with a rating of -1.
                        eventSplunkAttributes.put("review_rating", String.valueOf(-1));
                        AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, eventSplunkAttributes);

                        feedbackSubmitted = true;
                        Optional<AuthCredentials> authenticationInfoHelper = getDataProvider().getCredentialsRepository().getCredentials();
                        if(authenticationInfoHelper.isPresent()) {
                            long userId = authenticationInfoHelper.get().getId();
                            SerializableUserHelpInfo userInfo = getDataProvider().getUserHelpRepository().getUserHelpInfoById(userId);
                            if (userInfo != null) {
                                // A last ride id of -1 clears the ride stored in this user's help
                                // info.
                                userInfo.setLastRideId(-1L);
                                getDataProvider().getUserHelpRepository().updateUserHelpInfo(userId, userInfo);
                            }
                        }
                        onFeedbackSkipped();
                        if (getRideRepository() != null) {
                            getRideRepository().dropIfExist(parcel.getRideId());
                        }

                        AnalyticsLogger.logCustomProperty("ride_review_x_button_click", "ride_id", String.valueOf(parcel.getRideId()), MParticle.EventType.Other);

                        openInterModalTopView();
                        sendEvent(OnRateRideDismissedEvent.class);
                    }
                });
                // The dialog cannot be dismissed by back press or an outside touch. It closes only
                // through its own callbacks.
                rateYourRideDialog.setCancelable(false);
                rateYourRideDialog.setRideId(parcel.getRideId());

            if (!getHost().getActivity().isFinishing()) {

                logger.debug("showRateYourRideDialog: showing");
                rateYourRideDialog.show();
                // The double-brace map is an anonymous subclass that reads tripSupportButton when
                // it is built, so tripSupportButton must be set by this point.
                AnalyticsLogger.logCustomProperty("ride_review_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(parcel.getRideId()));
                    put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());
                }});
            } else {
                // The activity is finishing, so the dialog is not shown and the state machine gets
                // the cancelled event instead.
                sendEvent(OnRateRideCancelledEvent.class);
            }
        } else {
            // This branch only logs why nothing was shown. No rate-ride event is sent from here.
            Dialog dialog = rateYourRideDialog;
            logger.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s",
                    getHost().getActivity().isFinishing(), dialog != null && dialog.isShowing()));
        }
    }
}
