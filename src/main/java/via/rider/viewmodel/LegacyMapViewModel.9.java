package via.rider.viewmodel;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;
import java.util.HashMap;

import common.lifecycle.LifecycleHandler;
import mvvm.core.ViewAction;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.activities.BaseRiderActivity;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks.SheetCallback;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.TripSupportMarker;
import via.rider.components.passengers.PassengerTypeItem;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.AccountController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.RideViewController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.dialog.BoardingPassDialog;
import via.rider.eventbus.event.BookingEvent;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.eventbus.event.InRideSupportEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.PlusOneEvent;
import via.rider.eventbus.event.ProposalEvent;
import via.rider.eventbus.event.RideEvent;
import via.rider.eventbus.event.SearchingForDriverActivityOpenedEvent;
import via.rider.eventbus.event.ShowBoardingPassEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.UpdatePassengersCountPostBookingEvent;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.PlusOneTypesInfo;
import via.rider.frontend.entity.support.trip.TripActionParameters;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.TripSupportActionsRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.managers.WalkingRoutesManager;
import via.rider.model.AddressType;
import via.rider.model.RiderStatus;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.FeatureToggleRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.BaseRiderTripState;
import via.rider.statemachine.states.LegacyState;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState;
import via.rider.statemachine.states.feedback.RideFeedbackState;
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationMovingToSuggestionLocationState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOnMapDestinationMovingToSuggestionLocationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState;
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState;
import via.rider.statemachine.states.idle.map.SetOnMapDestinationMovingToManualSelectionState;
import via.rider.statemachine.states.idle.map.SetOnMapOriginMovingToManualSelectionState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.util.InboxBadgeManager;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.TypeAndPayload;
import via.statemachine.interfaces.SpecificStateChangeListener;

