package via.rider.viewmodel;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.HashMap;
import java.util.List;

import common.lifecycle.LifecycleHandler;

import via.rider.RiderConsts;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.ActionBanner;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.TripSupportMarker;
import via.rider.components.styles.ProposalStyle;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.googlemap.BookingMapController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.AppStateController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.AccountController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.PlusOneEvent;
import via.rider.frontend.config.concession.ConcessionInfo;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.WalkingDirectionsRequest;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.BatteryStateManager;
import via.rider.managers.PlusOneManager;
import via.rider.managers.TextStyleManager;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.InRideButtonType;
import via.rider.model.RiderStatus;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.util.WavUtils;
import via.rider.util.BatteryUtils;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;
import via.rider.util.TrackingUtils;
import via.statemachine.State;

public class LegacyMapViewModel extends BaseViewModel<State<?>> 
        implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private AnimationDrawable loadingAnimation;
    private Integer rating;
    private MapStateHolder mapState;
    private GoogleMap googleMap;
    private boolean infoWindowOpen;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private TextView pickupTimeView;
    private View rideInfoView;
    private TextView dropoffEtaText;
    private RelativeLayout sharedTaxiLayout;
    private ImageView pickupClockIcon;
    private boolean isBoardedScreenPending;
    private ActionBanner noShowDialog;
    private InRideLocationButton inRideLocationButton;
    private boolean animateCamera;
    private Long rideId;
    private boolean wasRideStatusChanged;
    private boolean heartbeatPending;
    private boolean hasWalkingPath;
    private TripSupportButtonNew tripSupportButton;
    private TicketToggleButtonNew ticketToggleButton;
    private ConcessionViewModel concessionViewModel;
    private RideStatus rideStatus;
    private BookingMapController googleMapController;
    private boolean isInRide;
    private PickupMapController pickupMapController;
    private RiderStatus riderStatus;
    private LegacyRideController legacyRideController;
    private boolean feedbackPending;
    private AppStateController appStateController;
    private InRideController inRideController;
    private AccountController accountController;
    private boolean dropoffEtaShown = false;
    /**
     * The default is the 30000 ms browse interval. Boarding lowers it, and cancellation restores
     * it.
     */
    private int heartbeatIntervalMs = 30000;
    /**
     * VIA is the supplier restored whenever a ride ends or the map resets.
     */
    private RideSupplier rideSupplier = RideSupplier.VIA;
    private boolean isRideDetailsPending = false;

    protected interface ActionCallback2 {
        void onCancel();

        void onAccept();
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            getErrorHandler().handle(error);
            hideProgressLayout();

            // The error handler and hiding the progress layout always run. The event or dialog is
            // only shown while a pickup marker exists.
            if (getGoogleMapController().getPickupMarker() != null) {
                // Rethrowing the error lets the catch clauses pick the branch by type. AuthError
                // must stay above APIError, or auth failures would land in the generic branch.
                // Nothing is thrown out of this block, because the error is always an APIError.
                try {
                    throw error;
                } catch (AuthError ex) {
                    sendEvent(AuthErrorEvent.class, ex);
                } catch (APIError ex) {
                    logger.debug("Cancel ride error");
                    getHost().getActivity().showApiError(ex, null);
                }
            }
        }
    }

    private class HeartBeatListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            // The flag is read when the response arrives, not when the request was sent.
            processHeartBeat(response, wasRideStatusChanged);
        }
    }

    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> manualSelectionLocations);
    }

    /**
     * Passenger count changes need the feature toggle on and no request from the heartbeat to
     * disable them while waiting for the ride. The FALSE fallback means a response without
     * passenger count change info does not block the change.
     */
    private boolean isPassengerCountChangeAllowed(HeartBeatResponse response) {
        return getSession().getFeatureToggleRepository().isPassengerCountChangeEnabled()
                && !(Boolean) ObjectUtils.resolveOrElse(() -> response.getPassengerCountChangeInfo()
                .shouldDisablePassengerCountChangeInWFR(), Boolean.FALSE);
    }

    private void onRideStatusBoarded(RideDetails rideDetails, HeartBeatResponse response) {
        logger.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + wasRideStatusChanged);
        getInRideController().updateFromHeartBeat(response);
        // HbBoardedEvent is sent only while not yet in BoardedState and only once the map exists.
        // This keeps repeated boarded heartbeats from re-entering the state.
        if (!(getCurrentState() instanceof BoardedState) && googleMap != null) {
            sendEvent(HbBoardedEvent.class, response);
            getInRideController().setOnActionClickListener(view -> onBoardedActionClick(view));
        }

        setupMapListeners();

        if (dropoffEtaText != null) {
            Double etaTime = rideDetails.getRideInfo().getDropoff().getEtaTime();
            // A missing, zero or negative ETA counts as not shown. The flag later decides what
            // hideAllLayouts hides.
            if (etaTime != null && etaTime > 0.0) {
                String etaText = DateUtils2.formatEtaTime(etaTime);
                dropoffEtaText.setText(etaText);
                dropoffEtaShown = true;
                logger.debug("onRideStatusBoarded, time = " + etaText);
            } else {
                dropoffEtaShown = false;
            }
            refreshDropoffEta();
        }

        dismissBoardingPassDialog();
        setBottomPanelExpanded(false);

        // The one-time boarding transition runs only on the heartbeat where the status changed.
        // Later boarded heartbeats only refresh the views, the interval and the map.
        if (wasRideStatusChanged) {
            TrackingUtils.reportLocation("ForterSDK: rider boarded, report location",
                    getSession().getFeatureToggleRepository().isFortedSdkEnabled());
            riderStatus = RiderStatus.ACCEPTED_RIDE;
            rideId = null;
            getBookRideFlowController().setBookingPhase(BookingPhase.BOOKED);
            getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.NO_BUTTON);
            applyRideSupplier(rideSupplier);

            if (!getSession().getRideStateRepository().isAccepted()) {
                getSession().getRideStateRepository().setAccepted(true);
            }

            updateRideInfoViews();
            hideAllLayouts(!dropoffEtaShown);
            isBoardedScreenPending = false;
            refreshMapButtons();

            if (getGoogleMapController() != null) {
                getGoogleMapController().cancelRideRequest();
            }

            AnalyticsLogger.logCustomProperty("In Ride Screen Opened", MParticle.EventType.Other,
                    new HashMap<String, String>() {
                {
                    // tripSupportButton must already be set here, because it is dereferenced
                    // without a check.
                    put("live_support_icon_state", LegacyMapViewModel.this.tripSupportButton.getIconStateForMParticle());
                    put("tip_available",
                            rideDetails != null && rideDetails.getRideInfo() != null
                            && rideDetails.getRideInfo().isShowTipping() ? "Yes" : "No");
                    put("feed_type",
                            response.getTaboolaNewsfeedConfig() != null
                            && response.getTaboolaNewsfeedConfig().isShowTaboolaNewsfeed() ? "taboola" : "N/A");
                }
            });

            onBoardedScreenOpened();
            showBoardedMessages();
        }

        // While boarded, the heartbeat runs every 10000 ms, or at the BOARDED delay in battery
        // efficient mode. The comparison avoids rescheduling on every heartbeat.
        if (!BatteryEfficientModeManager.getInstance().isEnabled()) {
            if (heartbeatIntervalMs != 10000) {
                changeHeartBeatDelay(10000, "Ride Boarded");
            }
        } else {
            BatteryEfficientModeManager.EfficientHeartbeatDelayType delayType = BatteryEfficientModeManager.EfficientHeartbeatDelayType.BOARDED;
            if (heartbeatIntervalMs != delayType.getHeartbeatDelayInMillis()) {
                changeHeartBeatDelay(delayType.getHeartbeatDelayInMillis(), "Ride Boarded - battery efficient");
            }
        }

        if (getGoogleMapController() != null) {
            LatLng destination = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo()
                    .getDestination().getLatlng().getGoogleStyleLatLng());
            LatLng dropoff = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo()
                    .getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());

            // Switch the location button to the car only on the first entry into the boarded state
            if (getCurrentState() instanceof BoardedState && !(getPreviousState() instanceof BoardedState) && wasRideStatusChanged) {
                if (inRideLocationButton != null) {
                    inRideLocationButton.setButtonType(InRideButtonType.CURRENT_CAR_LOCATION);
                }
            }

            logger.debug("BOARDED: dropoffPosition = " + dropoff);
            if (dropoff != null) {
                getGoogleMapController().setDropoffPosition(dropoff);
                refreshDropoffEta();
                changeMapPaddingsInRide(null);
            }

            // Walking directions need both the dropoff and the destination. If either is missing,
            // only an error is logged.
            if (getGoogleMapController().getWalkingMapHelper().shouldShowWalkingPath(dropoff)
                    && mapState.getWalkingDirectionsController().isEnabled()) {
                if (dropoff != null && destination != null) {
                    mapState.getWalkingDirectionsController().fetchWalkingDirections(getHost().getActivity(),
                            new WalkingDirectionsRequest(dropoff, destination));
                } else {
                    logger.error("Could not fetch dropoff walking directions, dropoff=" + dropoff + ", destination=" + destination);
                }
            }
        }

        refreshMapButtons();
    }

    private void updateMapIconsForSupplier(RideSupplier supplier) {
        setMapIcons(supplier, null, null);
    }

    private boolean isPrescheduleStateActive() {
        return getStateHolder().isStateInstanceOf(PrescheduleState.class);
    }

    private void startWavCall(View view) {
        RiderProfile riderProfile = getSession().getRiderRepository().getLoginData().getRiderAccount().getRiderProfile();
        // Silent mode is used when WAV is not yet enabled on the account. The same flag decides
        // whether auto recenter is enabled afterwards.
        boolean isSilent = !accountController.isWavEnabled();

        WavUtils.toggleWav(getHost().getActivity(), accountController.getWavInfo(), riderProfile,
                (Boolean isRideRefreshActive) -> setRideRefreshActive(isRideRefreshActive),
                isSilent, response -> storeWavInfo(response), error -> handleRequestError(error),
                () -> setAutoRecenterEnabled(isSilent), WavUtils.Source.MAP, true);
    }

    private void requestPassengerCountEstimate(PlusOneEvent event, FeatureToggleRepository repository,
            PlusOneManager plusOneManager, AuthCredentials credentials) {
        // Without a stored ride id, the estimate is requested with a null ride id. Plus-one types
        // are sent only when they are enabled and an accepted proposal is active.
        BaseRequest request = new PassengerCountChangeEstimateRequest(event.getPassengerCount(),
                (Long) getRideRepository().getRideId().orElse(null), credentials, getDeviceInfo(), getClientInfo(),
                repository.isPlusOneTypesEnabled() && getAcceptedProposalController().isActive()
                        ? plusOneManager.getPlusOneTypes() : null,
                response -> onPassengerCountEstimateReceived(event, response),
                error -> onPassengerCountEstimateError(event, error));
        request.send();
    }

    private void onConcessionsReceived(Integer concessionId, GetConcessionsResponse response) {
        if (response != null) {
            boolean checked = false;
            List<Integer> concessionIds = response.getConcessionIds();
            // The ticket toggle is checked only if the returned ids contain this concession. The
            // result is mirrored into shared preferences. A null response leaves both unchanged.
            if (!ListUtils.isEmpty(concessionIds) && concessionIds.contains(concessionId)) {
                checked = true;
            }
            ticketToggleButton.setChecked(checked);
            TicketToggleSharedPrefs.Companion.getInstance(getApplication()).setChecked(checked);
        }
    }

    private void onDialogConfirmed(DialogInterface dialogInterface, int i) {
        // The WAV support referral is shown 150 ms after confirmation, on the main thread.
        ActivityUtil.scheduleOnMainThread(this::showWavSupportReferral, 150L);
    }

    private void onRideStatusCancelled() {
        logger.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + wasRideStatusChanged);
        // Handle the cancellation now, or remember it when it has to be skipped for this heartbeat
        if ((wasRideStatusChanged && !hasWalkingPath) || (!wasRideStatusChanged && feedbackPending)) {
            logger.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
            riderStatus = RiderStatus.NONE;
            rideId = null;
            feedbackPending = false;
            rideSupplier = RideSupplier.VIA;

            clearRideRepositories();

            if (getRideRepository() != null) {
                getRideRepository().drop();
            }

            if (getGoogleMapController() != null) {
                getGoogleMapController().resetRideMode();
            }

            // The heartbeat goes back to the 30000 ms browse interval. It is only rescheduled when
            // the interval actually differs.
            if (heartbeatIntervalMs != 30000) {
                changeHeartBeatDelay(30000, "Ride Canceled");
            }

            resetPickup();
        } else {
            logger.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
            // This also covers an unchanged status with nothing pending, so the following
            // unchanged heartbeat completes the reset.
            feedbackPending = true;
        }
    }

    private void setMapIcons(RideSupplier rideSupplier, @Nullable String optionalText, @Nullable String supplierGroupName) {
        if (getGoogleMapController() != null) {
            Drawable destinationIcon;
            // Only the VIA, VIA_PRIVATE and FLEX branch updates the status text and refreshes the
            // booking buttons. The other suppliers only swap marker icons. Any unlisted supplier
            // leaves the icons as they were.
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    // The multi_providers group gets the inter-modal style and the public
                    // transport marker. A non-empty optionalText replaces the style's default
                    // text.
                    if ("multi_providers".equals(supplierGroupName)) {
                        ProposalStyle.ConfirmProposalButtonStyle style = ProposalStyle.ConfirmProposalButtonStyle.INTER_MODAL_PROPOSAL;

                        if (TextUtils.isEmpty(optionalText)) {
                            showStatusText(style.getTextId(), style.getProposalButtonBackgroundId(), style.getTextColor());
                        } else {
                            showStatus(optionalText, style.getProposalButtonBackgroundId(), style.getTextColor());
                        }

                        destinationIcon = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER);
                    } else {
                        ProposalStyle.ConfirmProposalButtonStyle style;
                        // A stored ride schedule switches the confirm style to the prebooked one.
                        if (RideScheduleRepository.getInstance().getRideSchedule() == null) {
                            style = ProposalStyle.ConfirmProposalButtonStyle.VIA_PROPOSAL;
                        } else {
                            style = ProposalStyle.ConfirmProposalButtonStyle.PREBOOKED_PROPOSAL;
                        }
                        showStatusText(style.getTextId(), style.getProposalButtonBackgroundId(), style.getTextColor());

                        destinationIcon = SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PICKUP_MARKER);
                    }

                    getBookRideFlowController().refreshButtons();

                    getGoogleMapController().setDestinationIcon(destinationIcon);
                    getGoogleMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));

                    getGoogleMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_MARKER));
                    getGoogleMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getGoogleMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.SHARED_TAXI_MARKER));
                    getGoogleMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.MARKER_ORIGIN_TAXI));
                    getGoogleMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case PUBLIC_TRANSPORT:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.PUBLIC_TRANSPORT_MARKER));
                    getGoogleMapController().setVanIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.ORIGIN_PIN));
                    getGoogleMapController().setMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                default:
                    break;
            }
        }
    }

    private BatteryEfficientModeReason getBatteryEfficientModeReason() {
        BatteryEfficientModeReason reason = BatteryEfficientModeReason.NONE;
        // The mode stays NONE unless the A/B flag is on. Power save takes precedence over low
        // battery.
        if (getSession().getAbTestRepository().isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            BatteryStateManager batteryStateManager = BatteryStateManager.getInstance(getHost().getActivity());
            // An override level, when present, replaces the measured battery level.
            int batteryLevel = batteryStateManager.hasOverrideLevel()
                    ? batteryStateManager.getOverrideLevel() : BatteryUtils.getBatteryLevel().intValue();
            if (BatteryUtils.isPowerSaveModeOn()) {
                reason = BatteryEfficientModeReason.POWER_SAVE_ON;
            } else if (batteryLevel <= getSession().getAbTestRepository().getABIntegerVariable("battery_efficient_mode_threshold",
                    RiderConsts.DEFAULT_BATTERY_EFFICIENT_MODE_THRESHOLD).intValue()
                    && !BatteryUtils.isCharging()) {
                reason = BatteryEfficientModeReason.LOW_BATTERY;
            }
        }
        return reason;
    }

    private boolean isRideDialogShowing() {
        return rateYourRideDialog != null && rateYourRideDialog.isShowing();
    }

    private void onRideStatusNoShow(RideDetails rideDetails) {
        logger.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + wasRideStatusChanged);
        // Only the heartbeat that reports the change resets the ride. The boarding pass dialog is
        // dismissed on every no-show heartbeat.
        if (wasRideStatusChanged) {
            riderStatus = RiderStatus.NONE;
            rideId = null;

            showRideInfoLayouts();
            hideAllLayouts(true);
            clearRideRepositories();

            // A non-empty no-show message is shown at most once at a time, and the reset is left
            // to the dialog's cancel callback. Without a message, the map returns to browse
            // immediately.
            if (!TextUtils.isEmpty(rideDetails.getNoShowMessage())) {
                if ((noShowDialog == null || !noShowDialog.isShowing())) {
                    noShowDialog = DialogUtils.showMessageDialog(getHost().getActivity(), rideDetails.getNoShowMessage(), this::onDialogCancel);
                }
            } else {
                resetToBrowseState();
            }
        }

        dismissBoardingPassDialog();
    }

    private void showPickupTime(boolean hideClockIcon) {
        String pickupTime = getAcceptedProposalController().getPickupTimeText();
        // An empty pickup time leaves all pickup views untouched.
        if (!TextUtils.isEmpty(pickupTime)) {
            logger.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + pickupTime);
            boolean isSharedTaxi = getAcceptedProposalController().getRideSupplier() == RideSupplier.SHARED_TAXI;
            pickupTimeView.setText(pickupTime);
            TextStyleManager.getInstance().applyStyle(getApplication(), pickupTimeView);
            sharedTaxiLayout.setVisibility(isSharedTaxi ? View.VISIBLE : View.GONE);
            pickupClockIcon.setImageResource(isSharedTaxi ? hannover.rider.R.drawable.ic_pu_clock_st
                    : hannover.rider.R.drawable.ic_pu_clock);
            pickupClockIcon.setVisibility(hideClockIcon ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isWalkingMapActivatedInPolygon() {
        logger.debug("isWalkingMapActivatedInPolygon called");
        if (getGoogleMapController() != null && getGoogleMapController().getPickupMarker() != null) {
            LatLng position = getGoogleMapController().getPickupMarker().getPosition();
            if (position != null) {
                LocationPolygon polygon = getPolygonForLocation(position);
                boolean showWalkingMap = polygon != null && polygon.showWalkingMap();
                logger.debug("isWalkingMapActivatedInPolygon inside if returning " + showWalkingMap);
                return showWalkingMap;
            }
        }
        logger.debug("isWalkingMapActivatedInPolygon returning false");
        return false;
    }

    private void scheduleTripSupportUpdate(Handler handler, final TripSupportMarker marker, final TripSupportActionsResponse response) {
        // Support actions are applied after a 1000 ms delay on the given handler.
        handler.postDelayed(() -> onSupportActionsReceived(response, marker), 1000L);
    }

    private void showWelcomeAdditionalMessages() {
        logger.debug("WELCOME_MESSAGE, show additional messages 1");

        showWelcomeMessages();
    }

    private void onRideStatusPickupMissed() {
        logger.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + wasRideStatusChanged);
        // After the reset, an extra heartbeat is sent so the next state comes from the server
        // without waiting for the regular interval.
        if (wasRideStatusChanged) {
            riderStatus = RiderStatus.NONE;
            rideId = null;
            rideSupplier = RideSupplier.VIA;

            resetPickup();

            hideAllLayouts(true);

            if (getGoogleMapController() != null) {
                getGoogleMapController().resetRideMode();
            }

            if (getRideRepository() != null) {
                getRideRepository().drop();
            }

            sendExtraHeartbeat();
        }
    }

    /**
     * The map state and the accepted proposal are cleared before the pickup is reset and the extra
     * heartbeat is sent.
     */
    private void resetToBrowseState() {
        resetMapState();

        getAcceptedProposalController().hide();
        getAcceptedProposalController().reset();

        rideSupplier = RideSupplier.VIA;

        resetPickup();
        logger.debug("Calling sendExtraHeartbeat() 8");
        sendExtraHeartbeat();
    }

    private String getScreenName() {
        // The accepted proposal takes precedence over the in-ride controller. Browse is the
        // fallback when neither is active.
        if (getAcceptedProposalController() != null && getAcceptedProposalController().isActive()) {
            return "wait_for_ride";
        }
        if (inRideController != null && inRideController.isActive()) {
            return "in_ride";
        }
        return "map_activity_browse";
    }

    private LatLng getPickupPosition() {
        // The pickup position comes from the origin marker, not from the pickup marker.
        return googleMapController.getOriginMarker().getPosition();
    }

    private void onShareConfigurationReceived(GetConfigurationResponse response) {
        logger.debug("Share configuration received");
        // A missing response or share configuration clears the contact email instead of keeping
        // the previous value.
        if (response != null && response.getShareConfiguration() != null) {
            setContactUsEmail((String) response.getShareConfiguration().get("contact_us_email_address"));
        } else {
            setContactUsEmail(null);
        }
    }

    private void onRideStatusReassigned() {
        logger.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            clearRideRepositories();
            resetPickup();
        }
    }

    private void updateScreenForAcceptedState() {
        logger.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");

        setupMapListeners();
        riderStatus = RiderStatus.ACCEPTED_RIDE;
        getBookRideFlowController().setBookingPhase(BookingPhase.BOOKED);
        getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.NO_BUTTON);

        infoWindowOpen = true;

        resetRideStatus();
        startListeningAddressUpdates();

        hideLayoutsExceptRideInfo();

        if (getGoogleMapController() != null) {
            getGoogleMapController().configureUiSettings();
            getGoogleMapController().cancelRideRequest();
            getGoogleMapController().clearPickupMarkers();
            getGoogleMapController().hideCarMarker();
        }

        accountController.setSpinnerMode((Boolean) findStateValue(OptionalSpinnerStateInterface.class,
                state -> state.isSpinnerMode(), Boolean.FALSE));

        // Preschedule data is refreshed only on a real status change, not on every accepted
        // heartbeat.
        if (wasRideStatusChanged && getSession().getFeatureToggleRepository().allowPreschedulingRides()) {
            getSession().getPrescheduleRepository().refresh();
        }
    }

    private void callPhoneNumber(String phoneNumber, Boolean directCall) {
        // ACTION_CALL places the call directly and needs the CALL_PHONE permission, while
        // ACTION_DIAL only opens the dialer. A null directCall throws when unboxed.
        Intent intent = new Intent(directCall.booleanValue() ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        // NEW_TASK allows the dialer to start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getHost().getActivity().startActivity(intent);
    }

    private void scheduleTripSupportError(Handler handler, final TripSupportMarker marker, final APIError error) {
        // Errors use the same 1000 ms delay as successful responses, so both outcomes appear with
        // the same timing.
        handler.postDelayed(() -> onSupportActionsError(error, marker), 1000L);
    }

    private ConcessionInfo getConcessionToggle() {
        return getSession().getConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
    }

    private void toggleConcession() {
        // A missing concession toggle or concession id makes this a no-op.
        ConcessionInfo concessionToggle = ObjectUtils.resolveOrNull(() -> resolveConcessionToggle());
        if (concessionToggle != null) {
            Integer concessionId = concessionToggle.getConcessionId();
            if (concessionId != null) {
                // The button stays unclickable while the request is in flight, which blocks double
                // toggles. The listeners passed below are expected to re-enable it.
                ticketToggleButton.setClickable(false);
                // The previous state goes to the error callback so the toggle can be restored on
                // failure.
                boolean wasChecked = ticketToggleButton.isToggledOn();
                boolean checked = !wasChecked;
                concessionViewModel.setConcession(getCurrentRider(), getDeviceInfo(), getClientInfo(),
                        getCurrentRider().getId(), concessionId, checked, null, getHost().getActivity(),
                        loading -> onConcessionLoading(loading),
                        response -> onConcessionSet(checked, response),
                        error -> onConcessionSetError(wasChecked, error));
            }
        }
    }
}
