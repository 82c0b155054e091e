package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.mparticle.MParticle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.lifecycle.LifecycleHandler;
import mvvm.core.ViewAction;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.logs.trip.publictransport.PublicTransportShowRideDetailsTapAnalyticsLog;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.ActionBanner;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.dialog.BoardingPassDialog;
import via.rider.eventbus.event.RideAcceptedEvent;
import via.rider.eventbus.event.TippingEvent;
import via.rider.frontend.config.concession.ConcessionInfo;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideOption;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.TippingRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.concessions.SetConcessionResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.RouteMarkerManager;
import via.rider.model.RiderStatus;
import via.rider.model.RouteSegment;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.StartActivityAction;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.rider.util.PermissionHelper;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Bridges the legacy map screen callbacks into the state machine through events and view actions.
 */
public class LegacyMapViewModel extends BaseViewModel<State<?>>
    implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

  private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

  protected interface ActionCallback2 {
    void onAccept();
    void onCancel();
  }

  private class SuggestionsErrorListener implements ErrorListener {
    /**
     * Nothing is refreshed when the suggestions dialog has already been closed.
     */
    private void onErrorDialogClicked(DialogInterface dialog, int which) {
      if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
        suggestionsDialog.refresh();
      }
    }

    @Override
    public void onErrorResponse(APIError error) {
      // Auth errors go to the state machine rather than a dialog. Other errors show a dialog whose
      // click refreshes the suggestions dialog if it is still open.
      if (error instanceof AuthError) {
        fireEventWithPayload(AuthErrorEvent.class, error);
      } else {
        getHost().getActivity().showApiErrorDialog(error, (dialog, which) -> onErrorDialogClicked(dialog, which));
      }
    }
  }

  private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
    @Override
    public void onResponse(HeartBeatResponse response) {
      // rideStatusChanged is read when the response arrives, not when the request was sent.
      handleHeartBeatResponse(response, rideStatusChanged);
    }
  }

  interface RideOptionsCallback {
    void onRideOptionsLoaded(List<RideOption> options);
  }

  private PickupMapController mapController;
  private ImageView loaderImage;
  private View progressLayout;

  private TripSupportButtonNew tripSupportButton;
  private BoardingPassDialog boardingPassDialog;
  private boolean flagB;
  private boolean locationPermissionGranted;
  private boolean isBottomSheetShown;
  private LocationCallback locationCallback;
  private LocationSource.OnLocationChangedListener locationChangedListener;

  private RiderStatus riderStatus;
  private RideStatus rideStatus;
  private TicketToggleButtonNew ticketToggleButton;
  private ConcessionViewModel ticketView;
  private ActionBanner popupDialog;

  private LegacyRideController legacyRideController;
  private Long rideId;
  private boolean analyticsTracked;
  private GenericBottomSheetView bottomSheetView;
  private boolean feedbackPending;
  private AnimationDrawable loadingAnimation;
  private String acceptMessage;
  private boolean hasPendingAnnouncement = false;

  private Optional<String> originAddress = Optional.empty();

  /**
   * Returns 0 when there is no ticket toggle, so callers can add the value without a null check.
   */
  private int getTicketToggleValue() {
    if (ticketToggleButton != null) {
      int buttonHeight = ticketToggleButton.measureVisibleHeight(true);
      return buttonHeight;
    }
    return 0;
  }

  /**
   * Shows the popup when its show_method matches the given method, otherwise continues through the
   * callback.
   */
  private void showPopupIfMatches(
      String method, boolean shouldShowOkPopup, ActionCallback2 callback, GetPopupResponse popup) {
    if (!TextUtils.isEmpty(popup.getPopupMessage())
        && !TextUtils.isEmpty(popup.getShowMethod())
        && popup.getShowMethod().equals(method)) {
      // Only a "post_book" popup with shouldShowOkPopup gets the single-button dialog. Every other
      // matching popup gets the two-button dialog, even a "post_book" one.
      if (popup.getShowMethod().equals("post_book") && shouldShowOkPopup) {
        showOkayPopup(popup, callback);
      } else {
        showPopupWithCancel(popup, callback);
      }
    } else {
      // A popup with no message, no show method, or a different show method resolves through
      // onCancel right away, so the caller's flow still continues.
      callback.onCancel();
    }
  }

  private void onPickupWalkingRouteChanged(RouteSegment points) {
    logger.debug("Pickup Walking Route Change Observed");
    if (getGoogleMapController() != null) {
      getGoogleMapController().showPickupWalkingRoute(points);
    }
  }

  private void logCameraPermissionResult(boolean approved) {
    AnalyticsLogger.logCustomProperty(
        "camera_permission_result",
        MParticle.EventType.Transaction,
        new HashMap<String, String>() {
          {
            put("ride_id", String.valueOf(getLastKnownRideId2()));
            put("action", approved ? "approve" : "dismiss");
          }
        });
  }

  @SuppressLint("MissingPermission")
  private void sendFeedbackEmail(String text) {
    logger.debug("Send Feedback. emailAddress = " + text);
    EmailUtils.composeFeedbackEmail(
        getRepositories().getCredentialsRepository().getCredentials(),
        text,
        getLastKnownRideId2(),
        intent -> {
          startEmailIntent(intent);
        });
  }

  private ActionBanner showPopupWithCancel(GetPopupResponse popup, ActionCallback2 callback) {
    return DialogUtils.showConfirmDialog(
        getHost().getActivity(),
        popup.getPopupHeader(),
        popup.getPopupMessage(),
        getHost().getActivity().getString(hannover.rider.R.string.confirm),
        (dialog, which) -> {
          callback.onCancel();
        },
        getHost().getActivity().getString(hannover.rider.R.string.cancel_ride),
        (dialog, which) -> {
          callback.onAccept();
        },
        false);
  }

  private UserHelpInfoRepository getUserHelpInfoRepository() {
    return getRepositories().getUserHelpInfoRepository();
  }

  private void handleApiError(APIError error) {
    logger.error(
        "CommonMapActivity.OnErrorResponse APIError: "
            + error.getClass().toString()
            + ": "
            + error.getMessage());
    if (error instanceof AuthError) {
      fireEventWithPayload(AuthErrorEvent.class, error);
    } else {
      getErrorHandler().handleError(error);
      // Only one error dialog is kept on screen. Later errors still reach the error handler, but
      // they open no new dialog while one is showing.
      if (popupDialog == null || !popupDialog.isShowing()) {
        popupDialog =
            getHost()
                .getActivity()
                .showApiErrorDialog(
                    error,
                    (dialog, which) -> dismissErrorBanner(error, dialog, which));
      }
    }
  }

  private ConcessionInfo getConcessionToggleConfig() {
    return getRepositories().getAppConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
  }

  private void logRideStatusEvent(String eventName) {
    Map<String, String> dimensions = new HashMap<>();
    if (getRideRepository().getRideId().isPresent()) {
      dimensions.put("ride_id", String.valueOf(getRideRepository().getRideId().orElse(null)));
    }
    if (HeartBeatManager.getInstance().getRideStatus() != null) {
      dimensions.put("ride_status", HeartBeatManager.getInstance().getRideStatus().name());
    }
    if (getMapController() != null) {
      dimensions.put("is_route_shown", getMapController().isRouteShown() ? "Yes" : "No");
      dimensions.put("is_route_tasks_shown", !mapController.isRouteTasksShown() ? "No" : "Yes");
    }
    AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, dimensions);
  }

  private void reloadIfNotReady() {
    // A location request and a heartbeat are sent only while flagB is false.
    if (!flagB) {
      requestCurrentLocation();
      withCredentials(this::sendHeartBeat);
    }
  }

  private ActionBanner showOkayPopup(GetPopupResponse popup, ActionCallback2 callback) {
    return DialogUtils.showOkDialog(
        getHost().getActivity(),
        popup.getPopupHeader(),
        popup.getPopupMessage(),
        getHost().getActivity().getString(hannover.rider.R.string.okay),
        (dialog, which) -> {
          callback.onCancel();
        });
  }

  private ViewAction<StartActivityAction> buildShowRideDetailsAction(
      @NonNull InterModalData interModalData) {
    // Any status other than ACCEPTED or BOARDED, including null, is reported as FINISHED. The
    // clamped value is written into interModalData, so the started activity sees it too.
    RideStatus currStatus = HeartBeatManager.getInstance().getRideStatus();
    if (!RideStatus.ACCEPTED.equals(currStatus) && !RideStatus.BOARDED.equals(currStatus)) {
      currStatus = RideStatus.FINISHED;
    }
    interModalData.setRideStatus(currStatus);
    AnalyticsTracker.getInstance()
        .trackAnalyticsLog(
            new PublicTransportShowRideDetailsTapAnalyticsLog(
                currStatus, null, interModalData.getProposalUUID()));
    return new ViewAction<>(
        "start_activity",
        new StartActivityAction(
            MultilegRouteActivity.newIntent(
                getApplication(), interModalData.getProposalUUID(), interModalData, null, null, null, null, 10000, null),
            16));
  }

  private void sendRideRequest(TippingEvent tippingEvent, AuthCredentials credentials) {
    BaseRequest request =
        new TippingRequest(
                credentials,
                getRequestContext(),
                getClientInfo(),
                tippingEvent.getTipAmount() == null ? tippingEvent.getTipOption() : null,
                tippingEvent.getTipAmount(),
                this::onTippingResponse,
                this::handleApiError);
    request.send();
  }

  private void handlePoiError(APIError error) {
    // Rethrowing the error lets the catch clauses sort it by type. Auth errors go to the state
    // machine, and anything else is only logged, with no dialog shown.
    try {
      throw error;
    } catch (AuthError e) {
      fireEventWithPayload(AuthErrorEvent.class, e);
    } catch (Exception e) {
      logger.error("getPoiRequest:error", error);
    }
  }

  private void onDropoffWalkingRouteChanged(RouteMarkerManager markers, RouteSegment points) {
    logger.debug("Dropoff Walking Route Change Observed");
    if (getGoogleMapController() != null) {
      getGoogleMapController().showDropoffWalkingRoute(points, markers);
    }
  }

  private void logEventWithParams(@NonNull String eventName, @Nullable HashMap<String, String> params) {
    AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Other,
        new HashMap<String, String>() {
          {
            // The literal "null" is logged when there is no ride id. tripSupportButton must
            // already be set, or building this map fails.
            put("ride_id",
                getRideRepository().getRideId().isPresent()
                    ? String.valueOf(getRideRepository().getRideId().get())
                    : "null");
            put(
                "state",
                tripSupportButton.getIconStateForMParticle());
            put("phase", resolveAnalyticsScreenName());
            if (params != null && !params.isEmpty()) {
              putAll(params);
            }
          }
        });
  }

  private WavInfo resolveWavInfo() {
    GetAccountResponse account = getRepositories().getAccountRepository().getCachedAccount();
    // The cached account is preferred. Without it, the WAV info is read through the account data
    // chain, and the result is null if that chain fails.
    return account == null
        ? ObjectUtils.resolveOrNull(() -> getWavInfoFromAccount())
        : account.getWavInfo();
  }

  private void onPersonalMeterInfoLoaded(PersonalMeterInfoResponse response) {
    // The progress layout is hidden even when the response is null, so a failed load does not
    // leave the loader spinning.
    hideProgressLayout3();
    if (response != null) {
      showAnnouncementDialog(response.getPersonalMeterInfo());
    }
  }

  private void updateProgressLayout(Boolean value) {
    // value is unboxed, so a null Boolean throws instead of hiding the progress layout.
    if (value) {
      showProgressLayout3();
    } else {
      hideProgressLayout3();
    }
  }

  private void logProposalChangeEvent(
      String eventName,
      int initialPassengers,
      int updatedPassengers,
      Long rideId,
      Long rideCost,
      String selectedProposal,
      String origPaxTypes,
      String newPaxTypes,
      int initialExtraItems,
      int updatedExtraItems,
      String origExtraItemsTypes,
      String newExtraItemsTypes) {
    Map<String, String> attributes = new HashMap<>();
    attributes.put("orig_pax", String.valueOf(initialPassengers));
    attributes.put("new_pax", String.valueOf(updatedPassengers));
    attributes.put("ride_id", String.valueOf(rideId));
    // The phase is "wfr" when a ride id exists and "set_pu_do" otherwise. A null ride id is logged
    // as the string "null".
    attributes.put("phase", rideId != null ? "wfr" : "set_pu_do");
    if (!TextUtils.isEmpty(origPaxTypes)) {
      attributes.put("orig_pax_types", origPaxTypes);
    }
    if (!TextUtils.isEmpty(newPaxTypes)) {
      attributes.put("new_pax_types", newPaxTypes);
    }
    if (!TextUtils.isEmpty(selectedProposal)) {
      attributes.put("user_selection", selectedProposal);
    }
    if (rideCost != null) {
      attributes.put("new_proposal_price", String.valueOf(rideCost));
    }
    attributes.put("orig_extra_items", String.valueOf(initialExtraItems));
    attributes.put("new_extra_items", String.valueOf(updatedExtraItems));
    if (!TextUtils.isEmpty(origExtraItemsTypes)) {
      attributes.put("orig_extra_items_types", origExtraItemsTypes);
    }
    if (!TextUtils.isEmpty(newExtraItemsTypes)) {
      attributes.put("new_extra_items_types", newExtraItemsTypes);
    }
    AnalyticsLogger.logCustomProperty(eventName, MParticle.EventType.Transaction, attributes);
  }

  private void sendUpdateRequest(long proposalId, String proposalType) {
    withCredentials(credentials -> performUpdateRequest(proposalId, proposalType, credentials));
  }

  private void showProgressLayout3() {
    logger.debug("showProgressLayout()");
    progressLayout.setVisibility(View.VISIBLE);
    // The background must be set before it is read back, and the marker_loader resource has to be
    // an AnimationDrawable for the cast to succeed.
    loaderImage.setBackgroundResource(hannover.rider.R.drawable.marker_loader);
    loadingAnimation = (AnimationDrawable) loaderImage.getBackground();
    loadingAnimation.start();
  }

  /**
   * A camera position is sent only in IdleState with a payload that carries a CorePayload. In any
   * other state an empty camera action is dispatched.
   */
  private void updateMapCamera() {
    if (getStateMachine().isStateInstanceOf(IdleState.class)
        && getCurrentState().getPayload() instanceof CorePayloadProvider) {
      CorePayload payload = ((CorePayloadProvider) getCurrentState().getPayload()).getCorePayload();
      CameraPosition position =
          new CameraPosition.Builder()
              .target(LocationUtils2.toMapsLatLng(payload.getCurrentMapLocation()))
              .zoom(ObjectUtils.resolveOrElse(() -> payload.getCameraZoomLevel(), 17f))
              .build();
      dispatchViewAction(
          new ViewAction<>(
              "map_camera_update_action",
              new MapCameraUpdatePayload(
                  CameraUpdateFactory.newCameraPosition(position),
                  payload.getCurrentMapLocation(),
                  new Event.Builder<>(MapMoveFinishedEvent.class).setPayload(position),
                  new Event.Builder<>(MapMoveCanceledEvent.class).setPayload(position))));
    } else {
      dispatchViewAction(new ViewAction<>("map_camera_update_action"));
    }
  }

  private void handlePrescheduleAcceptance(PrescheduleStatePayload payload) {
    // The proposal id is read first because updateProposalId takes it as input. The id from the
    // repository then replaces it as rideId.
    rideId = payload.getSelectedProposalContainer().getProposal().getProposalId();
    logger.debug("handleAcceptImmediatePrebookingProposalSentRequest opening SearchForDriverActivity");
    rideId = getRepositories().getProposalRepository().updateProposalId(rideId);
    openSearchForDriverActivity(
        rideId,
        payload.getSelectedProposalContainer().getRideSupplier(),
        false,
        false,
        false,
        false,
        payload.getSelectedProposalContainer().getProposal().getRideInfo(),
        true,
        false);
  }

  private WavInfo getWavInfoFromAccount() {
    return getRepositories().getAccountRepository().getAccountData().getAccountResponse().getWavInfo();
  }

  private void onAcceptMessageDismissed(DialogInterface dialogInterface, int index) {
    // The message is cleared before posting so that a later onOriginResolved goes straight to
    // postBook.
    acceptMessage = null;
    withCredentials(this::postBook);
  }

  @SuppressLint("MissingPermission")
  private void makeCall(String phoneNumber) {
    logger.debug("Generic call: making call to " + phoneNumber);
    PermissionHelper permissionHelper = new PermissionHelper();
    permissionHelper.requestPermissions(
        getHost().getActivity(),
        4,
        permissionGranted -> startCallOrDial(phoneNumber, permissionGranted),
        PermissionHelper.CALL_PHONE_PERMISSIONS);
  }

  private void onOriginResolved(LatLng origin) {
    // When there is an accept message, postBook is not called here. The message is shown first,
    // and onAcceptMessageDismissed clears it and then posts.
    if (!TextUtils.isEmpty(acceptMessage)) {
      showErrorDialog();
    } else {
      withCredentials(this::postBook);
    }
    // The manual selection welcome check runs on both branches, with an origin that may be null if
    // the response lacks it.
    checkManualSelectionWelcome(origin);
  }

  private void handleAcceptProposal(AcceptProposalResponse response) {
    refreshAfterResume();
    if (ConfigManager.KioskModeConfig.isKioskModeEnabled()) {
      KioskModeUserManager.getInstance().startWaitAfterBookingTimer();
    }

    getEventBus().post(new RideAcceptedEvent(
        ObjectUtils.resolveOrNull(() -> response.getRideDetails().getRideId())));

    // acceptMessage must be stored before onOriginResolved runs, because that method decides
    // between the dialog and postBook from it.
    acceptMessage = response.getAcceptProposalMessage();
    // While an announcement is pending, neither the dialog nor postBook runs here.
    if (!hasPendingAnnouncement) {
      onOriginResolved(
          ObjectUtils.resolveOrNull(() -> response.getRideDetails().getRideInfo().getOrigin().getLatlng()));
    }
  }

  private void hideBottomSheet(View view) {
    if (bottomSheetView != null) {
      bottomSheetView.hide();
    }
  }

  private void handleUnhandledError(APIError error) {
    if (error instanceof AuthError) {
      fireEventWithPayload(AuthErrorEvent.class, error);
    } else {
      // The progress layout is hidden before the dialog so the loader does not remain behind it.
      hideProgressLayout3();
      getHost().getActivity().showApiErrorDialog(error, null);
    }
  }

  private void onConcessionResult(boolean checked, SetConcessionResponse response) {
    // The toggle state is changed and persisted only on an explicit success. A null response or a
    // null success flag leaves it unchanged.
    if (response != null && Boolean.TRUE.equals(response.getSuccess())) {
      ticketToggleButton.setChecked(checked);
      TicketToggleSharedPrefs.Companion.getInstance(getApplication()).setChecked(checked);
    }
    // Clickability is restored whatever the outcome, so a failed request does not leave the toggle
    // locked.
    ticketToggleButton.setClickable(true);
  }

  /**
   * Each receiver is null-checked on its own, so a missing controller does not stop the others
   * from getting the heartbeat.
   */
  private void dispatchHeartBeat(HeartBeatResponse response, boolean rideStatusChanged) {
    if (getErrorHandler() != null) {
      getErrorHandler().onHeartBeat(response, rideStatusChanged);
    }
    if (getGoogleMapController() != null) {
      getGoogleMapController().onHeartBeat(response, rideStatusChanged);
    }
    if (getMapController() != null) {
      getMapController().onHeartBeat(response, rideStatusChanged);
    }
  }

  private void updateBoardingPass(HeartBeatResponse response, RideDetails rideDetails) {
    if (response.getBoardingPass() != null) {
      boolean createdNow = false;
      // The dialog is built lazily and reused across heartbeats. createdNow lets a freshly built
      // dialog pop up even though it has not been displayed yet.
      if (boardingPassDialog == null) {
        boardingPassDialog = new BoardingPassDialog(getHost().getActivity());
        createdNow = true;
      }
      if (rideDetails.getRideInfo() != null) {
        boardingPassDialog.bind(response.getBoardingPass(), rideDetails.getRideInfo().getVanInfo());
      }
      // A null popUpDisplay counts as false. An existing dialog already on screen is not displayed
      // again, so repeated heartbeats do not stack it.
      if (response.getBoardingPass().popUpDisplay() != null
          && response.getBoardingPass().popUpDisplay()
          && (createdNow || !boardingPassDialog.isDisplayed())) {
        boardingPassDialog.setCloseable(true);
        boardingPassDialog.display(true);
      }
    } else {
      // A heartbeat without a boarding pass drops the reference, so the next pass builds a new
      // dialog.
      boardingPassDialog = null;
    }
  }

  private void showWelcomeMessage() {
    if (originAddress.isPresent()) {
      logger.debug("WELCOME_MESSAGE, Show ride message");
      DialogUtils.showMessageDialog(
          getHost().getActivity(),
          originAddress.get(),
          (dialog, which) -> {
            onDialogConfirmed(dialog, which);
          });
      // The address is cleared after it is shown, so the welcome message appears at most once per
      // stored address.
      originAddress = Optional.empty();
    }
  }

  private void setupLocationSource() {
    // The custom location source is installed only when the bottom sheet is shown and location
    // permission is granted.
    if (isBottomSheetShown && locationPermissionGranted) {
      getGoogleMapController()
          .getMap()
          .setLocationSource(
              new LocationSource() {
                @Override
                public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
                  // The listener and callback are kept in fields so that deactivate can remove
                  // exactly the updates that activate requested.
                  LegacyMapViewModel.this.locationChangedListener = onLocationChangedListener;

                  LocationProvider instance = LocationProvider.getInstance();
                  LegacyMapViewModel.this.locationCallback =
                      instance.requestLocationUpdates(LegacyMapViewModel.this.locationListener, 3000L);
                }

                @Override
                public void deactivate() {
                  LocationProvider.getInstance().removeLocationUpdates(LegacyMapViewModel.this.locationCallback);
                }
              });
    }
  }

  private void confirmAcceptProposal(ProposalStatePayload payload) {
    rideId = payload.getSelectedProposalContainer().getProposal().getProposalId();
    boolean isImmediateConfirmedProposal =
        payload.getSelectedProposalContainer().getProposalType().equals(ProposalType.PENDING);
    boolean shouldShowBookingConfirmation =
        payload.getSelectedProposalContainer().getProposal().getRideInfo().getShouldShowBookingConfirmation();

    // SearchForDriverActivity opens only for PENDING proposals or ones that ask for booking
    // confirmation. Otherwise this method only records rideId.
    if (isImmediateConfirmedProposal || shouldShowBookingConfirmation) {
      logger.debug("confirmAcceptProposal opening SearchForDriverActivity");
      rideId = getRepositories().getProposalRepository().updateProposalId(rideId);
      openSearchForDriverActivity(
          rideId,
          payload.getSelectedProposalContainer().getRideSupplier(),
          shouldShowBookingConfirmation,
          !isImmediateConfirmedProposal,
          false,
          false,
          payload.getSelectedProposalContainer().getProposal().getRideInfo(),
          false,
          true);
    }
  }

  private void onWelcomeCloseClicked(View view) {
    AnalyticsLogger.logCustomProperty("email_validation_welcome_message",
        "action_type", "close_popup", MParticle.EventType.Transaction);
    showWelcomeMessage();
    fireEvent(RefreshViewModelsFromLegacyEvent.class);
  }

  @SuppressLint("MissingPermission")
  private void logDriverMaskedNumberClick(String phoneNumber, RideSupplier rideSupplier) {
    // An empty number logs nothing and places no call.
    if (!TextUtils.isEmpty(phoneNumber)) {
      HashMap<String, String> attributes = new HashMap<>();
      if (rideSupplier == RideSupplier.SHARED_TAXI) {
        // Both branches sit inside the non-empty check, so these values are always "Yes".
        attributes.put("ask_for_call", TextUtils.isEmpty(phoneNumber) ? "No" : "Yes");
        attributes.put("provider", "sharedtaxi");
      } else {
        attributes.put("make_the_call", TextUtils.isEmpty(phoneNumber) ? "No" : "Yes");
        attributes.put("provider", "via");
      }
      if (getRideRepository() != null && getRideRepository().getRideId().isPresent()) {
        attributes.put("ride_id", String.valueOf(getRideRepository().getRideId().orElse(null)));
      }
      // The timestamp uses the device's default time zone.
      String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
      attributes.put("masked_number_clicked_ts", dateStr);
      attributes.put("call_driver_clicked_page", "wait for ride");
      // This put replaces the ask_for_call value set above. For non-shared-taxi rides it adds the
      // key with "False".
      attributes.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
      attributes.put("ride_supplier", rideSupplier.name());
      AnalyticsLogger.logCustomProperty("DriverMaskedNumber", MParticle.EventType.Navigation, attributes);
      makeCall(phoneNumber);
    }
  }

}