/**
 * View Model for handling live data and UI changes on the map screen.
*/
public class LegacyMapViewModel extends BaseViewModel<State<?>> implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);

    private GenericBottomSheetView bottomSheetView;

    private MapStateHolder mapState;

    private BoardingPassDialog boardingPassDialog;

    private AcceptedProposalController acceptedProposalController;
    private RideViewController rideViewController;
    private LegacyRideController legacyRideController;
    private BookRideFlowController bookRideFlowController;
    /**
     * The method reference binds this instance when the field is initialised.
     */
    private WalkingDirectionsController.WalkingDirectionsCallbacks.PathUpdateCallback mapReadyCallback = this::setupMapListeners;
    private boolean analyticsTracked;
    private boolean isInRide;
    private boolean isBoardedScreenPending;
    private LocationCallback locationCallback;
    private LocationCallback dropoffLocationCallback;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private long lastUpdateTime;
    private RelativeLayout acceptedIssueLayout;
    private InRideLocationButton inRideLocationButton;
    private View acceptedIssueView;

    private Integer rating;
    private boolean appBarVisible;
    private PickupMapController mapController;

    private boolean animateCamera = false;
    private RideStatus rideStatus;
    private boolean feedbackPending;
    private RiderStatus riderStatus;

    private RideSupplier rideSupplier = RideSupplier.VIA;
    private AccountController accountController;

    private ZendeskSupportActionsController zendeskActions;

    /**
     * This starts empty, so readers never see a null unless a caller passes one in.
     */
    private Optional<String> pendingActionMessage = Optional.empty();

    private class ErrorDialogListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing lets the catch clauses choose a handler by the error's runtime type. The
            // AuthError clause has to stay above the APIError clause, or the general clause would
            // take every error and auth failures would never reach the state machine.
            try {
                throw error;
            } catch (AuthError authError) {
                sendEventWithPayload(AuthErrorEvent.class, authError);
            } catch (APIError e) {
                // show generic error dialog.
                getHost().getActivity().showErrorDialog(e, (dialogInterface, i) -> dismissSuggestionsDialog(dialogInterface, i));
            }
        }

        private void dismissSuggestionsDialog(DialogInterface dialogInterface, int i) {
            if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                suggestionsDialog.dismissSuggestions();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
        logger.debug("onShowWalkingRoute() called");
        LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
                logger.debug("Has location for walking route");

                if (isWalkingMapActivatedInPolygon() && isAccurateLocation(location, 100)) {
                    isBoardedScreenPending = true;
                    if (getGoogleMapController().getGoogleMap() != null) {
                        logger.debug("First walking path update");
                        updateWalkingPathToPickup(getInfoWindowPosition(),
                                LocationUtils2.fromLocation(location),
                                new RequestFailureInvestigation(getClass(), "onShowWalkingRoute"));
                    }
                    startListeningAddressUpdates();
                }
            }
        });
    }

    @Override
    public void onStateChanged(State currentState, State newState, SpecificStateChangeListener.StateChangeType stateChangeType) {
        super.onStateChanged(currentState, newState, stateChangeType);

        // Service areas are toggled only when the flag differs between the two states, and only
        // when both are BaseRiderTripState. Two states with the same flag cause no show or hide
        // call.
        if (currentState instanceof BaseRiderTripState && newState instanceof BaseRiderTripState && getGoogleMapController() != null) {
            if (SpecificStateChangeListener.StateChangeType.STATE_ENTERED.equals(stateChangeType)) {
                boolean isCurrentStateShowServiceArea = ((BaseRiderTripState) currentState).showServiceAreas();
                boolean isNewStateShowServiceArea = ((BaseRiderTripState) newState).showServiceAreas();
                if (isCurrentStateShowServiceArea && !isNewStateShowServiceArea) {
                    getGoogleMapController().hideServiceAreas();
                } else if (!isCurrentStateShowServiceArea && isNewStateShowServiceArea) {
                    getGoogleMapController().showServiceAreas();
                }
            }
        }

        // Everything in this block reacts only to STATE_ENTERED. The first matching branch of the
        // chain below wins, so a state that fits two conditions only gets the earlier handling.
        if (SpecificStateChangeListener.StateChangeType.STATE_ENTERED.equals(stateChangeType)) {
            if (currentState instanceof WaitingForAcceptedHBState && getHost() != null) {
                AcceptProposalResponse acceptProposal = (AcceptProposalResponse) currentState.getStatePayload();
                handleAcceptProposal(acceptProposal);
            } else if (currentState instanceof RequestingImmediateAcceptPrescheduleProposalState) {
                PrescheduleStatePayload statePayload = (PrescheduleStatePayload) currentState.getStatePayload();
                handlePrescheduleAcceptance(statePayload);
            } else if (currentState instanceof RequestingAcceptProposalState) {
                ProposalStatePayload payload = (ProposalStatePayload) currentState.getStatePayload();
                confirmAcceptProposal(payload);
            } else if ((newState instanceof RequestingImmediateAcceptPrescheduleProposalState)
                    && currentState instanceof PrescheduleConfirmationState) {
                refreshAfterResume();
            } else if (ObjectUtils.isInstanceOfAny(
                    currentState, RequestingProposalState.class, RequestingValidatePrescheduledRideState.class)) {
                updateMapIconsForSupplier(RideSupplier.VIA);
                postViewAction(new ViewAction<>("show_polygons_debug_info_action"));
            }

            // The heartbeat is started only when crossing into the ProposalState family and
            // stopped only when crossing out of it. A move between two ProposalState subtypes
            // leaves it running without a restart.
            if (currentState instanceof ProposalState && !(newState instanceof ProposalState)) {
                stopHeartBeat();
            } else if (newState instanceof ProposalState && !(currentState instanceof ProposalState)) {
                restartHeartBeat4();
            }

            // Pickup states are checked before destination states because SetDestinationState
            // appears in both lists. It counts as a pickup state only while the address selection
            // repository reports the pickup as selected. Otherwise it falls through to the dropoff
            // branch, so swapping the two branches would change which pin SetDestinationState
            // shows.
            if (isInState(SetOriginState.class)
                    || isInState(SetOnMapOriginState.class)
                    || isInState(SetOnMapOriginMovingToManualSelectionState.class)
                    || isInState(ShowManualSelectionOriginState.class)
                    || (isInState(SetDestinationState.class) && getRepositories().getAddressSelectionRepository().isPickupSelected())
                    || isInState(SetOriginAfterProposalState.class)) {
                getGoogleMapController().refreshAddress(AddressType.PICKUP);
                getGoogleMapController().showAddressPin();
            } else if (isInState(SetDestinationState.class)
                    || isInState(SetOnMapDestinationState.class)
                    || isInState(SetDestinationMovingToSuggestionLocationState.class)
                    || isInState(SetOnMapDestinationMovingToSuggestionLocationState.class)
                    || isInState(ShowManualSelectionDestinationState.class)
                    || isInState(SetOnMapDestinationMovingToManualSelectionState.class)
                    || isInState(SetDestinationAfterProposalState.class)) {
                getGoogleMapController().updateAddress(AddressType.DROPOFF, false);
                getGoogleMapController().showAddressPin();
            } else if (!(currentState instanceof IdleState) && !(currentState instanceof RideFeedbackState) && getGoogleMapController() != null) {
                getGoogleMapController().hideAddressPin();
            }
            // This restores the camera when loading ends in a Boarded or Accepted state, as
            // happens when an active ride is picked up again. Route bounds are preferred. When
            // getBoundsForState throws or returns null, resolveOrNull yields null and the camera
            // falls back to zoom 17 on the user.
            if (wasInState(MapLoadingState.class)
                    && (isInState(BoardedState.class)
                    || isInState(AcceptedState.class))
            ) {
                LatLngBounds latLngBounds = ObjectUtils.resolveOrNull(() -> getBoundsForState(currentState));
                com.google.android.gms.maps.model.LatLng userLatLng = getLastLocation().getGoogleStyleLatLng();
                // Without a last known user position no camera update is posted at all, even when
                // route bounds exist.
                if (userLatLng != null) {
                    final CameraPosition position = new CameraPosition
                            .Builder()
                            .zoom(17)
                            .target(userLatLng)
                            .build();
                    // Bounds are padded by the map_offset_top dimension. Both finish and cancel
                    // events carry the zoom-17 position, even when the bounds update is the one
                    // applied.
                    final CameraUpdate cameraUpdate = (latLngBounds != null)
                            ? CameraUpdateFactory.newLatLngBounds(
                            latLngBounds,
                            getApplication().getResources().getDimensionPixelOffset(hannover.rider.R.dimen.map_offset_top))
                            : CameraUpdateFactory.newCameraPosition(position);
                    if (cameraUpdate != null && position != null) {
                        LatLng targetPosition = LocationUtils2.fromGoogleLatLng(userLatLng);
                        Event.Builder onMapMoved = new Event.Builder(MapMoveFinishedEvent.class).setPayload(position);
                        Event.Builder onCanceled = new Event.Builder(MapMoveCanceledEvent.class).setPayload(position);
                        MapCameraUpdatePayload mapCameraUpdatePayload = new MapCameraUpdatePayload(cameraUpdate, targetPosition, onMapMoved, onCanceled, 0);
                        postViewAction(new ViewAction<>("map_camera_update_action", mapCameraUpdatePayload));
                    }
                }
            }
        }

        if (currentState instanceof IdleState && ((IdleState)currentState).getPayload().shouldRefreshFavorites() && getGoogleMapController() != null) {
            getGoogleMapController().refreshAddress(AddressType.PICKUP);
        } else if (currentState instanceof ProposalState && getGoogleMapController() != null) {
            getGoogleMapController().onProposalState();
        }

        // Outside IdleState this yields the default false, so a POI lookup is requested only from
        // IdleState after the active persona changed.
        Boolean shouldRequestPoiLookup = getFromStatePayload(IdleState.class, (state) -> ((IdleState)state).getPayload().isActivePersonaChanged(), false);
        if(shouldRequestPoiLookup) {
            requestPoiLookup();
        }

        // When the feedback payload or its parcel is missing, no dialog is shown. The machine gets
        // LegacyResetPickupEvent only while it is in a LegacyState; otherwise nothing is sent.
        if (isInState(RequestingRateYourRideDetailsState.class)) {
            RateYourRideDialogPayload statePayload = getFromStatePayload(RequestingRateYourRideDetailsState.class, TypeAndPayload::getPayload, null);
            if (statePayload != null && statePayload.getRideFeedbackParcel() != null) {
                showRideFeedbackDialog(statePayload.getRideFeedbackParcel());
            } else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                sendEvent(LegacyResetPickupEvent.class);
            }
        } else if (isInState(ShowingRateYourRideDialogState.class)) {
            RateYourRideDialogPayload statePayload = getFromStatePayload(ShowingRateYourRideDialogState.class, TypeAndPayload::getPayload, null);
            if (statePayload != null) {
                showRateYourRideDialog(statePayload.getPostRideDataResponse(), statePayload.getRideFeedbackParcel());
            } else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                sendEvent(LegacyResetPickupEvent.class);
            }
        }

        // The drawer is locked whenever the current state is not a map edit state. This runs for
        // every change type, not only STATE_ENTERED.
        setDrawerLocked(isNotMapEditState(currentState));

        // The last heartbeat response is handled on every state change, so handleHeartBeatResponse
        // must tolerate a null response and repeated calls with the same one.
        HeartBeatResponse HBResponse = HeartBeatManager.getInstance().getLastHeartBeat();
        handleHeartBeatResponse(HBResponse);

        HeartBeatResponse response = HeartBeatManager.getInstance().getLastHeartBeat();
        // A missing response, ride details or status all collapse to null, which never matches
        // BOARDED or ACCEPTED.
        RideStatus retrievedStatus = response != null && response.getCurrentRideDetails() != null && response.getCurrentRideDetails().getRideStatus() != null ?
                response.getCurrentRideDetails().getRideStatus() : null;
        // An active ride counts as restored only on the move from a LegacyState into
        // MapLoadingState while the last heartbeat reports the ride as BOARDED or ACCEPTED.
        if (newState instanceof MapLoadingState
                && currentState instanceof LegacyState
                && (RideStatus.BOARDED.equals(retrievedStatus)|| RideStatus.ACCEPTED.equals(retrievedStatus))
        ) {
            accountController.onActiveRideRestored();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstimateNewRide(PlusOneEvent event) {
        FeatureToggleRepository featureToggleRepository = getRepositories().getFeatureToggleRepository();
        PlusOneManager plusOneManager = getRepositories().getPlusOneManager();
        showProgressLayout3();
        runWithCredentials((callback) -> sendRideRequestForEvent(event, featureToggleRepository,plusOneManager, callback));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(ProposalEvent event) {
        // When the sheet is expanded, the move to the current location waits for the sheet to
        // reach STATE_COLLAPSED, so the camera moves after the sheet has settled instead of behind
        // it.
        if (getAcceptedProposalController().isBottomSheetExpanded()) {
            getAcceptedProposalController().setStateCallback(BottomSheetBehavior.STATE_COLLAPSED, new SheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    logger.debug("AcceptedProposal: bottom sheet zoom button, bottom sheet new state: " + newState);
                    getGoogleMapController().moveToCurrentLocation();
                }
            });
        } else {
            getGoogleMapController().moveToCurrentLocation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(UpdatePassengersCountPostBookingEvent updateNumOfPassengersEvent) {
        FeatureToggleRepository featureToggleRepository = getRepositories().getFeatureToggleRepository();
        PlusOneManager plusOneManager = getRepositories().getPlusOneManager();
        showProgressLayout3();
        // The time is stamped before the account request starts, not when it completes.
        lastUpdateTime = System.currentTimeMillis();
        runWithCredentials((callback) -> sendAccountRequest(updateNumOfPassengersEvent,featureToggleRepository, plusOneManager, callback));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent event) {
        logger.debug("Prescheduled rides count change. New value = " + event.getCount());
        FeatureToggleRepository featureToggleRepository = getRepositories().getFeatureToggleRepository();
        // With prescheduling turned off, the stored count is forced to 0 whatever the event says.
        // For example, a count of 3 is stored as 0, and the badge then depends on the inbox alone.
        int prescheduledRidesCount = !featureToggleRepository.allowPreschedulingRides() ? 0 : event.getCount();
        getRepositories().getBadgeCountRepository().setPrescheduledRidesCount(prescheduledRidesCount);
        boolean shouldShow = isInboxBadgeVisible() || (featureToggleRepository.allowPreschedulingRides() && prescheduledRidesCount > 0);
        accountController.setMenuBadgeVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(ShowBoardingPassEvent showBoardingPassEvent) {
        logger.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", boardingPassDialog));
        // This does nothing when the dialog was never created or is already showing. It is made
        // non-dismissible right after it appears.
        if (this.boardingPassDialog == null || boardingPassDialog.isShowing()) {
            return;
        }
        boardingPassDialog.show();
        boardingPassDialog.setDismissible(false);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The heartbeat stops and the event bus registration is dropped, so no @Subscribe method
        // runs on a cleared view model.
        stopHeartBeat();
        getEventBus().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ChangePlusOneTypeEvent changePassengerTypeEvent) {
        PlusOneManager plusOneManager = getRepositories().getPlusOneManager();
        BaseRiderActivity activity = getHost().getActivity();

        // An absent or empty selection falls back to the default types, so the counts below always
        // come from a non-null types info.
        PlusOneTypesInfo panelonesInfo = plusOneManager.getSelectedTypes();
        if (panelonesInfo == null || panelonesInfo.isEmpty()) {
            panelonesInfo = plusOneManager.getDefaultTypes();
        }

        int currentPassengersCount = PlusOneManager.countTypes(panelonesInfo.getPlusOneTypesPassengers());
        int currentItemsCount = PlusOneManager.countTypes(panelonesInfo.getPlusOneTypesItems());
        onChangePassengersStart(new SupplierEvent(currentPassengersCount,
                panelonesInfo.getPlusOneTypesPassengers(), currentItemsCount, panelonesInfo.getPlusOneTypesItems()));
        PassengerTypeItem passengerTypeItem = new PassengerTypeItem(activity);

        plusOneManager.fetchPlusOneTypes(activity,
                passengers -> {
                    onChangePassengersResponse(changePassengerTypeEvent, passengerTypeItem, plusOneManager, passengers);
                },
                error -> {
                    onChangePassengersError(activity, error);
                },
                hasChanged -> {
                    onPassengerChangeResult(changePassengerTypeEvent, hasChanged);
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(InRideSupportEvent event) {
        logger.debug("SupportCenter: Requesting support actions");

        // The handler runs on the main looper and is handed to both response paths. Clearing it
        // when the sheet closes drops any update or error still queued there.
        Handler handler = new Handler(Looper.getMainLooper());
        TripSupportMarker layout = new TripSupportMarker(getHost().getActivity());
        layout.setLoading(true);

        TripSupportActionsRequest tripSupportActionsRequest = new TripSupportActionsRequest(getHost().getActivity().getCredentials2(),
                getCurrentRideId(),
                getClientInfo(),
                "1",
                getHost().getActivity().getCredentials2().getId(),
                rideStatus == null ? -1 : rideStatus.ordinal(),
                tripSupportActionsResponse -> {
                    scheduleTripSupportUpdate(handler, layout, tripSupportActionsResponse);
                },
                apiError -> {
                    scheduleTripSupportError(handler, layout, apiError);
                });

        // The sheet callback is installed before the request is sent. That way collapsing or
        // hiding the sheet can cancel a request already in flight, and also clears the queued UI
        // work and reports the help panel as hidden.
        bottomSheetView.setSheetCallback(new SheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if ((newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)
                        && tripSupportActionsRequest != null) {
                    logger.debug("SupportCenter: cancel support actions request");
                    handler.removeCallbacksAndMessages(null);
                    tripSupportActionsRequest.cancel();
                    layout.setVisibility(View.GONE);
                    sendEventWithPayload(HelpSupportVisibilityChangeEvent.class, false);
                }
            }
        });

        GenericBottomSheetView bottomSheet = bottomSheetView;
        // The sheet is reset and fully reconfigured on each click. It can only be hidden or
        // collapsed, cannot be dragged, and closes on an outside tap.
        bottomSheet.reset();
        bottomSheet.setStates(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED);
        bottomSheet.setDraggable(false);
        bottomSheet.setContent(layout, null, layout.getViewHeight(), true, BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_EXPANDED, false);
        bottomSheet.setHideable(true);
        bottomSheet.setShowHandle(false);
        bottomSheet.setShowOverlay(false);
        bottomSheet.setCloseOnOutsideClick(true);
        layout.setOnHideListener((hide) -> {
            hideBottomSheet(hide);
        });

        // The request is sent only after the sheet and its cancel callback are in place. The
        // visibility event then reports the panel as shown.
        tripSupportActionsRequest.send();
        logEventWithParams("live_support_icon_click", null);
        sendEventWithPayload(HelpSupportVisibilityChangeEvent.class,true);
        updateMapCamera();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(BookingEvent event) {
        accountController.setProfilePaymentState(false, true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull Personas personas) {
        logger.debug("Persona changed, sending HB");
        refreshAfterResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchingForDriverActivityOpenedEvent(SearchingForDriverActivityOpenedEvent event) {
        isInRide = false;
    }

    public void bindActivity(MapStateHolder mapState, MapActivityNew activity) {
        this.mapState = mapState;
        WalkingRoutesManager host = mapState.getWalkingRoutesManager();
        // Both observers are bound to the activity's lifecycle, so route updates stop arriving
        // once that activity is destroyed.
        host.getPickupRoute().observe(activity, pickupRouteSegments -> {
            onPickupWalkingRouteChanged(pickupRouteSegments);
        });

        host.getDropoffRoute().observe(activity, dropoffRouteSegments -> {
            onDropoffWalkingRouteChanged(host, dropoffRouteSegments);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent event) {
        boolean isInboxEnabled = getRepositories().getInboxRepository().isInboxEnabled();
        if (isInboxEnabled) {
            getRepositories().getBadgeCountRepository().setInboxMessagesCount(InboxBadgeManager.getUnreadCount());
        } else {
            getRepositories().getBadgeCountRepository().setInboxMessagesCount(0);
        }

        // Visibility is derived from the stored counts, so a non-zero prescheduled count keeps the
        // badge visible even when the inbox is disabled.
        boolean shouldShow = getRepositories().getBadgeCountRepository().getPrescheduledRidesCount() > 0
                || getRepositories().getBadgeCountRepository().getInboxMessagesCount() > 0;
        accountController.setMenuBadgeVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterModalTopViewClickEvent(@NonNull RideEvent event) {
        postViewAction(buildShowRideDetailsAction(event.getInterModalData()));
    }

    @Override
    public void onPressed() {
        AnalyticsLogger.logCustomProperty("help_center_click",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {{
                    // When no ride ID is present, the literal string "null" is logged.
                    put("ride_id",
                            getRideRepository().getRideId().isPresent() ? String.valueOf((Object) getRideRepository().getRideId().orElse(null)) : "null");
                    // The status is logged only when a ride was started in ride, has an ID, and
                    // the heartbeat manager knows its status. Otherwise the literal string "null"
                    // is logged.
                    put("ride_status",
                            isStartedInRide() && getRideRepository().getRideId().isPresent() && HeartBeatManager.getInstance().getRideStatus() != null
                                    ? HeartBeatManager.getInstance().getRideStatus().name() : "null");
                    put("origin", "live_support");
                }} );
    }

    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }

    public void submitTripAction(@Nullable TripActionParameters tripAction) {
        zendeskActions.performTripAction(tripAction);
    }

    protected Long getLastKnownRideId2() {
        return getRepositories().getRideInfoRepository().getLastKnownRideId();
    }
    public void setPendingActionMessage(Optional<String> dialogMessage) {
        pendingActionMessage = dialogMessage;
    }
}
