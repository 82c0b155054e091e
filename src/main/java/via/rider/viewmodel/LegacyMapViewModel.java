package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import common.lifecycle.LifecycleHandler;
import mvvm.core.ViewAction;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import statemachine.handler.LifecycleHandlerDefaults;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.MapActivity;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.trip.MapActivityBrowseAnalyticsLog;
import via.rider.analytics.logs.trip.publictransport.PublicTransportShowRideDetailsTapAnalyticsLog;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.NonceCallback;
import via.rider.callbacks.RideDetailsListener;
import via.rider.callbacks.ShareConfigListener;
import via.rider.callbacks.SheetCallback;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.ActionBanner;
import via.rider.components.BottomOverlay;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapGestureLayout;
import via.rider.components.MapWrapperLayout;
import via.rider.components.SingleClickListener;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.TripSupportMarker;
import via.rider.components.map.TripSupportMenuView;
import via.rider.components.passengers.PassengerTypeItem;
import via.rider.components.styles.ProposalStyle;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.configurations.CustomIcon;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.AccountController;
import via.rider.controllers.AppStateController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.RideStatusController;
import via.rider.controllers.RideViewController;
import via.rider.controllers.TippingController;
import via.rider.controllers.TopBarController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.googlemap.BookingMapController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.dialog.AddressDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.AnnouncementPopupDialog;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.ConfirmationDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.dialog.SuggestionsDialog;
import via.rider.dialog.WelcomeMessageDialog;
import via.rider.eventbus.event.ApiErrorEvent;
import via.rider.eventbus.event.BoardRideEvent;
import via.rider.eventbus.event.BookingEvent;
import via.rider.eventbus.event.BookingPhase;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.ChangePassengersEvent;
import via.rider.eventbus.event.ChangePassengersStartEvent;
import via.rider.eventbus.event.ChangePlusOneTypeEvent;
import via.rider.eventbus.event.DriverCallEvent;
import via.rider.eventbus.event.FareInfoPopupEvent;
import via.rider.eventbus.event.InRideSupportEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.PassengerCountChangeEvent;
import via.rider.eventbus.event.PassengerCountConfirmEvent;
import via.rider.eventbus.event.PassengerCountUpdateEvent;
import via.rider.eventbus.event.PayloadFactory;
import via.rider.eventbus.event.PersonalMeterEvent;
import via.rider.eventbus.event.PlusOneEvent;
import via.rider.eventbus.event.PlusOnesConfirmedEvent;
import via.rider.eventbus.event.PrescheduledRidesCountEvent;
import via.rider.eventbus.event.ProposalEvent;
import via.rider.eventbus.event.ProposalShownEvent;
import via.rider.eventbus.event.ProposalViewVisibilityEvent;
import via.rider.eventbus.event.RideAcceptedEvent;
import via.rider.eventbus.event.RideEvent;
import via.rider.eventbus.event.RideStatusEvent;
import via.rider.eventbus.event.ScanResultEvent;
import via.rider.eventbus.event.SearchingForDriverActivityOpenedEvent;
import via.rider.eventbus.event.ShowBoardingPassEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SupplierEvent;
import via.rider.eventbus.event.TippingActionEvent;
import via.rider.eventbus.event.TippingEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.eventbus.event.UpdatePassengersCountPostBookingEvent;
import via.rider.fragments.NavigationDrawerFragment;
import via.rider.frontend.config.concession.ConcessionInfo;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.location.WalkingDirectionsRequest;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideEntry;
import via.rider.frontend.entity.ride.RideFeedback;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideLabel;
import via.rider.frontend.entity.ride.RideOption;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.entity.ride.SuggestionsResponse;
import via.rider.frontend.entity.rider.PlusOneInfo;
import via.rider.frontend.entity.rider.PlusOneType;
import via.rider.frontend.entity.rider.PlusOneTypesInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.entity.support.enums.trip.TripSupportActionType;
import via.rider.frontend.entity.support.trip.TripActionParameters;
import via.rider.frontend.entity.support.trip.TripSupportAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.AddRideFeedbackRequest;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.DriverCallRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetCancellationDetailsRequest;
import via.rider.frontend.request.GetConfigurationRequest;
import via.rider.frontend.request.GetEnjoyTheRideScreenStringsRequest;
import via.rider.frontend.request.GetPassengersTypesRequest;
import via.rider.frontend.request.GetPoiListRequest;
import via.rider.frontend.request.GetPopupRequest;
import via.rider.frontend.request.GetRideFeedbackDetailsRequest;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;
import via.rider.frontend.request.MaskedPhoneRequest;
import via.rider.frontend.request.PassengerCountChangeEstimateRequest;
import via.rider.frontend.request.PersonalMeterInfoRequest;
import via.rider.frontend.request.PostRideDataRequest;
import via.rider.frontend.request.PostRideTippingRequest;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.request.TippingRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.PassengerCountChangeUpdateRequest;
import via.rider.frontend.request.TripSupportActionsRequest;
import via.rider.frontend.request.body.PoiRequestBody;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.GetPassengersTypesResponse;
import via.rider.frontend.response.GetPopupResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.PassengerCountChangeEstimateResponse;
import via.rider.frontend.response.PassengerCountChangeUpdateResponse;
import via.rider.frontend.response.PersonalMeterInfoResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.TripSupportActionsResponse;
import via.rider.frontend.response.concessions.GetConcessionsResponse;
import via.rider.frontend.response.concessions.SetConcessionResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.BatteryStateManager;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneManager;
import via.rider.managers.ProposalAuthLauncher;
import via.rider.managers.RouteMarkerManager;
import via.rider.managers.TextStyleManager;
import via.rider.managers.WalkingRoutesManager;
import via.rider.model.AddressType;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.CenteringButtonType;
import via.rider.model.InRideButtonType;
import via.rider.model.MapZoomChange;
import via.rider.model.PolygonPoint;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RiderStatus;
import via.rider.model.RouteSegment;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.TicketToggleSharedPrefs;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent;
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent;
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent;
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent;
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent;
import via.rider.statemachine.events.idle.HelpSupportVisibilityChangeEvent;
import via.rider.statemachine.events.idle.PlusOneTypesLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.idle.PlusOneTypesStoppedLoadingInTheBackgroundEvent;
import via.rider.statemachine.events.legacy.HbAcceptedEvent;
import via.rider.statemachine.events.legacy.HbBoardedEvent;
import via.rider.statemachine.events.legacy.HbSearchingForDriverEvent;
import via.rider.statemachine.events.legacy.LegacyResetDropoffEvent;
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent;
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent;
import via.rider.statemachine.events.legacy.RefreshViewModelsFromLegacyEvent;
import via.rider.statemachine.events.map.MapMoveCanceledEvent;
import via.rider.statemachine.events.map.MapMoveFinishedEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.ClickProposalTryAgainEvent;
import via.rider.statemachine.events.proposal.error.actions.AcceptProposalNoAvailableDriverEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverCancelProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.toolbar.ChangePersonaRequestSent;
import via.rider.statemachine.events.toolbar.PersonaChangeResponseEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.LegacyPayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.PlusOneTypesEventPayload;
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.RateYourRideDialogPayload;
import via.rider.statemachine.states.AuthErrorState;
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
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.idle.suggestions.EditOriginAddressState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.RequestingAcceptProposalState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.CalculateHeightViewAction;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.StartActivityAction;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.MParticleUtils;
import via.rider.util.BatteryUtils;
import via.rider.util.ContextHelper;
import via.rider.util.DateUtils2;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.ImagePicker;
import via.rider.util.InboxBadgeManager;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.rider.util.LocationServicesChecker;
import via.rider.util.MapResetUtil;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfileUtils;
import via.rider.util.StringUtils;
import via.rider.util.TrackingUtils;
import via.rider.util.WavUtils;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.TypeAndPayload;
import via.statemachine.interfaces.SpecificStateChangeListener;
import via.statemachine.utils.ActionCallback;

/**
 * View model for the legacy map screen. It runs a self-reposting heartbeat on a Handler, forwards
 * location updates to the map and route, and resets the pickup or dropoff flow. It also owns the
 * ride-related dialogs and banners shown over the map.
 * <p>
  * Bridges the legacy map screen callbacks into the state machine through events and view actions.
 * <p>
 * View model behind the legacy map screen. It handles heartbeats, ride feedback and tipping,
 * passenger changes, permissions and location updates, and reports outcomes as state machine
 * events.
 * <p>
 * Map screen view model that ties state-machine events, heartbeat responses, activity results, map
 * camera callbacks and the bottom sheets together. Many collaborators are injected through
 * setters, and the methods below use them without null checks unless stated otherwise.
 * <p>
 * Map screen view model for the accepted and boarded ride states. It wires map controllers,
 * padding, heartbeat and ride event handlers.
 * <p>
 * View Model for handling live data and UI changes on the map screen.
 */
public class LegacyMapViewModel extends BaseViewModel<State<?>>
        implements MapCameraListener, RouteBoundsCallback, ToggleListener, LifecycleHandler {

    /**
     * Accept/cancel result of a user action. For errors that are not auth errors,
     * handleErrorWithCallback reports onCancel.
     */
    protected interface ActionCallback {
        void onAccept();

        void onCancel();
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
                sendEvent(AuthErrorEvent.class, e);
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
     * Receives the whitelisted pickup locations from requestPickupWhitelist.
     */
    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> rides);
    }

    private class HeartBeatListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            // wasRideStatusChanged is read when the response arrives, not when the request was
            // sent.
            LegacyMapViewModel model = LegacyMapViewModel.this;
            model.handleHeartBeat(response, model.wasRideStatusChanged);
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError apiError) {
            getErrorHandler().onCancelRideError(apiError);
            hideProgressLayout();
            // The error handler and progress layout are always updated. The auth event or error
            // dialog follows only while a map is present.
            if (getGoogleMapController().getMap() != null) {
                try {
                    // Rethrowing dispatches on the error's subtype. The first matching catch
                    // handles it, so AuthError must stay ahead of the general APIError clause.
                    throw apiError;
                } catch (AuthError e) {
                    sendEvent(AuthErrorEvent.class, e);
                } catch (APIError err) {
                    logger.debug("Cancel ride error");
                    getHost().getActivity().showErrorDialog(err, null);
                }
            }
        }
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
            hideProgressLayout();
            // The app bar follows the tryAgain choice.
            appBarVisible = tryAgain;
            if (tryAgain) {
                resetRideState();
                sendImportantHeartbeat(false);
                LegacyMapViewModel.this.getStateMachine().dispatch(new Event.Builder(ClickProposalTryAgainEvent.class).setPayload(proposalIndex));
            } else if (getGoogleMapController().getMap() != null) {//if map is not ready, don't clear pickup and stuff
                logger.debug("BOOK_FLOW, clearRideRepositories() 2");
                if (getMapController() != null) {
                    getMapController().clearMap();
                }
                clearRideRepositories();
                resetPickup();
                logger.debug("onCancelRideResponse sending important hearbeat");
                rideSupplier = RideSupplier.VIA;
            }
        }
    }

    protected class RideStatusErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgressLayout();
            getErrorHandler().handleRideStatusRequestError(error);
            // Cancelling is allowed again for every error type, before the error is routed to auth
            // handling or a dialog.
            getBookRideFlowController().setCancelAllowed(true);
            // Catch order matters: AuthError and RideStatusError must come before the general
            // APIError, or they would land in the generic dialog branch.
            try {
                throw error;
            } catch (AuthError e) {
                sendEvent(AuthErrorEvent.class, e);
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

    /**
     * Handles a successful feedback submission. It marks the ride's feedback as sent, then chooses
     * between the detailed-feedback flow and suggestions from the rating and response.
     */
    protected class AddRideFeedbackListener implements ResponseListener<AddRideFeedbackResponse> {

        /**
         * Shadows the outer rideId, so the result is applied to the ride this request was made
         * for, even if the outer field changes before the response arrives.
         */
        private long mRideId;

        public AddRideFeedbackListener(long rideId) {
            mRideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            getRepositories().getRideFeedbackRepository().setFeedbackSent(mRideId);
            // Cleared before the response text is checked, so text from an earlier feedback never
            // carries over when this response has none.
            feedbackMessage = null;
            hideProgressLayout();
            feedbackSubmitted = true;
            Optional<AuthCredentials> userDetails = getRepositories().getCredentialsRepository().getCredentials();
            if (userDetails.isPresent()) {
                long userId = userDetails.get().getId();
                SerializableUserHelpInfo userHelpInfo = getRepositories().getUserHelpInfoRepository()
                        .getUserHelpInfoById(userId);
                if (userHelpInfo != null) {
                    // -1 is stored as the last ride id once feedback for it has been sent.
                    userHelpInfo.setLastRideId(-1L);
                    getRepositories().getUserHelpInfoRepository().updateUserHelpInfo(userId, userHelpInfo);
                }
            }
            if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                feedbackMessage = response.getFeedbackResponseText();

                // A positive rating with feedback options in the response goes to the
                // detailed-feedback flow, and suggestions stay off. Otherwise suggestions depend
                // on the rating, as in the branches below.
                if (rating > 0
                        && response.getRiderFeedbackDetailsOptions() != null
                        && response.getRiderFeedbackDetailsOptions().getOptions() != null) {
                    logger.info("Ride feedback message = " + feedbackMessage);
                    onRideFeedbackResult(mRideId, response.getRiderFeedbackDetailsOptions(), false);
                } else {
                    // Suggestions open only for a 5 rating when the rate-app option has not been
                    // selected yet. Only then is the server's thank-you text also shown in a
                    // dialog.
                    boolean suggesstionsEnabled = rating == 5 && !getRepositories().getRateRepository().isSelected();

                    onRideFeedbackResult(mRideId, response.getRiderFeedbackDetailsOptions(), suggesstionsEnabled);

                    if (suggesstionsEnabled) {
                        DialogUtils.showDialog(getHost().getActivity(),
                                getHost().getActivity().getString(R.string.rate_thank_you),
                                response.getFeedbackResponseText(),
                                getHost().getActivity().getString(R.string.ok), null, null, null, true);
                    }
                }
            } else {
                // Without response text, a 5 rating alone enables suggestions; the rate-app option
                // is not checked here.
                boolean suggesstionsEnabled = rating == 5;

                onRideFeedbackResult(mRideId, response.getRiderFeedbackDetailsOptions(), suggesstionsEnabled);
            }
        }
    }

    protected class CancellationDetailsListener implements ResponseListener<GetCancellationDetailsResponse> {

        private void onConfirmCancel(DialogInterface dialog, int which) {
            cancelRideConfirmed();
        }

        private void onDismissCancel(DialogInterface dialog, int which) {
            getBookRideFlowController().onCancelDialogClosed(true);
        }

        @Override
        public void onResponse(GetCancellationDetailsResponse response) {

            hideProgressLayout();
            getErrorHandler().onCancellationDetailsReceived(response);
            // Defaults apply when the response or its cancellation is null, giving a dialog with
            // empty title and text.
            String details = "";
            String title = "";

            if (response != null
                    && response.getCancellation() != null
                    && response.getCancellation().getFeeExplanation() != null) {
                details = response.getCancellation().getFeeExplanation();
            }
            // The title is set only when there is no fee explanation. The dialog therefore shows
            // either the fee explanation or the generic title, never both.
            if (response != null
                    && response.getCancellation() != null
                    && TextUtils.isEmpty(response.getCancellation().getFeeExplanation())) {
                title = getHost().getActivity().getResources().getString(R.string.cancel_ride_dialog_title);
            }
            // The dialog is kept in alertBanner. "Yes" cancels the ride and "no" reports the
            // cancel dialog as closed.
            alertBanner = DialogUtils.showDialog(getHost().getActivity(), title, details,
                    getHost().getActivity().getString(R.string.yes),
                    (dialog, which) -> onConfirmCancel(dialog, which),
                    getHost().getActivity().getString(R.string.no),
                    (dialog, which) -> onDismissCancel(dialog, which),
                    false);
        }
    }

    protected class RideActionErrorListener implements ErrorListener {

        private void onDismissNoSuchRide(DialogInterface dialog, int which) {
            onRideFeedbackResultFailed();
        }

        private void onDismissRideStatusError(DialogInterface dialog, int which) {
            onRideFeedbackResultFailed();
        }

        private void onDismissTException(DialogInterface dialog, int which) {
            onRideFeedbackResultFailed();
        }

        private void onDismissApiError(DialogInterface dialogInterface, int which) {
            // The submit button is re-enabled only while the rating dialog is still open, so the
            // rider can retry.
            if (isRideDialogShowing()) {
                rateYourRideDialog.enableSubmitButton();
            }
        }

        @Override
        public void onErrorResponse(APIError apiError) {
            hideProgressLayout();
            try {
                throw apiError;
            } catch (AuthError e) {
                sendEvent(AuthErrorEvent.class, e);
            } catch (NoSuchRide e) {
                DialogUtils.showMessageDialog(getHost().getActivity(), e.getMessage(),
                        (dialog, which) -> onDismissNoSuchRide(dialog, which));
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(getHost().getActivity(), e.getMessage(),
                        (dialog, which) -> onDismissRideStatusError(dialog, which));
            } catch (TException e) {
                getHost().getActivity().showErrorDialog(e,
                        (dialog, which) -> onDismissTException(dialog, which));
            } catch (APIError apiException) {
                getHost().getActivity().showErrorDialog(apiException,
                        (dialog, which) -> onDismissApiError(dialog, which));
            }
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError apiError) {
            // Both collaborators are null-checked because a heartbeat error can arrive while they
            // are unset.
            if (getErrorHandler() != null) {
                getErrorHandler().onHeartBeatError(apiError);
            }
            if (getGoogleMapController() != null) {
                getGoogleMapController().showApiError(apiError);
            }
            // UnsupportedAppVersion and TException errors are only logged here, apart from the
            // handlers notified above.
            try {
                throw apiError;

            } catch (AuthError authError) {
                sendEvent(AuthErrorEvent.class, authError);

            } catch (UnsupportedAppVersion e) {
                logger.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());

            } catch (TException e) {
                logger.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());

            } catch (APIError e) {
                logger.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": "
                        + e.getMessage());
            }
        }
    }

    private class RideFeedbackDetailsListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            // The suggestions dialog is dismissed only while the activity is not finishing.
            if (!getHost().getActivity().isFinishing() && suggestionsDialog != null
                    && suggestionsDialog.isShowing()) {
                suggestionsDialog.dismiss();
            }
            // Empty or missing feedback text shows no alert and is reported as a request failure.
            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText())) {
                DialogUtils.showMessageDialog(getHost().getActivity(), response.getFeedbackText(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // this is the anonymous click listener, so its class is reported
                                // rather than RideFeedbackDetailsListener.
                                reportRequestFailure(new RequestFailureInvestigation(this.getClass(), "OnRideFeedbackDetailsResponse::showAlertDialog"));
                            }
                        });
            } else {
                reportRequestFailure(
                        new RequestFailureInvestigation(RideFeedbackDetailsListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    private AnimationDrawable loadingAnimation;
    protected BottomOverlay mapOverlay;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private Integer rating;
    private LocationCallback locationCallback;
    private String statusText;
    private MapStateHolder mapState;
    private boolean isInRide;
    private LocationCallback dropoffLocationCallback;
    private GoogleMap googleMap;
    private String feedbackMessage;
    private boolean infoWindowOpen;
    private LatLng originLatLng;
    private LatLng destinationLatLng;
    private MapWrapperLayout mapWrapperLayout;
    private Integer passengersCount;
    private View acceptedIssueView;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private TextView acceptedIssueText;
    private BoardingPassDialog boardingPassDialog;
    private View progressLayout;
    private ConfirmationDialog confirmationDialog;
    private TextView etaText;
    private AddressDialog addressDialog;
    private RelativeLayout bottomLayout;
    private ActionBanner errorBanner;
    private ImageView loaderImage;
    private AnnouncementPopupDialog announcementPopup;
    private boolean isBottomSheetShown;
    private SuggestionsDialog suggestionsDialog;
    private boolean walkingPathUpdateRequested;
    private ManualSelectionDialog manualSelectionDialog;
    private boolean isRideDetailsPending;
    private ActionBanner alertBanner;
    /**
     * Set when an accepted heartbeat is deferred because of a walking path. The next unchanged
     * heartbeat consumes it.
     */
    private boolean feedbackPending;

    private ViaDrawerLayout drawerLayout;
    protected CurrentLocationButton currentLocationButton;
    private Fragment currentFragment;
    private InRideLocationButton inRideLocationButton;
    private TippingActionEvent tippingActionEvent;
    private GenericBottomSheetView bottomSheetView;
    private boolean appBarVisible;
    private Long pricingRequestId;
    private boolean bookFlowTimerStopped;
    private Location lastLocation;
    private boolean isBoardedScreenPending;
    private boolean heartBeatRunning;
    private RideStatusController rideStatusController;
    private boolean feedbackSubmitted;
    private TripSupportButtonNew tripSupportButton;
    private TicketToggleButtonNew ticketToggleButton;
    private ConcessionViewModel ticketView;
    private boolean analyticsTracked;
    private ActivityHost activityHost;
    private RideStatus rideStatus;
    private AcceptedProposalController acceptedProposalController;
    private EtaDelayDialog etaDelayDialog;
    private BookingMapController googleMapController;
    private boolean wasRideStatusChanged;
    private PickupMapController mapController;
    private boolean isUpdatingWalkingPathLocation;
    private BookRideFlowController bookRideFlowController;
    private RiderStatus riderStatus;
    private InterModalTopController interModalTopController;
    private boolean supportActionsLoaded;
    private TippingController tippingController;
    private ActionBanner noShowBanner;
    private long lastUpdateTime;
    private ZendeskSupportActionsController zendeskActions;
    private boolean mapReady;
    private InRideController inRideController;
    //Bubbles
    private View carInfoWindowView;

    private RideViewController rideViewController;
    private RelativeLayout acceptedIssueLayout;
    private ImageView acceptedIssueIcon;
    /**
     * setupMapListeners runs whenever walking directions report a path update.
     */
    private WalkingDirectionsController.WalkingDirectionsCallbacks.PathUpdateCallback mapReadyCallback = this::setupMapListeners;

    private boolean animateCamera = false;
    /**
     * Starts at 30000 ms. Accepted rides compare it against 10000 or the battery-efficient delays,
     * so the delay is changed only when it differs from the target.
     */
    private int heartbeatIntervalMs = 30000;

    /**
     * VIA is the supplier restored whenever a ride ends or the map resets.
     */
    private RideSupplier rideSupplier = RideSupplier.VIA;

    private boolean pickupConfirmed = false;
    private boolean dropoffConfirmed = false;
    private Optional<Announcement> pendingAnnouncement = Optional.empty();
    private Optional<String> pendingMessage = Optional.empty();
    private Optional<String> pendingAddressText = Optional.empty();
    // Pending profile deeplink; empty if there is none or it has already been handled
    private Optional<ProfileDeeplink> pendingDeeplink = Optional.empty();

    /**
     * This starts empty, so readers never see a null unless a caller passes one in.
     */
    private Optional<String> pendingActionMessage = Optional.empty();

    private Optional<String> pendingActionTitle = Optional.empty();
    private Optional<String> pendingSupportMessage = Optional.empty();
    private boolean hasPendingAnnouncement = false;
    private int retryCount = 0;
    private Runnable heartBeatRunnable = new Runnable() {
        private Boolean isActivityFinishing() {
            return LegacyMapViewModel.this.getHost().getActivity().isFinishing();
        }

        @Override
        public void run() {
            LegacyMapViewModel.logger.debug("mHeartBeat.run()");
            // With FALSE as the fallback, a finishing check that cannot be resolved lets the
            // heartbeat keep going. Returning here without reposting ends the loop until it is
            // started again.
            if ((Boolean) ObjectUtils.resolveOrElse(() -> isActivityFinishing(), Boolean.FALSE)) {
                return;
            }
            LegacyMapViewModel.this.reloadIfNotReady();
            LegacyMapViewModel.logger.debug("regular heartbeat runnable");
            // The runnable reposts itself, so one tick runs every heartbeatIntervalMs. With the
            // default of 30000 ms, that is every 30 s for as long as the activity is not
            // finishing.
            LegacyMapViewModel.this.handler.postDelayed(this, LegacyMapViewModel.this.heartbeatIntervalMs);
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The location is forwarded to the map's location source first, then applied to the
            // route. The map is refreshed only once the position counts as far from the route.
            if (LegacyMapViewModel.this.locationChangedListener != null) {
                LegacyMapViewModel.this.locationChangedListener.onLocationChanged(location);
            }
            LegacyMapViewModel.this.getGoogleMapController().updateRouteLocation(location);
            if (LegacyMapViewModel.this.getGoogleMapController().isFarFromRoute()) {
                LegacyMapViewModel.this.refreshInRideMap();
            }
        }
    };

    private View.OnClickListener defaultMenuClickListener = view -> onProfileButtonClick(view);
    /**
     * The bottom button recenters the map on the rider.
     */
    private View.OnClickListener onBottomButtonClickListener = view -> onCenterOnMeClick(view);

    private WalkingDirectionsController.LocationUpdateListener walkingPathLocationListener = new WalkingDirectionsController.LocationUpdateListener() {
        @Override
        public void onLocationUpdated(Location location) {
            LegacyMapViewModel.logger.debug("Walking path update: new loc = " + location);
            // The walking path is requested only while a pickup marker exists and the ride is
            // ACCEPTED. The requested flag is set before the request is sent.
            if (LegacyMapViewModel.this.getGoogleMapController().getPickupMarker() != null
                    && RideStatus.ACCEPTED.equals(HeartBeatManager.getInstance().getRideStatus())) {
                LegacyMapViewModel.this.walkingPathUpdateRequested = true;
                LegacyMapViewModel.logger.debug("Walking path update: call update");
                LegacyMapViewModel model = LegacyMapViewModel.this;
                model.updateWalkingPathToPickup(model.getPickupPosition(), toLatLng(location).getGoogleStyleLatLng(),
                        new RequestFailureInvestigation(getClass(),
                        "mPickupWalkingMapUpdateController::updateWalkingPathToPickup"));
            }
        }
    };

    private Handler handler;
    private boolean flagB;
    private boolean locationPermissionGranted;
    private LegacyRideController legacyRideController;
    private Long rideId;
    private String acceptMessage;
    private Optional<String> originAddress = Optional.empty();
    private boolean hasWalkingPath;
    private boolean stateFlag;
    private AccountController accountController;
    private boolean routeUpdatePending;
    private TextView pickupTimeView;
    private View rideInfoView;
    private TextView doEtaText;
    private RelativeLayout sharedTaxiLayout;
    private ImageView pickupClockIcon;
    private boolean heartbeatPending;
    private AppStateController errorHandler;
    private boolean dropoffEtaShown = false;
    private TopBarController topBarController = new TopBarController();
    private View rootView;
    private DefaultAnnouncementDialog announcementDialog;
    private boolean hasPendingBooking;
    private boolean isDrawerOpen;
    private boolean isTicketToggleShown;
    private boolean mapFirstStart;
    private long lastHeartBeatTime;
    private boolean isHeartbeatLocked = false;
    private boolean pendingRefresh;
    private View dropoffEtaInfoWindow;
    private boolean searchingForDriverOpened = false;
    /** Whether a heartbeat reporting SEARCHING_FOR_DRIVER has opened the searching screen (openSearchForDriverActivity keeps its own flag). */
    private boolean searchActivityOpened;
    private int prescheduledRidesCount = 0;
    private boolean announcementShown = false;
    private boolean flagR;
    private boolean viewInitialized;
    private boolean pendingUpdate;

    public LegacyMapViewModel(@NonNull Application application) {
        super(application);
        getEventBus().register(this);
        // A Handler built with no Looper argument uses the constructing thread's Looper. The
        // heartbeat therefore runs on whichever thread created this view model.
        handler = new Handler();
    }

    private void handleMaskedPhone(DriverCallEvent event, MaskedPhoneResponse response) {
        // An empty or null masked phone shows the "call impossible" message instead of dialing.
        // The controller is told the driver popup was shown in both cases.
        if (response != null && !TextUtils.isEmpty(response.getMaskedPhone())) {
            callSupplierPhone(response.getMaskedPhone(), event.getDriverInfo());
        } else {
            DialogUtils.showMessageDialog(getHost().getActivity(),
                    getHost().getActivity().getString(hannover.rider.R.string.call_driver_impossible), null);
        }
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().onDriverPopupShown();
        }
    }

    private void resetDropoff() {
        // The payload captures the coordinates and passenger count before anything is reset. The
        // reset event then carries the values from before this call.
        CorePayload payload = new CorePayload();
        payload.setOriginLatLng(originLatLng);
        payload.setDestinationLatLng(destinationLatLng);
        Integer integer = passengersCount;
        if (integer != null) {
            payload.setPassengersCount(integer);
        }
        if (getGoogleMapController() != null) {
            getGoogleMapController().removeDropoffMarker();
            getGoogleMapController().clearRouteOverlays();
            getGoogleMapController().resetRoutePadding();
            getGoogleMapController().clearMarkerOverlays();
            getGoogleMapController().hideDestinationMarker();
        }
        enableMyLocation(true);
        clearInfoWindowListeners();
        ViaLogger logger = LegacyMapViewModel.logger;
        logger.debug("PADDING, reset map padding in dropoff");
        bookRideFlowController.reset();
        riderStatus = RiderStatus.NONE;
        showBookingViews(true);
        getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.DROPOFF);
        removeVanMarkers();
        updateMapIconsForSupplier(RideSupplier.VIA);
        if (getGoogleMapController() != null) {
            // The address type must be switched to DROPOFF before updateCenterPin, so the pin is
            // drawn for the new type.
            getGoogleMapController().setAddressType(AddressType.DROPOFF);
            getGoogleMapController().updateCenterPin();
        }
        logger.debug("resetDropoff - calling restartHeartBeat()");
        restartHeartBeat();
        refreshWavButton();
        // The reset event is dispatched only in a legacy state and never while ride feedback is on
        // screen.
        if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)
                && getStateMachine().isStateInstanceOf(LegacyState.class)) {
            getStateMachine().dispatch(new Event.Builder(LegacyResetDropoffEvent.class).setPayload(payload));
        }
    }

    private void showPassengerTypesBottomSheet(@NonNull PassengerTypeItem passengerTypesView,
                                               @NonNull GetPassengersTypesResponse response) {
        int peekHeight = passengerTypesView.getPeekHeight();
        // The top fade is shown only when part of the content stays peeking.
        if (peekHeight > 0) {
            bottomSheetView.showTopFade(getApplication().getResources().getDimensionPixelSize(hannover.rider.R.dimen.button_padding),
                    getApplication().getResources()
                    .getDimensionPixelSize(hannover.rider.R.dimen.passenger_plus_one_type_height),
                    hannover.rider.R.drawable.bottomsheet_white_fade);
        } else {
            bottomSheetView.hideTopFade();
        }
        GenericBottomSheetView view = bottomSheetView;
        // The supported states, the initial state and the fallback state all depend on whether the
        // passenger view has a positive peek height. With a positive height only state 5 is
        // allowed and the passed states are 5 and 4. Otherwise 5 and 4 are allowed and the passed
        // states are 4 and 3.
        view.setSupportedStates(peekHeight > 0 ? new int[]{5} : new int[]{5, 4});
        // State-change callbacks are ignored while the content is swapped in and re-enabled before
        // applyLayout. This keeps the intermediate states of the setup from being handled as user
        // moves.
        view.setIgnoreStateChanges(true);
        view.setDraggable(true);
        view.setHideable(false);
        view.setDimBackground(true);
        view.showContent(passengerTypesView, null, peekHeight, false, peekHeight > 0 ? 5 : 4, peekHeight > 0 ? 4 : 3, false);
        view.setIgnoreStateChanges(false);
        view.applyLayout();
    }

    private RideDetailsRepository getRideDetailsRepository() {
        return getRepositories().getRideDetailsRepository();
    }

    private void requestPoiList(LatLng latLng) {
        new GetPoiListRequest(new PoiRequestBody(getCurrentCredentials(), getCityId(), getClientInfo(),
                getRepositories().getPoiRepository().getAvailablePoiTypes(), latLng), response -> {
            logger.info("getPoiRequest:poiResponse: " + response.toString());
            getRepositories().getPoiRepository().onGetPoiResponse(response);
        }, error -> handlePoiError(error)).setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build()).send();
    }

    private void onBoardRideResponse(boolean scanWasTriggered, boolean shouldShowBoardingPass, BoardRideResponse response) {
        Announcement announcement = response.getAnnouncement();
        // Only a non-null announcement that reports itself valid is shown.
        if (announcement != null && announcement.isValid()) {
            new AnnouncementDialog(getHost().getActivity(), announcement, null).show();
        }
        // A triggered scan reports success to the controller; otherwise only the scan popup is
        // hidden. Either way the screen is refreshed before the progress layout is hidden.
        if (scanWasTriggered) {
            getAcceptedProposalController().onScanSuccess(shouldShowBoardingPass);
        } else {
            getAcceptedProposalController().setScanPopupVisible(false);
        }
        refreshAfterResume();
        hideProgressLayout();
    }

    private void onSupportButtonClick(View view) {
        onInRideSupportButtonClick(new InRideSupportEvent());
    }

    private void onPostRideTippingError(APIError error) {
        logger.error("POST RIDE TIPPING_DEBUG, error = " + error);
        if (error instanceof AuthError) {
            sendEvent(AuthErrorEvent.class, error);
        } else {
            // The progress is hidden only on a dialog that is showing. A null error is logged but
            // shows no error dialog.
            if (isRideDialogShowing()) {
                rateYourRideDialog.hideProgress();
            }
            if (error != null) {
                getHost().getActivity().showErrorDialog(error, null);
            }
        }
    }

    private void resetPickup() {
        CorePayload payload = new CorePayload();
        payload.setOriginLatLng(originLatLng);
        payload.setDestinationLatLng(destinationLatLng);
        Integer integer = passengersCount;
        if (integer != null) {
            payload.setPassengersCount(integer);
        }
        // The map reset runs first, before the pickup marker and booking state are cleared.
        MapResetUtil.reset();
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearPickupMarkers();
        }
        bookRideFlowController.reset();
        clearInfoWindowListeners();
        removeVanMarkers();
        riderStatus = RiderStatus.NONE;
        showBookingViews(true);
        if (getGoogleMapController() != null) {
            getGoogleMapController().resetPickupPadding();
            getGoogleMapController().setAddressType(AddressType.PICKUP);
            getGoogleMapController().updateCenterPin();
        }
        logger.debug("resetPickup - calling restartHeartBeat()");
        restartHeartBeat();
        refreshWavButton();
        if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)
                && getStateMachine().isStateInstanceOf(LegacyState.class)) {
            getStateMachine().dispatch(new Event.Builder(LegacyResetPickupEvent.class).setPayload(payload));
            // the idle flow starts at the rider's place, as on the map's start
            getStateMachine().dispatch(new Event.Builder(MapReadyEvent.class).setPayload(getCurrentLocation()));
        }
    }

    private void onMaskedPhoneError(APIError error) {
        // Auth errors go to the state machine only. Other errors show the "call impossible"
        // message and close out the driver popup, the same as an empty masked phone.
        if (error instanceof AuthError) {
            sendEvent(AuthErrorEvent.class, error);
        } else {
            DialogUtils.showMessageDialog(getHost().getActivity(),
                    getHost().getActivity().getString(hannover.rider.R.string.call_driver_impossible), null);
            if (getAcceptedProposalController() != null) {
                getAcceptedProposalController().onDriverPopupShown();
            }
        }
    }

    public void handleStartIntent(Intent intent) {
        // Only an intent that explicitly sets startFromSplash to true resets the pickup. A null
        // intent or a missing extra falls back to a dropoff reset.
        if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
            resetPickup();
        } else {
            resetDropoff();
        }
    }

    private void showEtaDelayDialog(@NonNull String message, @Nullable RideSupplier supplier) {
        Dialog etaDelayDialog = this.etaDelayDialog;
        // && binds tighter than ||, so this reads "(a delay dialog is already showing) or (the
        // activity is finishing)". Either one alone skips creating a new dialog.
        if (etaDelayDialog != null && etaDelayDialog.isShowing() || getHost().getActivity().isFinishing()) {
            LegacyMapViewModel.logger.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog=" + this.etaDelayDialog);
            return;
        }
        ViaLogger logger = LegacyMapViewModel.logger;
        logger.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        (this.etaDelayDialog = new EtaDelayDialog(getHost().getActivity(), message, supplier)).setCancelable(false);
        // The activity can start finishing between the check above and here. The dialog is then
        // built but never shown.
        if (!getHost().getActivity().isFinishing()) {
            logger.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            this.etaDelayDialog.show();
        } else {
            logger.warning("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    private RideProposalRepository getRideProposalRepository() {
        return getRepositories().getRideProposalRepository();
    }

    private void handleErrorWithCallback(ActionCallback callback, APIError error) {
        // An auth error bypasses the callback entirely. Every other error is reported to the
        // caller as a cancel.
        if (error instanceof AuthError) {
            sendEvent(AuthErrorEvent.class, error);
        } else {
            callback.onCancel();
        }
    }

    private void onDialogCancel(DialogInterface dialog, int which) {
        resetToBrowseState();
    }

    private void onCameraIdle(com.google.android.gms.maps.model.LatLng centerLatLng) {
        // centerLatLng is not used. Only the open info window and the animateCamera flag decide
        // what happens when the camera settles.
        if (infoWindowOpen) {
            resetRideStatus();
        }
        if (animateCamera) {
            reloadRideDetails();
        }
    }

    private void onLastLocationReceived(Location location) {
        // A null location, or no map controller yet, leaves lastLocation unchanged.
        if (location != null && getGoogleMapController() != null) {
            lastLocation = location;
            getGoogleMapController().updateRouteLocation(lastLocation);
        }
    }

    private void resetRideFlow() {
        removeVanMarkers();
        riderStatus = RiderStatus.NONE;
        showBookingViews(true);
        getGoogleMapController().resetPickupPadding();
    }

    private void showAnnouncementPopup(Announcement announcement) {
        Dialog dialog = announcementPopup;
        // Same guard as the ETA delay dialog: at most one popup at a time, and none while the
        // activity is finishing.
        if (dialog != null && dialog.isShowing() || getHost().getActivity().isFinishing()) {
            return;
        }
        (announcementPopup = new AnnouncementPopupDialog(getHost().getActivity(), announcement, new AnnouncementPopupDialog.Listener() {
            @Override
            public void onCloseClicked() {
                if (LegacyMapViewModel.this.announcementPopup != null && LegacyMapViewModel.this.announcementPopup.isShowing()) {
                    LegacyMapViewModel.this.announcementPopup.close();
                }
            }
        })).setCancelable(false);
        if (!getHost().getActivity().isFinishing()) {
            announcementPopup.show();
        }
    }

    private RideRepository getRideRepository() {
        return getRepositories().getRideRepository();
    }

    private void retryCancelRide(boolean triggeredByQr, boolean hasPickupInShareMode, DialogInterface dialog, int which) {
        logger.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
        refreshAfterResume();
        // The dialog and which arguments are ignored. The scan state is reapplied with the
        // share-mode flag inverted.
        getAcceptedProposalController().applyScanStateWithDelay(triggeredByQr, !hasPickupInShareMode);
    }

    private void onTippingResponse(TippingResponse response) {
        logger.debug("POST RIDE TIPPING_DEBUG, response = " + response);
        if (isRideDialogShowing()) {
            rateYourRideDialog.close();
        }
    }

    private void restartHeartBeat() {
        logger.debug("restartHeartBeat()");
        // The flag is cleared together with removing the queued tick. This leaves at most one
        // self-reposting chain running after startHeartBeat, rather than stacking a second one.
        heartBeatRunning = false;
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(heartBeatRunnable);
        }
        startHeartBeat(false);
    }

    private void showGenericCallDialog(String phoneNumber) {
        // A null or empty phone number shows no dialog.
        if (!TextUtils.isEmpty(phoneNumber)) {
            DialogUtils.showDialog(getHost().getActivity(), null,
                    getHost().getActivity().getString(hannover.rider.R.string.generic_call_dialog_text, phoneNumber),
                    getHost().getActivity().getString(hannover.rider.R.string.call_driver_positive),
                    (dialog, which) -> onGenericCallConfirmed(phoneNumber, dialog, which),
                    getHost().getActivity().getString(hannover.rider.R.string.cancel),
                    (dialog, which) -> logger.debug("Generic call: negative click " + phoneNumber), false);
        }
    }

    private void onPricingNoConnection(DialogInterface dialog, int which) {
        logger.debug("BOOK_FLOW, getPricingPopup (no connection), setPickupButtonClickable = true");
        getBookRideFlowController().setPickupButtonClickable(true);
        // Clearing the pending pricing id before updateButton means the button is redrawn with no
        // outstanding pricing request. The dropoff is reset afterwards.
        pricingRequestId = null;
        getBookRideFlowController().updateButton();
        resetDropoff();
    }

    private LatLngBounds getMapBounds(State state) {
        // The payload is cast to LegacyPayload, so a state carrying any other payload type throws
        // ClassCastException here.
        return getRouteBounds(state, (LegacyPayload) state.getPayload());
    }

    private void onInfoWindowClose(Marker marker) {
        logger.debug("InfoWindow: onClose");
        // The close is acted on only when an info window was open and the closed marker is the
        // pickup marker, matched by marker id. resetRideStatus then runs 20 ms later on the main
        // thread, not inside the close callback.
        if (infoWindowOpen && getGoogleMapController().getPickupMarker() != null
                && marker.getId().equals(getGoogleMapController().getPickupMarker().getId())) {
            ActivityUtil.scheduleOnMainThread(this::resetRideStatus, 20L);
        }
    }

    // Stores the chat account key of the first "open chat" support action.
    private void onTripSupportActionsResponse(@Nullable TripSupportActionsResponse response) {
        // A null response or an empty action list leaves the stored chat key unchanged.
        if (response != null && !ListUtils.isEmpty(response.getSupportActionsList())) {
            for (TripSupportAction action : response.getSupportActionsList()) {
                if (TripSupportActionType.OpenChat.equals(action.getActionId())) {
                    getRepositories().getCredentialsRepository().setZopimChatAccountKey(ObjectUtils.resolveOrElse(() -> action.getAction()
                            .getZopimChatAccountKey(), ""));
                    return;
                }
            }
            return;
        }
    }

    private int getTripSupportButtonHeight() {
        TripSupportButtonNew tripSupportButton = this.tripSupportButton;
        // Returns 0 when no support button is set, so callers can add it to a layout height
        // unconditionally.
        return tripSupportButton != null ? tripSupportButton.measureHeight(true) : 0;
    }

    /**
     * Same rethrow-and-sort pattern as the suggestions listener. Auth errors go to the state
     * machine, ride status errors show their own message, and any other APIError offers a retry.
     * hideProgressLayout runs after whichever clause matched.
     */
    private void handleCancelRideError(boolean wasQrTriggered, boolean wasShareMode, APIError error) {
        try {
            throw error;
        } catch (AuthError authError) {
            sendEvent(AuthErrorEvent.class, authError);
        } catch (RideStatusError rideStatusError) {
            DialogUtils.showMessageDialog(getHost().getActivity(), rideStatusError.getMessage(), (dialog, which) -> {});
        } catch (APIError apiError) {
            getHost().getActivity().showErrorDialog(apiError,
                    (dialog, which) -> retryCancelRide(wasQrTriggered, wasShareMode, dialog, which));
        }
        hideProgressLayout();
    }

    private void onErrorBannerDismissed(APIError error, DialogInterface dialog, int which) {
        ActionBanner banner = errorBanner;
        // The banner is dismissed and its field cleared before the error event is posted. A
        // handler reacting to the event then finds no banner still set.
        if (banner != null) {
            banner.dismissBanner();
        }
        errorBanner = null;
        getEventBus().post(new ApiErrorEvent(error));
    }

    private void logWaitForRideImpression() {
        AnalyticsLogger.logCustomProperty("wait_for_ride_impression", MParticle.EventType.Other,
                new HashMap<String, String>() {
            {
                put("is_van_img_available", LegacyMapViewModel.this.acceptedProposalController.isVanImageAvailable() ? "True" : "False");
                put("is_driver_img_available", !LegacyMapViewModel.this.acceptedProposalController.isDriverImageShown() ? "False" : "True");
                put("collapse_cancel_ride_drawer",
                        LegacyMapViewModel.this.getRepositories().getAbTestingRepository()
                        .isABBooleanEnabled("collapse_cancel_ride_drawer", false)
                        ? "Yes" : "No");
                put("drawer_auto_collapse_time_in_sec",
                        String.valueOf(LegacyMapViewModel.this.getRepositories().getAbTestingRepository()
                        .getABIntegerVariable("drawer_auto_collapse_time_in_sec", RiderConsts.DEFAULT_DRAWER_COLLAPSE_TIME_SEC)));
                put("live_support_icon_state", LegacyMapViewModel.this.tripSupportButton.getIconStateForMParticle());
                put("is_qr", !LegacyMapViewModel.this.acceptedProposalController.isQrRide() ? "No" : "Yes");
                // ride_id is logged as the literal text "null" when no ride id is present.
                put("ride_id",
                        LegacyMapViewModel.this.getRideRepository().getRideId().isPresent()
                        ? String.valueOf((Object) LegacyMapViewModel.this.getRideRepository().getRideId().orElse(null)) : "null");
            }
        });
    }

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
            String method, boolean shouldShowOkPopup, ActionCallback callback, GetPopupResponse popup) {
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
            getGoogleMapController().onRideOverview(points);
        }
    }

    private void logCameraPermissionResult(boolean approved) {
        AnalyticsLogger.logCustomProperty(
                "camera_permission_result",
                MParticle.EventType.Transaction,
                new HashMap<String, String>() {
                    {
                        put("ride_id", String.valueOf(getLastKnownRideId()));
                        put("action", approved ? "approve" : "dismiss");
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(String text) {
        logger.debug("Send Feedback. emailAddress = " + text);
        EmailUtils.composeSupportEmail(
                getRepositories().getCredentialsRepository().getCredentials(),
                text,
                getLastKnownRideId(),
                intent -> {
                    startEmailIntent(intent);
                });
    }

    private ActionBanner showPopupWithCancel(GetPopupResponse popup, ActionCallback callback) {
        return DialogUtils.showDialog(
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
            sendEvent(AuthErrorEvent.class, error);
        } else {
            getErrorHandler().handleError(error);
            // Only one error dialog is kept on screen. Later errors still reach the error handler, but
            // they open no new dialog while one is showing.
            if (alertBanner == null || !alertBanner.isShowing()) {
                alertBanner =
                        getHost()
                                .getActivity()
                                .showErrorDialog(
                                        error,
                                        (dialog, which) -> onErrorBannerDismissed(error, dialog, which));
            }
        }
    }

    private ConcessionInfo getConcessionToggle() {
        return getRepositories().getRiderConfigurationRepository().getAppConfigurationMap().getConcessionToggle();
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

    private ActionBanner showOkayPopup(GetPopupResponse popup, ActionCallback callback) {
        return DialogUtils.showDialog(
                getHost().getActivity(),
                popup.getPopupHeader(),
                popup.getPopupMessage(),
                getHost().getActivity().getString(hannover.rider.R.string.okay),
                (dialog, which) -> {
                    callback.onCancel();
                }, null, null, true);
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
                                credentials.getId(),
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
            sendEvent(AuthErrorEvent.class, e);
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
                        put("phase", getScreenName());
                        if (params != null && !params.isEmpty()) {
                            putAll(params);
                        }
                    }
                });
    }

    private WavInfo resolveWavInfo() {
        GetAccountResponse account = getRepositories().getSessionManager().getAccountResponse();
        // The cached account is preferred. Without it, the WAV info is read through the account data
        // chain, and the result is null if that chain fails.
        return account == null
                ? ObjectUtils.resolveOrNull(() -> getWavInfoFromAccount())
                : account.getWavInfo();
    }

    private void onPersonalMeterInfoLoaded(PersonalMeterInfoResponse response) {
        // The progress layout is hidden even when the response is null, so a failed load does not
        // leave the loader spinning.
        hideProgressLayout();
        if (response != null) {
            showAnnouncementPopup(response.getPersonalMeterInfo());
        }
    }

    private void updateProgressLayout(Boolean value) {
        // value is unboxed, so a null Boolean throws instead of hiding the progress layout.
        if (value) {
            showProgressLayout();
        } else {
            hideProgressLayout();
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

    private void showProgressLayout() {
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
                            .target(payload.getCurrentMapLocation().getGoogleStyleLatLng())
                            .zoom(ObjectUtils.resolveOrElse(() -> payload.getCameraZoomLevel(), 17f))
                            .build();
            postViewAction(
                    new ViewAction<>(
                            "map_camera_update_action",
                            new MapCameraUpdatePayload(
                                    CameraUpdateFactory.newCameraPosition(position),
                                    payload.getCurrentMapLocation(),
                                    new Event.Builder(MapMoveFinishedEvent.class).setPayload(position),
                                    new Event.Builder(MapMoveCanceledEvent.class).setPayload(position))));
        } else {
            postViewAction(new ViewAction<>("map_camera_update_action"));
        }
    }

    private void handlePrescheduleAcceptance(PrescheduleStatePayload payload) {
        // The proposal id is read first because updateProposalId takes it as input. The id from the
        // repository then replaces it as rideId.
        rideId = payload.getSelectedProposalContainer().getProposal().getProposalId();
        logger.debug("handleAcceptImmediatePrebookingProposalSentRequest opening SearchForDriverActivity");
        rideId = getRepositories().getRideProposalRepository().updateProposalId(rideId);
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
        return getRepositories().getSessionManager().getAccountResponse().getWavInfo();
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
                permissionGranted -> callPhoneNumber(phoneNumber, permissionGranted),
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
            sendEvent(AuthErrorEvent.class, error);
        } else {
            // The progress layout is hidden before the dialog so the loader does not remain behind it.
            hideProgressLayout();
            getHost().getActivity().showErrorDialog(error, null);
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
    private void dispatchHeartBeat(HeartBeatResponse response, boolean wasRideStatusChanged) {
        if (getErrorHandler() != null) {
            getErrorHandler().onHeartBeat(response, wasRideStatusChanged);
        }
        if (getGoogleMapController() != null) {
            getGoogleMapController().onHeartBeat(response, wasRideStatusChanged);
        }
        if (getMapController() != null) {
            getMapController().onHeartBeat(response, wasRideStatusChanged);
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
            rideId = getRepositories().getRideProposalRepository().updateProposalId(rideId);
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

    /**
     * A button of the welcome (email verification) announcement: open the mail app, or send the
     * verification email again.
     */
    private void handleAnnouncementAction(AnnouncementButtonAction action) {
        if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
            EmailUtils.openMailApp(getHost().getActivity());
        } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
            AuthCredentials credentials = getCurrentCredentials();
            if (credentials != null) {
                requestResendEmailVerification(credentials);
            }
        }
    }

    private void onWelcomeCloseClicked(View view) {
        AnalyticsLogger.logCustomProperty("email_validation_welcome_message",
                "action_type", "close_popup", MParticle.EventType.Transaction);
        showWelcomeMessage();
        sendEvent(RefreshViewModelsFromLegacyEvent.class);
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

    private void onRideFeedbackParamsReceived(@NonNull RideFeedbackParcel rideFeedbackParcel, @NonNull PostRideDataResponse response) {
        logger.debug("GetFeedbackParamsRequest response received");
        sendEvent(ShowRateYourRideDialogEvent.class, new RateYourRideDialogPayload(response, rideFeedbackParcel));
    }

    /**
     * The guard keeps a second location callback from being registered. The flag becomes true only
     * if a callback was returned, so a failed request can be retried by a later call.
     */
    private void startListeningAddressUpdates() {
        logger.debug("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + isUpdatingWalkingPathLocation);
        if (!isUpdatingWalkingPathLocation) {
            dropoffLocationCallback = LocationProvider.getInstance().requestLocationUpdates(walkingPathLocationListener, 5000L);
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
    private void hideProgressLayout() {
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

        passengerItem.bind(response, ObjectUtils.resolveOrNull(() -> plusOneManager.getPlusOneTypes()));
        passengerItem.setOnCloseClickListener(this::hideBottomSheet);
        passengerItem.setOnPassengersChangedListener(details -> updatePassengerTypes(response, details));
        showPassengerTypesBottomSheet(passengerItem, response);
    }

    /**
     * Loads personal meter info for the event's id. The result goes to onPersonalMeterInfoLoaded
     * and failures to handleUnhandledError.
     */
    private void sendGetPassengersTypesRequest(@NonNull PersonalMeterEvent event, @Nullable AuthCredentials authCredentials) {
        new PersonalMeterInfoRequest(event.getId(), authCredentials, getClientInfo().getTimeZoneOffset(), getClientInfo(),
                this::onPersonalMeterInfoLoaded,
                this::handleUnhandledError)
                .send();
    }

    /**
     * The passenger types sheet was confirmed: its choice is confirmed as plus-ones. The types the
     * response offers stand in for the sheet's "all" lists when it has none.
     */
    private void updatePassengerTypes(@NonNull GetPassengersTypesResponse response, @NonNull PayloadFactory details) {
        List<PlusOneType> allPassengers = ListUtils.isEmpty(details.getAllPassengerTypes())
                ? response.getPlusOneTypePassengers() : details.getAllPassengerTypes();
        List<PlusOneType> allItems = ListUtils.isEmpty(details.getAllItemTypes())
                ? response.getPlusOneTypeItems() : details.getAllItemTypes();
        onChangePassengersConfirmed(allPassengers, details.getSelectedPassengers(), allItems, details.getSelectedItems());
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
        if (getAcceptedProposalController().isAccepted() && getRepositories().getRideDetailsRepository().getProposal() != null) {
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
            sendEvent(AuthErrorEvent.class, error);
        }
        else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
            sendEvent(LegacyResetPickupEvent.class);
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
            sendEvent(OnActivePersonaChangedEvent.class);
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
        accountController.reset();
        accountController.setMenuClickListener(defaultMenuClickListener);
        accountController.setSecondaryClickListener(onBottomButtonClickListener);
        accountController.setBadgeVisibility(isInboxBadgeVisible() ? View.VISIBLE : View.GONE);
        accountController.setWavClickListener(this::startWavCall);
        accountController.setDrawerClickListener(new SingleClickListener() {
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
            passengers = PlusOneManager.countTypes(plusOneTypePassengers);
        }
        int items = 0;
        if (!ListUtils.isEmpty(plusOneTypeItems)) {
            items = PlusOneManager.countTypes(plusOneTypeItems);
        }
        sendEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class, new PlusOneTypesEventPayload(passengers, items));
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
        getAcceptedProposalController().cancelRide();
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
    /**
     * An account the session manager already holds (observed): only what this screen shows from
     * it is refreshed, here the WAV info of the top bar; saving it again would notify the
     * observers once more.
     */
    private void handleAccountResponse(@Nullable GetAccountResponse response) {
        if (response != null) {
            storeWavInfo(response);
        }
    }

    private void handleAccountResponse(@Nullable ResponseListener<GetAccountResponse> listener, @NonNull GetAccountResponse response) {
        getRepositories().getSessionManager().setAccountResponse(response);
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
        withCredentials(credentials -> submitTip(currencyCode, pspToken, selectedValue, percentage, credentials));
    }

    /**
     * Calls back true at once when camera permission is already held. Otherwise it shows an
     * explanation dialog. Approval continues to the location permission check, which then owns the
     * callback, and decline calls back false.
     */
    private void checkCameraPermission(@NonNull via.statemachine.utils.ActionCallback<Boolean> callback) {
        if (!PermissionHelper.hasPermissions(getHost().getActivity(), PermissionHelper.CAMERA_PERMISSIONS)) {
            AnalyticsLogger.logCustomProperty("camera_permission_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                put("ride_id", String.valueOf(getLastKnownRideId()));
            }});

            DefaultAnnouncementDialog announcementDialog = new DefaultAnnouncementDialog(getHost().getActivity(),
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
        sendEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class);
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
            suggestionsDialog = new SuggestionsDialog(getHost().getActivity(), response, new SuggestionsDialog.SuggestionsListener() {
                @Override
                public void onCloseRequested() {
                    if (!(suggestionsDialog == null || !suggestionsDialog.isShowing())) {
                        suggestionsDialog.dismissIfActive();
                    }
                    logger.info("Ride feedback message = " + feedbackMessage);
                    reportRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResult::onDialogDismissed"));
                    openInterModalTopView();
                }

                @Override
                public void onSuggestionChosen(final String suggestion) {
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
                        suggestionsDialog.enableSuggestionClicks();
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
        final BaseRequest request = new PostRideTippingRequest(authCredentials, getLastKnownRideId(), getClientInfo(),
                percentage != null ? null : selectedValue,
                percentage,
                nonceDetails,
                this::onTippingResponse,
                this::onPostRideTippingError
        );

        request.send();
    }

    /**
     * Auth errors go to the state machine and never reach the listener. Other errors call the
     * listener with null, so listeners must accept a null response.
     */
    private void handleAccountError(@Nullable ResponseListener<GetAccountResponse> listener, @NonNull APIError error) {
        if (error instanceof AuthError) {
            sendEvent(AuthErrorEvent.class, error);
        }
        else {
            getErrorHandler().onAccountRequestFailed(error);
            accountController.showError(error);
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
        sendEvent(PlusOneTypesLoadingInTheBackgroundEvent.class);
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

        getAcceptedProposalController().onHeartBeat(response);
        // The state machine is moved to the accepted state only once, and only after the map
        // exists. Later heartbeats in AcceptedState do not fire HbAcceptedEvent again.
        if (!(getCurrentState() instanceof AcceptedState) && googleMap != null) {
            sendEvent(HbAcceptedEvent.class, response);
            getAcceptedProposalController().setInterModalListener(this::onAcceptedClick);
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
            hideProgressLayout();
            checkBatteryEfficientMode();
            refreshMapActivity();
        }

        // update heartbeat interval
        if (!BatteryEfficientModeManager.getInstance().isEnabled()) {
            if (heartbeatIntervalMs != 10000) {
                changeHeartBeatDelay(10000, "Ride Accepted");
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
                    changeHeartBeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis(), "Ride Accepted - Battery Efficient - van far");
                }
                else if (delayFromVanToPickup <= BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_FAR.getHeartbeatDelayInMillis() && heartbeatIntervalMs != BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis()) {
                    changeHeartBeatDelay(BatteryEfficientModeManager.EfficientHeartbeatDelayType.WFR_VAN_CLOSE.getHeartbeatDelayInMillis(), "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException e) {
                // A null anywhere in rideInfo, pickup or ETA lands here and falls back to the
                // 10000 ms interval.
                changeHeartBeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + e.getMessage());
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
        withCredentials(credentials ->
                requestAccount(listener, requestFailureInvestigation, credentials)
        );
    }

    /**
     * Passenger count changes need the feature toggle on and no request from the heartbeat to
     * disable them while waiting for the ride. The FALSE fallback means a response without
     * passenger count change info does not block the change.
     */
    private boolean isPassengerCountChangeAllowed(HeartBeatResponse response) {
        return getRepositories().getFeatureToggleRepository().isPassengerCountChangeEnabled()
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
            getInRideController().setOnActionClickListener(view -> onBoardedClick(view));
        }

        setupMapListeners();

        if (doEtaText != null) {
            Long etaTime = rideDetails.getRideInfo().getDropoff().getEtaTime();
            // A missing, zero or negative ETA counts as not shown. The flag later decides what
            // hideAllLayouts hides.
            if (etaTime != null && etaTime > 0.0) {
                String etaText = DateUtils2.formatTime(new Date((long) (etaTime * 1000)));
                doEtaText.setText(etaText);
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
                    getRepositories().getFeatureToggleRepository().isFortedSdkEnabled());
            riderStatus = RiderStatus.ACCEPTED_RIDE;
            rideId = null;
            getBookRideFlowController().setBookingPhase(BookingPhase.BOOKED);
            getBookRideFlowController().setButtonType(BookRideFlowController.ButtonType.NO_BUTTON);
            applyRideSupplier(rideSupplier);

            if (!getRepositories().getRideRepository().isAccepted()) {
                getRepositories().getRideRepository().setAccepted(true);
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
            loadRideShareOptions();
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
            com.google.android.gms.maps.model.LatLng destination = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo()
                    .getDestination().getLatlng().getGoogleStyleLatLng());
            com.google.android.gms.maps.model.LatLng dropoff = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo()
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
            if (getGoogleMapController().getWalkingDirections().shouldShowWalkingPath(dropoff)
                    && mapState.getWalkingDirectionsController().isEnabled()) {
                if (dropoff != null && destination != null) {
                    mapState.getWalkingDirectionsController().fetchWalkingDirections(getHost().getActivity(),
                            new WalkingDirectionsRequest(LatLng.fromGoogle(dropoff), LatLng.fromGoogle(destination)));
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
        return getStateMachine().isStateInstanceOf(PrescheduleState.class);
    }

    private void startWavCall(View view) {
        RiderProfile riderProfile = getRepositories().getSessionManager().getAccountResponse().getRiderAccount().getRiderProfile();
        // Silent mode is used when WAV is not yet enabled on the account. The same flag decides
        // whether auto recenter is enabled afterwards.
        boolean isSilent = !accountController.isWavEnabled();

        WavUtils.updateWavToggle(getHost().getActivity(), null, riderProfile,
                (Boolean isRideRefreshActive) -> setLoading(isRideRefreshActive),
                isSilent, null, response -> storeWavInfo(response), error -> handleRequestError(error),
                () -> setAutoRecenterEnabled(isSilent), WavUtils.Source.MAP, true);
    }

    private void requestPassengerCountEstimate(PlusOneEvent event, FeatureToggleRepository repository,
            PlusOneManager plusOneManager, AuthCredentials credentials) {
        // Without a stored ride id, the estimate is requested with a null ride id. Plus-one types
        // are sent only when they are enabled and an accepted proposal is active.
        BaseRequest request = new PassengerCountChangeEstimateRequest(event.getPassengerCount(),
                (Long) getRideRepository().getRideId().orElse(null), credentials, getDeviceInfo(), getClientInfo(),
                repository.isPlusOneTypesEnabled() && getAcceptedProposalController().isViewVisible()
                        ? plusOneManager.getPlusOneTypes() : null,
                response -> onPassengerCountEstimateSuccess(event, response),
                error -> onPassengerCountEstimateFailure(event, error));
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
        if (getRepositories().getAbTestingRepository().isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            BatteryStateManager batteryStateManager = BatteryStateManager.getInstance(getHost().getActivity());
            // An override level, when present, replaces the measured battery level.
            int batteryLevel = batteryStateManager.hasOverrideLevel()
                    ? batteryStateManager.getOverrideLevel() : BatteryUtils.getBatteryLevel().intValue();
            if (BatteryUtils.isPowerSaveMode()) {
                reason = BatteryEfficientModeReason.POWER_SAVE_ON;
            } else if (batteryLevel <= getRepositories().getAbTestingRepository().getABIntegerVariable("battery_efficient_mode_threshold",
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
                if ((noShowBanner == null || !noShowBanner.isShowing())) {
                    noShowBanner = DialogUtils.showMessageDialog(getHost().getActivity(), rideDetails.getNoShowMessage(), this::onDialogCancel);
                }
            } else {
                resetToBrowseState();
            }
        }

        dismissBoardingPassDialog();
    }

    private void showPickupTime(boolean hideClockIcon) {
        String pickupTime = getAcceptedProposalController().getEtaDescription();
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
            com.google.android.gms.maps.model.LatLng position = getGoogleMapController().getPickupMarker().getPosition();
            if (position != null) {
                LocationPolygon polygon = getPolygonAt(position);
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

        getAcceptedProposalController().hideView();
        getAcceptedProposalController().resetAcceptedState();

        rideSupplier = RideSupplier.VIA;

        resetPickup();
        logger.debug("Calling sendExtraHeartbeat() 8");
        sendExtraHeartbeat();
    }

    private String getScreenName() {
        // The accepted proposal takes precedence over the in-ride controller. Browse is the
        // fallback when neither is active.
        if (getAcceptedProposalController() != null && getAcceptedProposalController().isViewVisible()) {
            return "wait_for_ride";
        }
        if (inRideController != null && inRideController.isActive()) {
            return "in_ride";
        }
        return "map_activity_browse";
    }

    private com.google.android.gms.maps.model.LatLng getPickupPosition() {
        // The pickup position comes from the ride's origin, the pickup marker.
        return googleMapController.getPickupMarker().getPosition();
    }

    private void onShareConfigurationReceived(GetConfigurationResponse response) {
        logger.debug("Share configuration received");
        // A missing response or share configuration clears the contact email instead of keeping
        // the previous value.
        if (response != null && response.getShareConfiguration() != null) {
            sendFeedbackEmail((String) response.getShareConfiguration().get("contact_us_email_address"));
        } else {
            sendFeedbackEmail(null);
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

        accountController.setSpinnerMode((Boolean) ifInterfaceReturnOrElse(OptionalSpinnerStateInterface.class,
                state -> state.isSpinnerMode(), Boolean.FALSE));

        // Preschedule data is refreshed only on a real status change, not on every accepted
        // heartbeat.
        if (wasRideStatusChanged && getRepositories().getFeatureToggleRepository().allowPreschedulingRides()) {
            getRepositories().getPrescheduleRepository().refresh();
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

    private void toggleConcession() {
        // A missing concession toggle or concession id makes this a no-op.
        ConcessionInfo concessionToggle = ObjectUtils.resolveOrNull(() -> getConcessionToggle());
        if (concessionToggle != null) {
            Integer concessionId = concessionToggle.getConcessionId();
            if (concessionId != null) {
                // The button stays unclickable while the request is in flight, which blocks double
                // toggles. The listeners passed below are expected to re-enable it.
                ticketToggleButton.setClickable(false);
                // The previous state goes to the error callback so the toggle can be restored on
                // failure.
                boolean wasChecked = ticketToggleButton.isSwitchChecked();
                boolean checked = !wasChecked;
                ticketView.observeSetConcession(getCurrentCredentials(), getDeviceInfo(), getClientInfo(),
                        getCurrentCredentials().getId(), concessionId, checked, null, getHost().getActivity(),
                        loading -> onConcessionLoading(loading),
                        response -> onConcessionResult(checked, response),
                        error -> onConcessionSetError(wasChecked, error));
            }
        }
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
                    LatLng.fromGoogle(currentLatLng), LatLng.fromGoogle(pickupLatLng)));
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
        ProfileUtils.updateCurrentPersona(response);
        showProfilePaymentView(true);
        MParticleUtils.updateUserAttributes();
        sendEvent(PersonaChangeResponseEvent.class);
    }

    /**
     * isEnabled must not be null, since unboxing it would throw.
     */
    public void setLoading(Boolean isEnabled) {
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
            sendEvent(AuthErrorEvent.class, error);
        } else {
            sendFeedbackEmail(null);
        }
    }

    private void onProfileButtonClick(View view) {
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
        } else {
            // The profile opens only when connected and with the top bar enabled. An active
            // accepted proposal wins over an active ride, and SetPickup is used when neither is
            // active.
            if (topBarController.isEnabled()) {
                AccessFromScreenEnum afse = AccessFromScreenEnum.SetPickup;
                if (getAcceptedProposalController().isViewVisible()) {
                    afse = AccessFromScreenEnum.WaitForRide;
                } else if (inRideController.isActive()) {
                    afse = AccessFromScreenEnum.InRide;
                }
                ProfileUtils.openPaymentMethods(getHost().getActivity(), afse, false, progressLayout);
            }
        }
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
            sendEvent(AuthErrorEvent.class, valueError);
        } catch (APIError valueError) {
            getHost().getActivity().showErrorDialog(error, null);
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
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
        } else {
            if (topBarController.isEnabled()) {
                changePersona();
            }
        }
    }

    /**
     * Returns null when the heartbeat has no inter-modal data. Callers must handle null.
     */
    private ViewAction<StartActivityAction> getAcceptedInterModalObservable(AcceptedState state) {
        InterModalData interModalData =  ObjectUtils.resolveOrNull(() -> state.getPayload().getHeartBeatResponse().getInterModalData());
        if (interModalData != null) {
            return buildShowRideDetailsAction(interModalData);
        } else {
            return null;
        }
    }

    private Boolean shouldShowWavToggle() {
        return getRepositories().getRiderConfigurationRepository().getAppConfigurationMap().shouldDisplayWavToggleInMap();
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
            sendEvent(AuthErrorEvent.class, error);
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
        LayoutInflater inflater = getHost().getInflater();
        // The bubbles are inflated without a parent, so the root's layout params are ignored and
        // nothing is attached here. Their layout direction follows the locale.
        carInfoWindowView = inflater.inflate(R.layout.bubble_pu_eta, null);
        carInfoWindowView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        acceptedIssueText = carInfoWindowView.findViewById(R.id.tvText);
        acceptedIssueLayout = carInfoWindowView.findViewById(R.id.rlTaxiHat);
        acceptedIssueIcon = carInfoWindowView.findViewById(R.id.ivClockIcon);
        // The same bubble shows the pickup time, its clock and the shared taxi hat.
        pickupTimeView = acceptedIssueText;
        sharedTaxiLayout = acceptedIssueLayout;
        pickupClockIcon = acceptedIssueIcon;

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
            confirmationDialog = new ConfirmationDialog(getHost().getActivity(), DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_ESTIMATE,
                    response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onAccept() {
                    logger.debug("PassengerCountChangeEstimateRequest, accept");
                    logProposalChangeEvent("change_pax_result_possible", event.getOldPassengerCount(), event.getNewPassengerCount(), response.getRideId(),
                            response.getEstimatedPrice(), "accept", null, null, event.getOldPlusOneCount(), event.getNewPlusOneCount(), null, null);
                    // proceed with pax change
                    onUpdatePassengersCountPostBooking(new PassengerCountUpdateEvent(event.getNewPassengerCount(), event.getNewPlusOneCount()));
                }

                @Override
                public void onDecline() {
                    logger.debug("PassengerCountChangeEstimateRequest, decline");
                    getAcceptedProposalController().updatePassengerCount(event.getNewPassengerCount(), true);
                    logProposalChangeEvent("change_pax_result_possible", event.getOldPassengerCount(), event.getNewPassengerCount(), response.getRideId(),
                            response.getEstimatedPrice(), "no_change", null, null, event.getOldPlusOneCount(), event.getNewPlusOneCount(), null, null);
                }
            });
            confirmationDialog.show();
        } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
            confirmationDialog = new ConfirmationDialog(getHost().getActivity(),
                    DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_POSSIBLE,
                    response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onAccept() {
                    getAcceptedProposalController().updatePassengerCount(event.getNewPassengerCount(), true);
                }

                @Override
                public void onDecline() {
                    getAcceptedProposalController().updatePassengerCount(event.getNewPassengerCount(), true);
                }
            });
            confirmationDialog.show();
        } else {
            getAcceptedProposalController().updatePassengerCount(event.getNewPassengerCount(), true);
        }
    }

    /**
     * Returns null when the heartbeat has no inter-modal data. Callers must handle null.
     */
    private ViewAction<StartActivityAction> getBoardedInterModalObservable(BoardedState state) {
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
                        (rideDetails.getRideStatus().equals(RideStatus.BOARDED) && getRepositories().getFeatureToggleRepository().isShowPoiDuringRide())) {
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
                    getRepositories().getRecentExpenseCodeRepository().save(null);

                    if (alertBanner != null) {
                        alertBanner.dismiss();
                        alertBanner = null;
                    }
                    if (confirmationDialog != null) {
                        confirmationDialog.close();
                        confirmationDialog = null;
                    }
                }
                // These caches are overwritten on every status change, and they become null when
                // the ride info lacks the value.
                originLatLng = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getOrigin().getLatlng());
                destinationLatLng = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDestination().getLatlng());
                passengersCount = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getPassengers());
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
            sendEvent(AuthErrorEvent.class, apiError);
        } else {
            hideProgressLayout();
            // After a non-auth failure, the count is set to the event's new count only once the
            // message dialog is clicked.
            DialogUtils.showMessageDialog(getHost().getActivity(), apiError.getMessage(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getAcceptedProposalController().updatePassengerCount(event.getNewPassengerCount(), true);
                }
            });
        }
    }

    private com.google.android.gms.maps.model.LatLng getBoardedDestinationLatLng() {
        // Reads the boarded ride's destination. The last argument is the fallback: the current map
        // position, or 0.0,0.0 when that cannot be resolved.
        return ifStateReturnOrElse(BoardedState.class, state ->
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
                    .getString(R.string.signup_deeplink_already_logged_msg), (t, i) -> onDialogConfirm(t, i));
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
            sendEvent(AuthErrorEvent.class, error);
        }
    }

    private void checkLocationPermission(via.statemachine.utils.ActionCallback<Boolean> callback) {
        PermissionHelper permissionHelper = new PermissionHelper();
        permissionHelper.requestPermissions(getHost().getActivity(), 8, callback, PermissionHelper.LOCATION_PERMISSIONS);
    }

    private void onEnjoyTheRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse response) {
        // The strings are handed to the error handler before the progress layout is hidden.
        getErrorHandler().setEnjoyTheRideStrings(response);
        hideProgressLayout();
    }

    private void onPassengerCountChangeSuccess(PassengerCountChangeEvent event, PassengerCountChangeUpdateResponse response) {
        logger.debug("PassengerCountChangeUpdateRequest, SUCCESS");
        hideProgressLayout();
        // An announcement is shown only when it has a non-empty body. Otherwise the new count from
        // the response is applied directly with false.
        if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
            if (!response.isPossible()) {
                (announcementDialog = new DefaultAnnouncementDialog(getHost().getActivity(),
                        DefaultAnnouncementDialog.AnnouncementType.PASSENGERS_UPDATE_IMPOSSIBLE,
                        response.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                    @Override
                    public void onAccept() {
                        logger.debug("PassengerCountChangeUpdateRequest, accept");
                        // The "impossible" result is logged only when the rider asked for more
                        // passengers than before.
                        if (event.getRequestedCount() > event.getPreviousCount()) {
                            logProposalChangeEvent("change_pax_result_impossible", event.getPreviousCount(),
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
                            logProposalChangeEvent("change_pax_result_impossible", event.getPreviousCount(),
                                    event.getRequestedCount(), response.getRideId(), null, "no_change", null, null,
                                    event.getAdultCount(), event.getChildCount(), null, null);
                        }
                        // On decline, the count returned by the server is applied with true.
                        getAcceptedProposalController().updatePassengerCount(response.getNewCount(), true);
                    }
                })).show();
            } else {
                (announcementDialog = new DefaultAnnouncementDialog(getHost().getActivity(),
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
        ConcessionInfo concessionInfo = ObjectUtils.resolveOrNull(() -> getConcessionToggle());
        if (concessionInfo != null) {
            Integer concessionId = concessionInfo.getConcessionId();
            // Concessions are fetched only when the config has an id and showOnMap is exactly
            // TRUE. A null showOnMap counts as false.
            if (concessionId != null && Boolean.TRUE.equals(concessionInfo.getShowOnMap())) {
                ticketView.observeConcessions(getCurrentCredentials(), getCityId(), getClientInfo(),
                        getCurrentCredentials().getId(), getHost().getActivity(), null,
                        response -> onConcessionsReceived(concessionId, response),
                        error -> logger.error("Failed to get GetConcessionsResponse", error));
            }
        }
        // The ticket toggle is refreshed even when no concessions are fetched.
        updateTicketToggle(true);
    }

    private boolean isInboxBadgeVisible() {
        // The badge shows only when the inbox feature is enabled and at least one item is unread.
        boolean inboxEnabled = getRepositories().getRiderConfigurationRepository().isInboxEnabled();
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
        onTripSupportActionsResponse(response);
        showSupportMenu(item, response);
    }

    private void onEnjoyTheRideStringsError(APIError error) {
        getErrorHandler().onEnjoyTheRideStringsError(error);
        hideProgressLayout();

        // Auth errors reach the state machine without a dialog. Any other error is logged and then
        // shown.
        if (error instanceof AuthError) {   //Don't show error message
            sendEvent(AuthErrorEvent.class, error);

        } else {
            logger.error("OnGetEnjoyTheRideScreenStringsError APIError: " + error.getClass().toString() + ": " + error.getMessage());
            activityHost.getActivity().showErrorDialog(error, null);
        }
    }

    private void onPassengerCountErrorDialogClick(PassengerCountChangeEvent event, DialogInterface dialog, int which) {
        getAcceptedProposalController().updatePassengerCount(event.getPreviousCount(), true);
    }

    private void sendHeartBeat(AuthCredentials authenticationInfo) {
        HeartBeatManager.getInstance()
                .sendHeartBeat(getHost().getActivity(), authenticationInfo, heartbeatPending, getClientInfo(),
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
                            DialogUtils.showMessageDialog(getHost().getActivity(),
                                    getHost().getActivity().getString(hannover.rider.R.string.error_server), null);
                        } else {
                            DialogUtils.showMessageDialog(getHost().getActivity(),
                                    getHost().getActivity().getString(hannover.rider.R.string.gpay_regular_error), null);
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

        sendAuthRequest(authenticationInfo, "post_book", new ActionCallback() {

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
                    DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
                }
            }
        }, true);
    }

    private void onSupportActionsError(APIError error, TripSupportMarker item) {
        logger.error("SupportCenter: support actions error", error);
        // For errors other than auth, the support menu is still shown, but with no actions.
        if (error instanceof AuthError) {
            sendEvent(AuthErrorEvent.class, error);
        } else {
            showSupportMenu(item, null);
        }
    }

    private void loadManualSelectionLocations(LocationPolygon polygon, RideListCallback listener) {
        // A null polygon sends no request, so the listener is never called.
        if (polygon != null) {
            withCredentials(credentials -> requestPickupWhitelist(polygon, listener, credentials));
        }
    }

    private void requestMaskedPhone(DriverCallEvent event, AuthCredentials authenticationInfo) {
        new MaskedPhoneRequest(authenticationInfo, getUserId(), getClientInfo(),
                response -> handleMaskedPhone(event, response), error -> onMaskedPhoneError(error)).send();
    }

    /**
     * Auth errors go to the state machine and leave the progress layout alone. Other errors hide
     * it and show the message, and tapping the dialog restores the previous count.
     */
    private void onPassengerCountChangeError(PassengerCountChangeEvent event, APIError error) {
        logger.debug("PassengerCountChangeUpdateRequest, FAIL");
        if (error instanceof AuthError) {
            sendEvent(AuthErrorEvent.class, error);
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
        new GetRideFeedbackDetailsRequest(authenticationInfo, getUserId(), feedbackToken, getClientInfo(),
                feedbackRideId, new RideFeedbackDetailsListener(), new ErrorDialogListener()).send();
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
            addressDialog = new AddressDialog(getHost().getActivity(), phoneNumber, supplier,
                    rideSupplier -> logDriverMaskedNumberClick(phoneNumber, rideSupplier)
                    );
            addressDialog.setCancelable(false);
            // The dialog is shown only while the activity is not finishing. A finishing activity's
            // window can no longer host it.
            if (!getHost().getActivity().isFinishing())
                addressDialog.show();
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
            getGoogleMapController().updateMarkers();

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
            getRepositories().getRideDetailsRepository().setLastKnownRideId(parcel.getRideId());
                rateYourRideDialog = new RateYourRideAndTippingDialog(getHost().getActivity(), responseData, new RideDetailsListener() {

                    private void sendRideFeedback(List<RideLabel> ridelabels, RideFeedbackParcel feedbackParcel, Integer rating,
                            String rideFeedback, AuthCredentials credentials) {
                        // Null or empty labels produce an empty id list, not a null one.
                        List<Long> labelIds = new ArrayList<>();
                        if (ridelabels != null && !ridelabels.isEmpty()) {
                            for (RideLabel label : ridelabels) {
                                labelIds.add(label.getId());
                            }
                        }
                        new AddRideFeedbackRequest(credentials, getCityId(),
                                new RideFeedback(feedbackParcel.getRideId(), null, null, null, rating, null, rideFeedback, labelIds),
                                getClientInfo(), new AddRideFeedbackListener(feedbackParcel.getRideId()),
                                new RideActionErrorListener()).send();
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
                        getRepositories().getRideFeedbackRepository().setFeedbackSent(parcel.getRideId());

                        HashMap<String, String> eventSplunkAttributes = new HashMap<>();
                        eventSplunkAttributes.put("ride_id", String.valueOf(parcel.getRideId()));
                        eventSplunkAttributes.put("review_skipped", "Yes");
                        // A skipped review is reported with a rating of -1.
                        eventSplunkAttributes.put("review_rating", String.valueOf(-1));
                        AnalyticsLogger.logCustomProperty("RideReview", MParticle.EventType.Other, eventSplunkAttributes);

                        feedbackSubmitted = true;
                        Optional<AuthCredentials> authenticationInfoHelper = getRepositories().getCredentialsRepository().getCredentials();
                        if(authenticationInfoHelper.isPresent()) {
                            long userId = authenticationInfoHelper.get().getId();
                            SerializableUserHelpInfo userInfo = getRepositories().getUserHelpInfoRepository().getUserHelpInfoById(userId);
                            if (userInfo != null) {
                                // A last ride id of -1 clears the ride stored in this user's help
                                // info.
                                userInfo.setLastRideId(-1L);
                                getRepositories().getUserHelpInfoRepository().updateUserHelpInfo(userId, userInfo);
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

    /**
     * The observer follows this screen's lifecycle and is removed when the screen is destroyed.
     */
    public void observeAccountResponse() {
        getRepositories().getSessionManager().observe(getHost().getActivity(), this::handleAccountResponse);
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
                DialogUtils.showMessageDialog(getHost().getActivity(), getHost().getActivity().getString(R.string.signup_deeplink_already_logged_msg), null);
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
                searchingForDriverOpened = false;
                isHeartbeatLocked = false;
                restartHeartBeat();
                sendImportantHeartbeat(isDuringRide());

                // Both of these result codes expect a non-null data intent whose "exception" extra
                // is an Exception.
                if (resultCode == 6 || resultCode == 5) {
                    sendEvent(AcceptPrescheduleProposalResponseErrorEvent.class, (Exception) data.getSerializableExtra("exception"));
                } else if (resultCode == 4) {
                    getBookRideFlowController().onSearchSkipped();
                    // This branch acts only when the heartbeat manager's status is neither
                    // ACCEPTED nor BOARDED. It then restores the start intent and cancels a
                    // preschedule proposal, but not while the feedback state is active.
                    if (!RideStatus.ACCEPTED.equals(via.rider.managers.HeartBeatManager.getInstance().getRideStatus()) && !RideStatus.BOARDED.equals(via.rider.managers.HeartBeatManager.getInstance().getRideStatus())) {
                        handleStartIntent(data);
                        if (!getStateMachine().isStateInstanceOf(RideFeedbackState.class)) {
                            if (isPrescheduleStateActive()) {
                                sendEvent(SearchingForDriverCancelProposalEvent.class);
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
                        DialogUtils.showMessageDialog(getHost().getActivity(), noAvailableDriverMessage, null);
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
                        handleHeartBeat(heartBeat, true);
                        updateBoardingPass(heartBeat, heartBeat.getCurrentRideDetails());

                        if (!TextUtils.isEmpty(heartBeat.getLongEtaDissMsg())) {
                            logger.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                            showEtaDelayDialog(heartBeat.getLongEtaDissMsg(), rideSupplier);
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
                        DialogUtils.showMessageDialog(activityHost.getActivity(),
                                ((AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"))
                                        .getMessage(), null);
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
    public void onCameraMoving() {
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
            DialogUtils.showDialog(getHost().getActivity(), null, getHost().getActivity().getString(R.string.wish_to_exit),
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
            ticketToggleButton.updateVisibilityFromViewModel();
            return;
        }

        // we shouldn't show button if there's no ticket type
        boolean shouldShowTicketToggle = false;

        ConcessionInfo ticketInfo = ObjectUtils.resolveOrNull(() -> getConcessionToggle());

        // Boolean.TRUE.equals treats a null showOnMap as false. A concession without an id never
        // qualifies.
        if (ticketInfo != null && ticketInfo.getConcessionId() != null) {
            shouldShowTicketToggle = Boolean.TRUE.equals(ticketInfo.getShowOnMap());
        }

        BookingPhase phase = getBookRideFlowController().getBookingPhase();

        boolean isInBookingPhaseThatAllowsTicketToggle = BookingPhase.PU_DO.equals(phase) || BookingPhase.NONE.equals(phase);

        shouldShowTicketToggle = shouldShowTicketToggle && isInBookingPhaseThatAllowsTicketToggle;

        logger.debug("Show Ticket Toggle button " + shouldShowTicketToggle);

        ticketToggleButton.updateVisibilityFromViewModel();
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

    public void handleHeartBeat(HeartBeatResponse heartBeat, boolean forceUpdate) {
        // The start's heartbeat comes with the map's onCreate, while the screens it opens (searching for a
        // driver) can start only once the map has started: it is handled then.
        androidx.lifecycle.Lifecycle lifecycle = getHost().getActivity().getLifecycle();
        if (!lifecycle.getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
            lifecycle.addObserver(new androidx.lifecycle.LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull androidx.lifecycle.LifecycleOwner owner, @NonNull androidx.lifecycle.Lifecycle.Event event) {
                    if (event == androidx.lifecycle.Lifecycle.Event.ON_START) {
                        owner.getLifecycle().removeObserver(this);
                        handleHeartBeat(heartBeat, forceUpdate);
                    }
                }
            });
            return;
        }
        // The cached rideStatus is compared with the manager's status before the response is
        // processed. forceUpdate true always counts as a change.
        boolean wasStatusChanged = !Objects.equals(rideStatus,
                via.rider.managers.HeartBeatManager.getInstance().getRideStatus()) || forceUpdate;
        processHeartBeatResponse(heartBeat);
        dispatchHeartBeat(heartBeat, wasStatusChanged);
    }

    protected void handleAuthResult(boolean wasStatusChanged, int status) {
        // Credentials are obtained first. The cancel request is sent from the callback with the
        // token it receives.
        withCredentials(authToken -> sendRideCancelRequest(wasStatusChanged, status, authToken));
    }

    public void setDrawerToggle(BottomOverlay overlay) {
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
                        sendEvent(HelpSupportVisibilityChangeEvent.class, false);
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
        PlusOneManager manager = getRepositories().getConfigRepository();
        PlusOneTypesInfo plusOneInfo = manager.getDefaultResponse();
        List<PlusOneType> passengersAll = ObjectUtils.resolveOrNull(() -> plusOneInfo.getPlusOneTypesPassengers());
        passengersAll = ListUtils.isEmpty(passengersAll)? p.getAllPassengerTypes() : passengersAll;
        List<PlusOneType> itemsAll = ObjectUtils.resolveOrNull(() -> plusOneInfo.getPlusOneTypesItems());
        itemsAll = ListUtils.isEmpty(itemsAll)? p.getAllItemTypes() : itemsAll;
        List<PlusOneType> passengers = p.getSelectedPassengers();
        List<PlusOneType> items = p.getSelectedItems();

        onChangePassengersConfirm(new PassengerCountConfirmEvent(passengersAll, passengers, itemsAll, items));
        manager.setPlusOneTypes(passengers, items);
    }

    public void updateDropoffMarker(RideSupplier rideSupplier) {
        if (getGoogleMapController() != null) {
            // A switch on a null enum throws NullPointerException, so rideSupplier must be
            // non-null. Only VIA_EXPRESS gets its own icon. Suppliers not listed leave the icon
            // unchanged.
            switch (rideSupplier) {
                case VIA_PRIVATE:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case VIA:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                case FLEX:
                    getGoogleMapController().setDestinationIcon(SeasonalConfigRepository.getInstance().getIcon(CustomIcon.DROPOFF_MARKER));
                    break;
                default:
                    break;

            }
        }
    }

    public void resetWaitState() {
        getAcceptedProposalController().showView();
        accountController.updateButtons(false, false, false);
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
        accountController.onPersonaChangeStarted();

        AccessFromScreenEnum accessPoint = AccessFromScreenEnum.NotAvailable;

        if (getAcceptedProposalController().isViewVisible()) {
            accessPoint = AccessFromScreenEnum.WaitForRide;
        } else if (inRideController.isInRideViewShown()) {
            accessPoint = AccessFromScreenEnum.InRide;
        }
        ProfileUtils.trackPersonaSwitch(currentPersonaInfo, nextPersonaInfo, accessPoint, via.rider.managers.HeartBeatManager.getInstance().getRideStatus());

        sendEvent(ChangePersonaRequestSent.class);

        new ChoosePersonaRequest(getHost().getActivity().getCredentialsOrLogin(),
                getUserId(), getClientInfo(), nextPersonaInfo.getPersonaId(), this::handlePersonaChangeResponse,
                this::handleGenericApiError).send();
    }

    public void setEmailVerificationAnnouncement(Optional<Announcement> announcement) {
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
                handleHeartBeat(initialHeartBeat, true);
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
            accountController.setWavButtonVisible(false);
            return;
        }

        // If resolving the flag fails, it falls back to false.
        boolean shouldShowWavToggle = ObjectUtils.resolveOrElse(this::shouldShowWavToggle, false);
        BookingPhase currentState = getBookRideFlowController().getBookingPhase();

        boolean isInBookingPhaseThatAllowsWav = getBookRideFlowController() != null &&
                (BookingPhase.PU_DO.equals(currentState) || BookingPhase.NONE.equals(currentState));


        WavInfo wavInfo = resolveWavInfo();
        if (accountController != null) {
            shouldShowWavToggle = shouldShowWavToggle && wavInfo != null && isInBookingPhaseThatAllowsWav;
            logger.debug("Show Wav button " + shouldShowWavToggle);
            accountController.bindWavButton(shouldShowWavToggle, wavInfo);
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
                    (pendingActionTitle.isPresent() && !TextUtils.isEmpty(pendingActionTitle.get()))) ? pendingActionMessage.orElse("") : "com.example.rider", pendingActionTitle.orElse(""));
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

            if (getGoogleMapController().getVanMarker() != null && marker.getId().equals(getGoogleMapController().getVanMarker().getId())
                    && getAcceptedProposalController().hasEtaDescription()) {
                checkAcceptedRideIssue(getAcceptedProposalController().hasNoShowShown());
                mapWrapperLayout.showInfoWindow(marker, carInfoWindowView);
                return carInfoWindowView;
            }
            if (getGoogleMapController().getDropoffMarker() != null && marker.getId().equals(getGoogleMapController().getDropoffMarker().getId())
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
                        postViewAction(new ViewAction<>("calculate_height_view_action", new CalculateHeightViewAction(controller.getBottomSheetView(), false, false, true)));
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
            Rect carInfoWindow = mapWrapperLayout.getMarkerRect(getGoogleMapController().getVanMarker());
            Rect issueWindow = mapWrapperLayout.getMarkerRect(getGoogleMapController().getDropoffMarker());
            Rect supportWindow = mapWrapperLayout.getMarkerRect(getGoogleMapController().getPickupMarker());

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
        getGoogleMapController().onCameraPositionChanged(position);
    }

    public void onAcceptedClick(View view) {
        // Nothing is dispatched when ifStateReturnOrElse yields null.
        ViewAction acceptedInterModalObservable = ifStateReturnOrElse(AcceptedState.class, state -> {
            return getAcceptedInterModalObservable(state);
        }, null);
        if (acceptedInterModalObservable != null) {
            postViewAction(acceptedInterModalObservable);
        }
    }

    public void setRideController(InterModalTopController interModalTopController) {
        this.interModalTopController = interModalTopController;
        getErrorHandler().register(interModalTopController);
    }

    public void onBoardedClick(View view) {
        ViewAction boardedInterModalObservable = ifStateReturnOrElse(BoardedState.class, state -> {
            return getBoardedInterModalObservable(state);
        }, null);
        if (boardedInterModalObservable != null) {
            postViewAction(boardedInterModalObservable);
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
        via.statemachine.utils.ActionCallback<Boolean> onPermissionChecked = confirmed ->
                updateWavButtonSource(widgetId, confirmed);

        if (loggedIn) {
            checkConnectivity(onPermissionChecked, button);
        } else {
            onPermissionChecked.call(true);
        }
    }

    public void setMapWrapper(MapWrapperLayout layout) {
        this.mapWrapperLayout = layout;
    }

    public void setBottomLayout(RelativeLayout bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setMapPaddingController(AccountController accountController) {
        this.accountController = accountController;
    }

    public BookingMapController getGoogleMapController() {
        return googleMapController;
    }

    /**
     * This does nothing unless both the wrapper and the map exist.
     */
    protected void clearInfoWindowListeners() {
        if (mapWrapperLayout != null && googleMap != null) {
            mapWrapperLayout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            mapWrapperLayout.setInfoWindowTouchistener(null);
        }
    }

    public List<Class> getSupportedStates() {
        // This view model handles only the accepted and boarded states.
        return Arrays.asList(new Class[]{AcceptedState.class, BoardedState.class});
    }

    @Override
    public ClientInfo getClientInfo() {
        return new ContextHelper(getHost().getActivity()).getClientInfo();
    }

    public void attachGoogleMap(GoogleMap googleMap) {
        logger.debug("onMapReady");
        // Riding heartbeat is enabled exactly when a ride id is present.
        setRidingHeartbeatEnabled(isDuringRide());

        initBubbleViews();

        // The controller is created on the first map callback only. Later callbacks hand the new
        // map to the existing controller so its listeners and state carry over.
        if (getGoogleMapController() == null) {
            logger.debug("onMapReady creating getGoogleMapController() instance");
            googleMapController = new BookingMapController(activityHost.getActivity(), googleMap, this);
        } else {
            getGoogleMapController().onMapReady(googleMap);
        }

        enableMyLocationIfPermitted();
        updateMapPadding();

        // The field and the mapReady flag are assigned before the null check. Everything below the
        // check needs a non-null map.
        this.googleMap = googleMap;
        mapReady = true;

        if (googleMap == null) {
            return;
        }

        Drawable d = ResourcesCompat.getDrawable(getHost().getActivity().getResources(), R.drawable.pickup_marker, null);
        // The cast requires pickup_marker to load as a BitmapDrawable; any other drawable type
        // throws ClassCastException. The bitmap height is passed to the wrapper for info window
        // placement.
        int height = ((BitmapDrawable) d).getBitmap().getHeight();
        mapWrapperLayout.init(this.googleMap, height);

        logger.debug("CHECK_FAV_ADDRESS, getmapasync");

        onRideAccepted();

        setupLocationSource();
        mapController = new PickupMapController(getHost().getActivity(), this.googleMap);

        if (getGoogleMapController() != null) {
            getGoogleMapController().addMapListener(legacyRideController);
            getGoogleMapController().addMapListener(getBookRideFlowController());
            getGoogleMapController().setRouteBoundsCallback(this);
            getGoogleMapController().setRouteState(mapController);

            // set Walking directions callbacks
            getGoogleMapController().setWalkingDirectionsListener(mapReadyCallback, this::getBoardedDestinationLatLng);
        }

        // Every controller is registered before start() is called.
        getErrorHandler().register(getInRideController());
        getErrorHandler().register(getAcceptedProposalController());
        getErrorHandler().register(getBookRideFlowController());
        getErrorHandler().register(getMapController());
        getErrorHandler().start();

        zendeskActions.init();

        setupDrawer();

        // The walking route is drawn only once the pickup map controller reports ready.
        getMapController().setOnReadyListener(this::showWalkingRouteIfAccepted);

        // When offline, only the dialog is shown and the strings are not requested here.
        if (ConnectivityUtils.isConnected(getApplication())) {
            fetchEnjoyTheRideStrings();
        } else {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
        }
    }

    public AcceptedProposalController getAcceptedProposalController() {
        return acceptedProposalController;
    }

    public BookRideFlowController getBookRideFlowController() {
        return bookRideFlowController;
    }

    /**
     * A null token removes every pending callback and message on this handler, not just heartbeat
     * ones.
     */
    public void stopHeartBeat() {
        logger.debug("stopHeartBeatFinally()");
        heartBeatRunning = false;
        handler.removeCallbacksAndMessages(null);
    }

    protected void updateMapPadding() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().setLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideButton(getInRideLocationButton());
            }
        }
    }

    @Override
    public void onToggled(boolean isOpen) {
        // The bottom layout is shown while the toggle is open and removed from layout while it is
        // closed.
        bottomLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    public void fetchPassengerTypes() {
        getRepositories().getConfigRepository()
                .fetchPlusOneTypes(getHost().getActivity(),
                        this::initPassengerCount,
                        this::onPassengerCountError,
                        this::onPlusOneTypesLoading);
    }

    public void showPickupInfoWindow() {
        // The loading state is shown only when the issue text was updated and the info window is
        // open.
        if (HeartBeatManager.getInstance().updateIssueText(activityHost.getActivity(), acceptedIssueText)) {
            if (infoWindowOpen) {
                getGoogleMapController().setPickupInfoWindowLoading(true);
                logger.debug("showPickupInfoWindow with Loading...()");
            }
        }

        // With profiles enabled, the profile button opens profiles; otherwise it centers the map
        // on the rider.
        if (ProfileUtils.isProfilesEnabled()) {
            accountController.setProfileClickListener(defaultMenuClickListener);
        } else {
            accountController.setProfileClickListener(onBottomButtonClickListener);
        }
    }

    public void setPickupMarkerImage(ImageView image) {
        loaderImage = image;
    }

    /**
     * Returns false when the extra is absent.
     */
    public boolean isStartedInRide() {
        return getHost().getActivity().getIntent()
                .getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false);
    }

    /**
     * The permission check in the condition is what allows the lint suppression.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocation(boolean enabled) {
        if ((getGoogleMapController() != null) && PermissionHelper.hasPermissions(getHost().getActivity(), PermissionHelper.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(enabled);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(RideStatusEvent event) {
        // The in-ride view takes precedence over the accepted proposal view. If neither is
        // visible, this event changes nothing.
        if (inRideController.isVisible()) {
            int dropoffMarkerHeight = getGoogleMapController().getDropoffMarkerHeight();
            int originMarkerHeight = getGoogleMapController().getOriginMarkerHeight();
            int dropoffMarkerWidth = getGoogleMapController().getDropoffMarkerWidth();
            int originMarkerWidth = getGoogleMapController().getOriginMarkerWidth();
            int paddingBottom = inRideController.getBottomHeight();
            int top = inRideController.getTopHeight() + Math.max(dropoffMarkerHeight, originMarkerHeight);
            // The toolbar is added only when an account controller exists, and the map_offset_top
            // dimension is then subtracted. For example, a top height of 200 with markers of 80
            // and 60 gives 280, plus a toolbar of 56 gives 336, minus the dimension.
            int paddingTop = (accountController != null ? top + accountController.getToolbarHeight() : top) - getHost().getActivity().getResources().getDimensionPixelOffset(R.dimen.map_offset_top);
            boolean isMarkersRotated = false;
            // Heading, offset and zoom all need both markers. When either one is missing, no
            // padding, offset or zoom is applied for this event.
            if (getGoogleMapController().getPickupMarker() != null && getGoogleMapController().getDropoffMarker() != null) {
                double heading = SphericalUtil.computeHeading(getGoogleMapController().getPickupMarker().getPosition(), getGoogleMapController().getDropoffMarker().getPosition());
                // SphericalUtil.computeHeading returns degrees clockwise from north in the range
                // -180 to 180, so an absolute value above 90 means the dropoff lies south of the
                // origin. For example, 120 and -120 both count as rotated, while 30 does not.
                if (Math.abs(heading) > 90) {
                    isMarkersRotated = true;
                }

                int markerWidth = Math.max(dropoffMarkerWidth, originMarkerWidth);
                int offset;

                // The horizontal offset depends on where the shown dropoff ETA info window lies relative to the route
                if (dropoffEtaInfoWindow != null && getGoogleMapController().getDropoffMarker() != null && getGoogleMapController().getDropoffMarker().isInfoWindowShown()) {
                    // Worked cases: at heading 120 the offset is half the info window width; at
                    // 170 it is half the widest marker; at 60 (not rotated) it is half the info
                    // window width; at 30 it is half the widest marker. The not-rotated branch
                    // also grows paddingTop by the info window height.
                    if (isMarkersRotated) {
                        if (Math.abs(heading) <= 145) {
                            offset = dropoffEtaInfoWindow.getWidth() / 2;
                        } else {
                            offset = markerWidth / 2;
                        }
                    } else {
                        paddingTop += dropoffEtaInfoWindow.getHeight();
                        if (Math.abs(heading) >= 45) {
                            offset = dropoffEtaInfoWindow.getWidth() / 2;
                        } else {
                            offset = markerWidth / 2;
                        }
                    }
                } else {
                    logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + dropoffEtaInfoWindow + ", doMarker = " + getGoogleMapController().getDropoffMarker());
                    offset = markerWidth / 2;
                }

                logger.debug("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + paddingBottom + ", top = " + paddingTop + ", offset = " + offset + ", heading = " + heading);
                // Bottom padding adds room for the support button and the ticket toggle, so the
                // zoomed route stays clear of them.
                getGoogleMapController().setMapPadding(paddingTop, paddingBottom + getTripSupportButtonHeight() + getTicketToggleValue());
                getGoogleMapController().setMapOffset(offset);
                getGoogleMapController().zoomToPositions(getGoogleMapController().getPickupMarker().getPosition(), getGoogleMapController().getDropoffMarker().getPosition());
            }
        } else if (acceptedProposalController.isViewVisible()) {
            // The route animates only on entry into AcceptedState from another state. Repeated
            // status events within AcceptedState move the camera without animation.
            if (getCurrentState() instanceof AcceptedState && !(getPreviousState() instanceof AcceptedState)) {
                getGoogleMapController().zoomToAcceptedRouteAnimated();
            } else {
                getGoogleMapController().zoomToAcceptedRoute();
            }
        }
    }

    /**
     * Same permission guard as enableMyLocation, but always enables.
     */
    @SuppressLint("MissingPermission")
    public void enableMyLocationIfPermitted() {
        if ((getGoogleMapController() != null) && PermissionHelper.hasPermissions(getHost().getActivity(), PermissionHelper.LOCATION_PERMISSIONS)) {
            getGoogleMapController().setMyLocationEnabled(true);
        }
    }

    protected boolean isDuringRide() {
        Optional<Long> id = getRideRepository().getRideId();
        logger.debug("BOOK_FLOW, isDuringRide = " + id.isPresent());
        return id.isPresent();
    }

    public void onRideFeedbackResultFailed() {
        // The dialog is dismissed only while the activity is not finishing and the dialog is
        // showing.
        if (!getHost().getActivity().isFinishing() && isRideDialogShowing()) {
            rateYourRideDialog.dismiss();
        }

        KeyboardUtils.hideKeyboard(getHost().getActivity());
        // The rating is reset to 0 after a failed feedback submission.
        rating = 0;
        dropRideIfNeeded();
        reportRequestFailure(new RequestFailureInvestigation(getClass(), "onRideFeedbackResultFailed"));
    }

    public void setProfileDeeplink(Optional<ProfileDeeplink> profileDeeplink) {
        this.pendingDeeplink = profileDeeplink;
    }

    public void setMessageToRider(Optional<String> originAddress) {
        this.originAddress = originAddress;
    }

    public void setAppState(ActivityHost state) {
        activityHost = state;
    }

    public void setTripSupportButton(TripSupportButtonNew rlSupport) {
        tripSupportButton = rlSupport;
        tripSupportButton.setOnClickListener(view -> onSupportButtonClick(view));
    }

    public void setAcceptedIssueView(View issueView) {
        acceptedIssueView = issueView;
    }

    public void showStatusText(int stringId, int imageResourceId, int colorId) {
        showStatus(getHost().getActivity().getString(stringId), imageResourceId, colorId);
    }

    public void showStatus(String text, int imageResourceId, int colorId) {
        getBookRideFlowController().setStatusText(text);
        getBookRideFlowController().setStatusImage(imageResourceId);
        getBookRideFlowController().setStatusColor(ContextCompat.getColor(getHost().getActivity(), colorId));
    }

    public void setDrawerLocked(boolean locked) {
        drawerLayout.setLocked(locked);
        mapOverlay.setLocked(locked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(final DriverCallEvent event) {
        // Shared taxi rides call the supplier phone directly, without credentials or a
        // masked-number request.
        if (event.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            callSupplierPhone(null, event.getRideSupplier());
        } else {
            withCredentials(credentials -> requestMaskedPhone(event, credentials));
        }
    }

    /**
     * For example, a 24 px status bar plus a 56 px toolbar returns 80. Without an account
     * controller, only the status bar height is returned.
     */
    public int getStatusBarHeightWithOffset() {
        int statusBarHeight = ActivityUtil.getStatusBarHeight(getHost().getActivity());
        if (accountController != null) {
            statusBarHeight += accountController.getToolbarHeight();
        }

        return statusBarHeight;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(final TippingInfoEvent event) {
        logger.debug("TIPPING_DEBUG, getTippingInfo: " + event);
        withCredentials(credentials -> requestTippingInfo(event, credentials));
    }

    protected void requestCurrentLocation() {
        // No location request is made while location is unavailable.
        if (!LocationServicesChecker.isAvailable(getHost().getActivity())) {
            return;
        }
        LocationProvider.getInstance().requestLocation(this::onLastLocationReceived);
    }

    public void setTicketToggle(TicketToggleButtonNew ticketButton, ConcessionViewModel viewModel) {
        ticketToggleButton = ticketButton;
        ticketView = viewModel;
        ticketToggleButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                toggleConcession();
            }
        });
    }

    public void setInRideLocationListener(LegacyRideController listener) {
        legacyRideController = listener;
    }

    public InRideController getInRideController() {
        return inRideController;
    }

    public void cancelRideRequest() {
        withCredentials(credentials -> requestCancellationDetails(credentials));
    }

    protected void checkManualSelectionWelcome(LatLng latLng) {
        logger.debug("BOOK_FLOW, check ManualSelectionWelcomeDialog: mOriginLatLng = " + latLng);

        // A null position skips the welcome dialog check.
        if (latLng != null) {
            LocationPolygon round = getPolygonAt(latLng.getGoogleStyleLatLng());
            loadLocationWithCallback(round, (rideLocations) -> showManualSelectionDialog(round, rideLocations));
        }
    }

    public void openSearchForDriverActivity(Long proposalId, RideSupplier rideSupplier, boolean isViaVanWaitingForDriver, boolean isArtificialWait, boolean canCancelRide, boolean startSendingHeartbeat, RideInfo rideInfo, boolean isPrebookingWaitingForDriver, boolean shouldRedirectToSplash) {
        logger.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startSendingHeartbeat);
        // Only the first call opens the searching screen. Later calls do nothing while the flag
        // stays true, which prevents stacking duplicate activities.
        if (!searchingForDriverOpened) {
            searchingForDriverOpened = true;
            // A prebooking that is still waiting for a driver locks the heartbeat.
            isHeartbeatLocked = isPrebookingWaitingForDriver;
            Intent i = new Intent(getHost().getActivity(), SearchingForDriverActivity.class);
            i.putExtra("proposalId", proposalId);
            i.putExtra("rideSupplier", rideSupplier);
            i.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);
            i.putExtra("isArtificialWait", isArtificialWait);
            // Cost and header extras are added only when rideInfo is non-null, and the ETA
            // description only when a pickup task exists.
            if (rideInfo != null) {
                i.putExtra("rideCost", rideInfo.getRideCostAsString());
                final RideTask pickup = rideInfo.getPickup();
                if (pickup != null) {
                    i.putExtra("etaDescription", pickup.getEtaDescription());
                    if (pickup.getLocation() != null) {
                        i.putExtra("pickupLocation", pickup.getLocation().getDescription());
                    }
                }
                i.putExtra("bookingPickupHeader", rideInfo.getBookingPickupHeader());
                i.putExtra("bookingEtaHeader", rideInfo.getBookingEtaHeader());
                i.putExtra("bookingCostHeader", rideInfo.getBookingCostHeader());
            }
            i.putExtra("canCancelRide", canCancelRide);
            i.putExtra("start_sending_heartbeat", startSendingHeartbeat);
            i.putExtra("isPrebookingWaitingForDriver", isPrebookingWaitingForDriver);
            // The splash marker is forwarded once and then removed from this activity's intent, so
            // a later launch does not forward it again.
            if (getHost().getActivity().getIntent().getBooleanExtra("startFromSplash", false)) {
                i.putExtra("startFromSplash", true);
                getHost().getActivity().getIntent().removeExtra("startFromSplash");
            }

            // The progress layout is hidden before the screenshot is taken.
            hideProgressLayout();
            Bitmap screenshot = ImagePicker.getViewBitmap((RelativeLayout) getHost().getActivity().findViewById(R.id.rlMain));
            if (screenshot != null) {
                // The host receives a bitmap made from a mutable copy with the same config, not
                // the screenshot object itself.
                Bitmap screenshotCopy = screenshot.copy(screenshot.getConfig(), true);
                getHost().onBitmapReady(Bitmap.createBitmap(screenshotCopy));
            }
            refreshMapActivity();
            logger.debug("Starting intent SearchingForDriverActivity");
            getHost().getActivity().startActivityForResultIfAllowed(i, 9, shouldRedirectToSplash);
            // Applies the fade animations to the transition just started.
            getHost().getActivity().overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
        }
    }

    protected void setupMapListeners() {
        if (googleMap != null) {
            // The map is handed to the controller again each time the path update callback fires.
            getGoogleMapController().onMapReady(googleMap);

            googleMap.setOnMapClickListener(latLng -> onMapClick(latLng));
            // Info windows become non-clickable once listeners are set up.
            clearInfoWindowListeners();

            googleMap.setOnInfoWindowCloseListener(marker -> onInfoWindowClose(marker));

            // A view returned from getInfoWindow replaces the whole window frame. getInfoContents
            // is consulted only when getInfoWindow returns null.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return getInfoWindowView(marker);
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(ProposalShownEvent event) {
        logger.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomViewHeight());

        if (getAcceptedProposalController().isViewVisible()) {
            logger.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            // Top padding covers the top view, the status bar and the toolbar. Bottom padding
            // covers the bottom view, the support button and the ticket toggle.
            getGoogleMapController().setMapPadding(event.getTopViewHeight() + getStatusBarHeightWithOffset(),
                    event.getBottomViewHeight() + getTripSupportButtonHeight() + getTicketToggleValue());
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLocationButton.getLayoutParams();
        int bottom = event.getBottomViewHeight();
        logger.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);
        // Both buttons get zero side margins and a bottom margin equal to the bottom view height.
        layoutParams.setMargins(0, layoutParams.topMargin, 0, bottom);
        currentLocationButton.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        layoutParams2.setMargins(0, layoutParams2.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(layoutParams2);
        currentLocationButton.setVisibility(event.isLocationButtonVisible() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(ProposalViewVisibilityEvent event) {
        // In kiosk mode the drawer is locked whenever the proposal view is hidden. Hiding it also
        // ends the post-booking wait and starts inactivity monitoring.
        if (ConfigManager.KioskModeConfig.isKioskModeEnabled()) {
            setDrawerLocked(!event.isVisible());
            accountController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible(), false));
            if (!event.isVisible()) {
                KioskModeUserManager.getInstance().stopWaitAfterBooking();
                KioskModeUserManager.getInstance().startUserInactivityMonitoring();
            }
        } else {
            // Outside kiosk mode the lock depends only on the current state.
            setDrawerLocked(isNotMapEditState(getCurrentState()));
        }

        if (event.isVisible()) {
            logWaitForRideImpression();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(final BoardRideEvent event) {
        // When offline, the board button is disabled and no driver request is sent.
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
            getAcceptedProposalController().setBoardButtonEnabled(false);
            return;
        }
        logger.debug("onBoardRideClicked()");
        showProgressLayout();
        KeyboardUtils.hideKeyboard(getHost().getActivity());
        String proposalId = ObjectUtils.resolveOrNull(() -> event.getProposalId());
        // If no value can be resolved, the flag falls back to false.
        boolean isViaVanWaitingForDriver = (Boolean) ObjectUtils.resolveOrElse(() ->
                event.isViaVanWaitingForDriver(), Boolean.FALSE);
        // Any non-empty proposal id marks a prebooking after approval. A null or empty id yields
        // false.
        boolean isPreBookAfterApproval = !TextUtils.isEmpty(proposalId);
        withCredentials(credentials -> sendDriverRequest(proposalId, isPreBookAfterApproval, isViaVanWaitingForDriver, credentials));
    }

    /**
     * The boarding code was scanned or typed: the ride is boarded with it, as the board button
     * boards it. A code already checked on the device comes as null; the van's code is sent then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanResult(final ScanResultEvent event) {
        String code = event.getCode() != null ? event.getCode()
                : ObjectUtils.resolveOrNull(() -> getRepositories().getRideDetailsRepository().getRideDetails().getRideInfo().getVanInfo().getQrCode());
        showProgressLayout();
        withCredentials(credentials -> new BoardRideRequest(credentials, credentials.getId(), getRideRepository().getRideId().orElse(null),
                getClientInfo(), code,
                response -> onBoardRideResponse(true, event.isFromCamera(), response),
                error -> handleCancelRideError(true, false, error)).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(final CancelProposalEvent event) {
        // When offline, cancel is re-enabled so the rider can retry, and no request is sent.
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), null);
            getBookRideFlowController().setCancelEnabled(true);
            return;
        }
        logRideStatusEvent("Cancel_ride_request");
        // Without a ride id there is nothing to cancel remotely, so local ride state and the
        // dropoff are cleared and an extra heartbeat is sent instead.
        if (!getRideRepository().getRideId().isPresent()) {
            logger.error("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            logger.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories();
            resetDropoff();
            logger.debug("Calling sendExtraHeartbeat() 4");
            sendExtraHeartbeat();

        } else {
            logger.debug("onCancelAcceptedProposal()");
            showProgressLayout();
            cancelRideRequest();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(final ChangePassengersConfirmEvent event) {
        // Analytic event: change number of passengers
        String passengerTypes = StringUtils.joinTypes(event.getPassengerTypes());
        String originalPassengerTypes = StringUtils.joinTypes(event.getOriginalPassengerTypes());
        String plusOneTypes = StringUtils.joinTypes(event.getItemTypes());
        String originalPlusOneTypes = StringUtils.joinTypes(event.getOriginalItemTypes());
        // The event is logged whenever plus-one types are disabled. When they are enabled, it is
        // logged only if either joined type list differs from its original.
        if (!getRepositories().getFeatureToggleRepository().isPlusOneTypesEnabled()
                || !passengerTypes.equals(originalPassengerTypes)
                || !plusOneTypes.equals(originalPlusOneTypes)) {
            logProposalChangeEvent("change_pax_confirm",
                    event.getOriginalPassengerCount(),
                    event.getPassengerCount(),
                    getRideRepository().getRideId().orElse(null),
                    null,
                    null,
                    originalPassengerTypes,
                    passengerTypes,
                    event.getOriginalItemCount(),
                    event.getItemCount(), originalPlusOneTypes, plusOneTypes);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(final ChangePassengersStartEvent event) {
        final Long rideId = getRideRepository().getRideId().orElse(null);
        final String plusOneTypesPassengers = StringUtils.joinTypes(event.getPassengerTypes());
        final String plusOneTypesItems = StringUtils.joinTypes(event.getItemTypes());
        // "phase" is "set_pu_do" when no ride id exists. Otherwise it is "wfr" and the ride id is
        // added as well.
        AnalyticsLogger.logCustomProperty("change_pax_start",
                MParticle.EventType.Transaction, new HashMap<String, String>() {{
                    put("num_of_pax", String.valueOf(event.getPassengerCount()));
                    put("pax_types", plusOneTypesPassengers);
                    if (rideId == null) {
                        put("phase", "set_pu_do");
                    } else {
                        put("phase", "wfr");
                        put("ride_id", String.valueOf(rideId));
                    }
                    put("num_of_extra_items", String.valueOf(event.getItemCount()));
                    put("extra_items_types", plusOneTypesItems);
                }});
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
                    if (getGoogleMapController().getMap() != null) {
                        logger.debug("First walking path update");
                        updateWalkingPathToPickup(getPickupPosition(),
                                new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()),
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
                    getGoogleMapController().hideServicePolygon();
                } else if (!isCurrentStateShowServiceArea && isNewStateShowServiceArea) {
                    getGoogleMapController().refreshServicePolygon();
                }
            }
        }

        // Everything in this block reacts only to STATE_ENTERED. The first matching branch of the
        // chain below wins, so a state that fits two conditions only gets the earlier handling.
        if (SpecificStateChangeListener.StateChangeType.STATE_ENTERED.equals(stateChangeType)) {
            if (getBookRideFlowController() != null) {
                getBookRideFlowController().updateButton();
            }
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
            } else if (currentState instanceof AuthErrorState) {
                // A refused session (the heartbeat's auth error among them): the screen leads the rider to log in.
                postViewAction(new ViewAction<>("no_auth_credentials_action", currentState.getStatePayload()));
            }

            // The heartbeat is started only when crossing into the ProposalState family and
            // stopped only when crossing out of it. A move between two ProposalState subtypes
            // leaves it running without a restart.
            if (currentState instanceof ProposalState && !(newState instanceof ProposalState)) {
                stopHeartBeat();
            } else if (newState instanceof ProposalState && !(currentState instanceof ProposalState)) {
                restartHeartBeat();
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
                    || (isInState(SetDestinationState.class) && getRepositories().getLocationProvider().isPickupSelected())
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
            // getMapBounds throws or returns null, resolveOrNull yields null and the camera
            // falls back to zoom 17 on the user.
            if (isPreviousState(MapLoadingState.class)
                    && (isInState(BoardedState.class)
                    || isInState(AcceptedState.class))
            ) {
                LatLngBounds latLngBounds = ObjectUtils.resolveOrNull(() -> getMapBounds(currentState));
                LatLng lastLatLng = getLastLocation();
                com.google.android.gms.maps.model.LatLng userLatLng = lastLatLng != null ? lastLatLng.getGoogleStyleLatLng() : null;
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

        if (currentState instanceof IdleState && ((IdleStatePayload) ((IdleState)currentState).getPayload()).shouldRefreshFavorites() && getGoogleMapController() != null) {
            getGoogleMapController().refreshAddress(AddressType.PICKUP);
        } else if (currentState instanceof ProposalState && getGoogleMapController() != null) {
            getGoogleMapController().onProposalState();
        }

        // Outside IdleState this yields the default false, so a POI lookup is requested only from
        // IdleState after the active persona changed.
        Boolean shouldRequestPoiLookup = ifStateReturnOrElse(IdleState.class, (state) -> ((IdleStatePayload) ((IdleState)state).getPayload()).isActivePersonaChanged(), false);
        if(shouldRequestPoiLookup) {
            requestPoiLookup();
        }

        // When the feedback payload or its parcel is missing, no dialog is shown. The machine gets
        // LegacyResetPickupEvent only while it is in a LegacyState; otherwise nothing is sent.
        if (isInState(RequestingRateYourRideDetailsState.class)) {
            RateYourRideDialogPayload statePayload = ifStateReturnOrElse(RequestingRateYourRideDetailsState.class, TypeAndPayload::getPayload, null);
            if (statePayload != null && statePayload.getRideFeedbackParcel() != null) {
                showRideFeedbackDialog(statePayload.getRideFeedbackParcel());
            } else if (getStateMachine().isStateInstanceOf(LegacyState.class)) {
                sendEvent(LegacyResetPickupEvent.class);
            }
        } else if (isInState(ShowingRateYourRideDialogState.class)) {
            RateYourRideDialogPayload statePayload = ifStateReturnOrElse(ShowingRateYourRideDialogState.class, TypeAndPayload::getPayload, null);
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
        PlusOneManager plusOneManager = getRepositories().getConfigRepository();
        showProgressLayout();
        withCredentials((callback) -> requestPassengerCountEstimate(event, featureToggleRepository,plusOneManager, callback));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentLocationButtonClick(ProposalEvent event) {
        // When the sheet is expanded, the move to the current location waits for the sheet to
        // reach STATE_COLLAPSED, so the camera moves after the sheet has settled instead of behind
        // it.
        if (getAcceptedProposalController().isDrawerExpanded()) {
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
        PlusOneManager plusOneManager = getRepositories().getConfigRepository();
        showProgressLayout();
        // The time is stamped before the account request starts, not when it completes.
        lastUpdateTime = System.currentTimeMillis();
        withCredentials((callback) -> sendAccountRequest(updateNumOfPassengersEvent,featureToggleRepository, plusOneManager, callback));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent event) {
        logger.debug("Prescheduled rides count change. New value = " + event.getCount());
        FeatureToggleRepository featureToggleRepository = getRepositories().getFeatureToggleRepository();
        // With prescheduling turned off, the stored count is forced to 0 whatever the event says.
        // For example, a count of 3 is stored as 0, and the badge then depends on the inbox alone.
        int prescheduledRidesCount = !featureToggleRepository.allowPreschedulingRides() ? 0 : event.getCount();
        getRepositories().getMenuBadgeRepository().setPrescheduledRidesCount(prescheduledRidesCount);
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
        stopLocationUpdates();
        getEventBus().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(ChangePlusOneTypeEvent changePassengerTypeEvent) {
        PlusOneManager plusOneManager = getRepositories().getConfigRepository();
        BaseRiderActivity activity = getHost().getActivity();

        // An absent or empty selection falls back to the default types, so the counts below always
        // come from a non-null types info.
        PlusOneTypesInfo panelonesInfo = plusOneManager.getSelectedPlusOneTypes();
        if (panelonesInfo == null || panelonesInfo.isEmpty()) {
            panelonesInfo = plusOneManager.getDefaultResponse();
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

        TripSupportActionsRequest tripSupportActionsRequest = new TripSupportActionsRequest(getHost().getActivity().getCredentialsOrLogin(),
                getCurrentRideId(),
                getClientInfo(),
                "1",
                getHost().getActivity().getCredentialsOrLogin().getId(),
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
                    sendEvent(HelpSupportVisibilityChangeEvent.class, false);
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
        sendEvent(HelpSupportVisibilityChangeEvent.class,true);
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
        boolean isInboxEnabled = getRepositories().getRiderConfigurationRepository().isInboxEnabled();
        if (isInboxEnabled) {
            getRepositories().getMenuBadgeRepository().setInboxMessagesCount(InboxBadgeManager.getUnreadCount());
        } else {
            getRepositories().getMenuBadgeRepository().setInboxMessagesCount(0);
        }

        // Visibility is derived from the stored counts, so a non-zero prescheduled count keeps the
        // badge visible even when the inbox is disabled.
        boolean shouldShow = getRepositories().getMenuBadgeRepository().getPrescheduledRidesCount() > 0
                || getRepositories().getMenuBadgeRepository().getInboxMessagesCount() > 0;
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

    protected Long getLastKnownRideId() {
        return getRepositories().getRideDetailsRepository().getLastKnownRideId();
    }

    public void setPendingActionMessage(Optional<String> dialogMessage) {
        pendingActionMessage = dialogMessage;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(FareInfoPopupEvent event) {
        showProgressLayout();
        withCredentials(credentials -> this.sendGetPassengersTypesRequest(event, credentials));
    }

    protected void processHeartBeatResponse(HeartBeatResponse response) {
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
                    getRepositories().getFeatureToggleRepository().isGoogleProxyEnabled()));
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
            showEtaDelayDialog(response.getLongEtaDissMsg(), response.getRideSupplier());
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
        if (!RideStatus.SEARCHING_FOR_DRIVER.equals(response.getPendingRideStatus())) {
            searchActivityOpened = false;
        }

        // Order of the branches matters: a pickup pending assignment wins over any pending ride
        // status, and the no-driver branch runs only when neither of the first two matches.
        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(pickupStatus)) {
            this.sendEvent(HbSearchingForDriverEvent.class,
                    ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo()));
            openSearchForDriverActivity(null, null, false, false,
                    false, true, rideDetails.getRideInfo(), true, false);
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            // Set before opening the activity, so later heartbeats that still report
            // SEARCHING_FOR_DRIVER do not open it again.
            if (!searchActivityOpened) {
                logger.debug("OnHeartBeatResponse opening SearchForDriverActivity");

                // attempt to update proposalID
                this.rideId = getRepositories().getRideProposalRepository().updateProposalId(rideId);

                searchActivityOpened = true;
                openSearchForDriverActivity(this.rideId, response.getRideSupplier(),
                        false, false, true, true,
                        rideDetails != null ? rideDetails.getRideInfo() : null, false, false);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)) {
            logger.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");
            getEventBus().post(new NoAvailableDriverEvent(response.getNoAvailableDriverMessage()));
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
            clearRideRepositories();
            resetUpdates();
            sendEvent(AcceptProposalNoAvailableDriverEvent.class);
        } else {
            if (response.getFeedbackRide() != null) {
                RideFeedbackParcel rideFeedback = buildRideFeedbackParcel(response);
                // A rating request is dispatched only when not already in the feedback state, no
                // rating dialog is showing, the activity is not finishing, and the ride was
                // neither the last rated one nor has sent feedback. Otherwise any pending feedback
                // goes to email handling.
                if(!this.getStateMachine().isStateInstanceOf(RideFeedbackState.class) &&
                        ((rateYourRideDialog == null || !rateYourRideDialog.isShowing()) && (!getHost().getActivity().isFinishing()))) {
                    if (!getRepositories().getRideFeedbackRepository().getLastRideId().equals(rideFeedback.getRideId()) && !getRepositories().getRideFeedbackRepository().isFeedbackSent(rideFeedback.getRideId())) {
                        this.sendEvent(RequestRateYourRideDetailsEvent.class,
                                new RateYourRideDialogPayload(null, rideFeedback));
                    } else {
                        if (getRepositories().getRideFeedbackRepository().getPendingFeedbackRideId() != null)
                            EmailUtils.handlePendingFeedback(getHost().getActivity());
                    }

                }
                // Cleared whenever a feedback ride is present, including when neither the request
                // nor email handling ran.
                getRepositories().getRideFeedbackRepository().clearPendingFeedbackRideId();
            } else if (getRepositories().getRideFeedbackRepository().getPendingFeedbackRideId() != null) {
                // Cleared before the email handling is started.
                getRepositories().getRideFeedbackRepository().clearPendingFeedbackRideId();
                EmailUtils.handlePendingFeedback(getHost().getActivity());
            }

            // Both returns in this branch end processing early, so hasWalkingPath is not reset and
            // the active persona check below is skipped.
            if (rideDetails == null) {
                onEmptyRideDetails();
                if (wasRideStatusChanged) {
                    TrackingUtils.reportLocation("ForterSDK: report location when ride is finished", getRepositories().getFeatureToggleRepository().isFortedSdkEnabled());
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
                () -> ProfileUtils.getCurrentPersona().getPersonaId());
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
    public void setWelcomeMessage(Optional<String> welcome) {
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
        if (getRepositories().getFeatureToggleRepository().isShowPoiOverlay()) {
            LocationProvider.getInstance().requestCurrentLocation((LatLng lng) -> requestPoiList(lng));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 16, RESULT_OK and non-null data are consumed here and not
        // passed to the base class.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 16) {
            return true;
        } else {
            return super.onActivityResult(requestCode, resultCode, data);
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
                this.getHost().getActivity().getCredentialsOrLogin(), getClientInfo().getTimeZoneOffset(), getClientInfo(),
                Arrays.asList("contact_us_email_address"),
                response -> onShareConfigurationReceived(response),
                error -> handleShareConfigurationError(error)
        );
        request.send();
    }

    /**
     * The sheet blocks whenever any current ride status is known, or whenever it is expanded.
     */
    public boolean shouldHandleBackPress() {
        return HeartBeatManager.getInstance().getRideStatus() != null || (this.bottomSheetView != null && this.bottomSheetView.isExpanded());
    }

    protected LocationPolygon getPolygonAtLocation(com.google.android.gms.maps.model.LatLng position, boolean ignoreActive) {
        LocationPolygon retVal = getRepositories().getPolygonsRepository().getPolygonByLocation(position, ignoreActive);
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

        if (!getRepositories().getRideFeedbackRepository().getLastRideId().equals(rideFeedback.getRideId())
                && !getRepositories().getRideFeedbackRepository().isFeedbackSent(rideFeedback.getRideId()))
            withCredentials(credentials -> openRateYourRideDialog(rideFeedback, credentials));
        else {
            if (getRepositories().getRideFeedbackRepository().getPendingFeedbackRideId() != null)
                EmailUtils.handlePendingFeedback(getHost().getActivity());
        }
        getRepositories().getRideFeedbackRepository().clearPendingFeedbackRideId();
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
            DefaultAnnouncementDialog announcementDialog = new DefaultAnnouncementDialog(getHost().getActivity(), pendingAnnouncement.get(), null, v -> onWelcomeCloseClicked(v), action -> handleAnnouncementAction(action));
            // Cleared as it is shown, so the same announcement is not shown twice.
            pendingAnnouncement = Optional.empty();
            DialogUtils.showDialog(getHost().getActivity(), announcementDialog);
        } else if (!getHost().getActivity().isFinishing() && pendingMessage.isPresent()) {
            logger.debug("WELCOME_MESSAGE, welcome is present");
            WelcomeMessageDialog dialog = new WelcomeMessageDialog(getHost().getActivity(), pendingMessage.get(), () -> scheduleMapRefresh());
            // Marked shown in the repository before the dialog opens.
            getRepositories().getWelcomeRepository().setWelcomeMessageShown(true);
            pendingMessage = Optional.empty();
            DialogUtils.showDialog(getHost().getActivity(), dialog);
        } else if (originAddress.isPresent()) {
            logger.debug("Show ride message");
            DialogUtils.showMessageDialog(this.getHost().getActivity(), originAddress.get(),
                    (dialog, which) -> onDialogConfirmed(dialog, which));
            originAddress = Optional.empty();
        } else if (pendingDeeplink.isPresent()) {
            pendingDeeplink = Optional.empty();
            DialogUtils.showMessageDialog(getHost().getActivity(), getApplication().getString(R.string.signup_deeplink_already_logged_msg),
                    (dialog, which) -> onDialogConfirm(dialog, which));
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
     * When offline, only the no-connection dialog appears and no popup request is sent. When
     * online, progress is shown before sending.
     */
    protected void sendAuthRequest(final AuthCredentials credentials, final String popupName, final via.rider.viewmodel.LegacyMapViewModel.ActionCallback callback, final boolean jumpToGetAccountRequest) {
        if (ConnectivityUtils.isConnected(getHost().getActivity())) {
            showProgressLayout();
            final GetPopupRequest popupRequest = new GetPopupRequest(
                    credentials, credentials.getId(), getClientInfo(),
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

    // ---------------------------------------------------------------------------------------------
    // Members the map screen and the listeners above call that no piece held.

    /**
     * Forwards the map view's gestures to the booking map controller. Gestures that arrive before
     * the listener is attached to a map view, or before the map controller exists, are dropped.
     */
    public class MapZoomListener implements MapGestureLayout.ZoomListener {

        private MapGestureLayout mapView;

        public void attachToMapView(@Nullable MapGestureLayout mapView) {
            this.mapView = mapView;
        }

        private boolean canForward() {
            return mapView != null && getGoogleMapController() != null;
        }

        @Override
        public void zoomBy(double zoomDelta) {
            if (canForward()) {
                getGoogleMapController().onZoomChanged(zoomDelta);
            }
        }

        @Override
        public void panBy(float dx, float dy) {
            if (canForward()) {
                getGoogleMapController().onCameraDrag(dx, dy);
            }
        }

        @Override
        public void onTouchUp(boolean wasScaling) {
            logger.debug("Map gesture: touch up, wasScaling = " + wasScaling);
        }

        @Override
        public void onTouchDisabled(MotionEvent event) {
            logger.debug("Map gesture: touch while gestures are disabled");
        }

        @Override
        public void onTouchDown(float x, float y) {
            if (canForward()) {
                getGoogleMapController().onMapScrolled(x, y);
            }
        }

        @Override
        public void onScrolled() {
            if (canForward()) {
                getGoogleMapController().onScrolled();
            }
        }

        @Override
        public void onDoubleTapZoom() {
            if (canForward()) {
                getGoogleMapController().onDoubleTap();
            }
        }

        @Override
        public void onMultiFingerPan() {
            // A pan with more than one finger moves the map like a scroll.
            if (canForward()) {
                getGoogleMapController().onScrolled();
            }
        }
    }

    private final MapZoomListener zoomListener = new MapZoomListener();

    public MapZoomListener getZoomListener() {
        return zoomListener;
    }

    private AppRepositories getRepositories() {
        return getRepositoriesContainer();
    }

    /**
     * The screen handles the missing credentials as an auth error, so nothing waits for a request
     * any more: progress is hidden and the heartbeat stops until the rider signs in again.
     */
    public void onNoAuthCredentials() {
        hideProgressLayout();
        stopHeartBeat();
    }

    /**
     * Starts the self-reposting heartbeat unless it already runs. With delayed the first tick waits
     * one heartbeat interval; otherwise it runs at once.
     */
    private void startHeartBeat(boolean delayed) {
        if (heartBeatRunning) {
            logger.debug("startHeartBeat(): already running");
            return;
        }
        heartBeatRunning = true;
        handler.postDelayed(heartBeatRunnable, delayed ? heartbeatIntervalMs : 0);
    }

    /**
     * Sets the heartbeat interval and restarts the heartbeat so the new interval applies from the
     * next tick. The same interval again changes nothing.
     */
    private void changeHeartBeatDelay(long delayMs, String reason) {
        if (heartbeatIntervalMs == delayMs) {
            return;
        }
        logger.debug("changeHeartBeatDelay(): " + heartbeatIntervalMs + " -> " + delayMs + ", reason: " + reason);
        heartbeatIntervalMs = (int) delayMs;
        restartHeartBeat();
    }

    /**
     * Forgets the stored ride: the ride id, its details and the ride repository's entry.
     */
    private void clearRideRepositories() {
        rideId = null;
        getRideRepository().drop();
        getRideDetailsRepository().drop();
    }

    /**
     * Back to no ride: the ride and rider status are cleared, the van markers removed and the
     * booking views shown again with a fresh pickup, and the stored ride forgotten.
     */
    private void resetRideState() {
        logger.debug("resetRideState()");
        rideStatus = null;
        wasRideStatusChanged = false;
        searchingForDriverOpened = false;
        isHeartbeatLocked = false;
        clearRideRepositories();
        if (getGoogleMapController() != null) {
            resetRideFlow();
        } else {
            riderStatus = RiderStatus.NONE;
        }
    }

    /**
     * Tells the ride service that the rider is ready for the driver. A booked ride waiting for a van
     * or a prebooking just approved calls the driver and opens the searching screen; an accepted
     * ride is boarded, and the answer goes through the same handlers as a scanned boarding.
     */
    private void sendDriverRequest(@Nullable String proposalId, boolean isPreBookAfterApproval,
                                   boolean isViaVanWaitingForDriver, @NonNull AuthCredentials credentials) {
        if (isPreBookAfterApproval || isViaVanWaitingForDriver) {
            new DriverCallRequest(credentials, credentials.getId(), getClientInfo(),
                    response -> {
                        hideProgressLayout();
                        Long proposal = TextUtils.isEmpty(proposalId) ? null : Long.valueOf(proposalId);
                        openSearchForDriverActivity(proposal, rideSupplier, isViaVanWaitingForDriver, false, true, true,
                                null, isPreBookAfterApproval, false);
                    },
                    error -> {
                        getAcceptedProposalController().setBoardButtonEnabled(true);
                        handleUnhandledError(error);
                    }).send();
        } else {
            new BoardRideRequest(credentials, credentials.getId(), getRideRepository().getRideId().orElse(null),
                    getClientInfo(), null,
                    response -> onBoardRideResponse(false, false, response),
                    error -> handleCancelRideError(false, false, error)).send();
        }
    }

    /**
     * Loads the city's passenger (plus one) types and keeps them in PlusOneTypeRepository under the
     * city id, so the passengers sheet can use them without waiting.
     */
    public void fetchPlusOneTypes() {
        withCredentials(credentials -> {
            ClientInfo clientInfo = getClientInfo();
            new GetPassengersTypesRequest(credentials, clientInfo.getTimeZoneOffset(), clientInfo,
                    response -> {
                        Long cityId = getCityId();
                        if (cityId != null && response != null) {
                            getRepositories().getPlusOneTypeRepository().savePlusOneTypes(cityId, response);
                        }
                    },
                    error -> logger.warning("fetchPlusOneTypes: " + error)).send();
        });
    }

    /**
     * Called once the screen has handed over its views and intent extras: shows what is pending
     * for the rider, brings the WAV and ticket buttons up to date and starts the heartbeat.
     */
    public void initialize() {
        logger.debug("initialize()");
        showWelcomeMessages();
        refreshWavButton();
        updateTicketToggle(true);
        startHeartBeat(false);
    }

    public void startObservers() {
        observeAccountResponse();
        startListeningAddressUpdates();
    }

    public void onActivityResumed() {
        logger.debug("onActivityResumed()");
        refreshAfterResume();
        refreshWavButton();
        updateTicketToggle(true);
    }

    /**
     * A new rider signed in: their status and buttons are loaded again and an important heartbeat
     * fetches their ride. After a logout nothing is loaded: the heartbeat stops.
     */
    public void refreshAfterLogin() {
        logger.debug("refreshAfterLogin()");
        if (MainActionsRepository.getInstance(getApplication()).isInLogOutFlow()) {
            onNoAuthCredentials();
            return;
        }
        refreshRiderStatus();
        refreshWavButton();
        sendImportantHeartbeat(false);
    }

    public void openChat(@Nullable TripActionParameters params) {
        zendeskActions.openZopimChatDefault(params);
    }

    /**
     * The feedback email goes to the contact address of the share configuration, so that is
     * requested first; its answer composes the email.
     */
    public void openFeedback() {
        requestShareConfiguration();
    }

    public void setInfoWindowView(View progressLayout) {
        this.progressLayout = progressLayout;
    }

    /**
     * Opens the searching-for-driver screen for a booked proposal. Origin, destination and
     * passenger count are kept for the pickup/dropoff reset events; a set pickup time makes it a
     * prebooking waiting for its driver.
     */
    public void startSearchingForDriver(@NonNull RideProposal proposal, @Nullable LatLng origin, @Nullable LatLng destination,
                                        @Nullable Long pickupTime, @Nullable Integer passengerCount, @Nullable String rideType,
                                        @Nullable String paymentMethod, @Nullable String profile,
                                        @Nullable List<PlusOneType> plusOneTypes) {
        originLatLng = origin;
        destinationLatLng = destination;
        passengersCount = passengerCount;
        logEventWithParams("start_searching_for_driver", new HashMap<String, String>() {{
            put("proposal_id", String.valueOf(proposal.getProposalId()));
            put("is_prebooking", pickupTime != null ? "Yes" : "No");
            put("ride_type", String.valueOf(rideType));
            put("payment_method", String.valueOf(paymentMethod));
            put("profile", String.valueOf(profile));
            put("num_of_plus_ones", String.valueOf(ListUtils.safeSize(plusOneTypes)));
        }});
        openSearchForDriverActivity(proposal.getProposalId(), rideSupplier, false, false, true, true,
                proposal.getRideInfo(), pickupTime != null, false);
    }

    @Nullable
    private AuthCredentials getCurrentCredentials() {
        return getRepositories().getCredentialsRepository().getCredentials().orElse(null);
    }

    @Nullable
    private Long getCityId() {
        return ObjectUtils.resolveOrNull(() -> getRepositories().getCityRepository().getCity().getCityId());
    }

    private LatLng toLatLng(@NonNull Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * The rider's last known position, as kept from the location updates, or before the first of them the location
     * provider's latest fix; null before any.
     */
    @Nullable
    private LatLng getLastLocation() {
        Location location = lastLocation != null ? lastLocation : LocationProvider.getInstance().getCachedLocation();
        return location != null ? toLatLng(location) : null;
    }

    /**
     * One heartbeat now, outside the regular interval.
     */
    private void sendExtraHeartbeat() {
        logger.debug("sendExtraHeartbeat()");
        withCredentials(this::sendHeartBeat);
    }

    private Optional<String> wavMessage = Optional.empty();
    private Optional<String> wavAppPackage = Optional.empty();
    private Optional<String> wavAppWebUrl = Optional.empty();

    public void setWavMessage(Optional<String> wavMessage) {
        this.wavMessage = wavMessage;
    }

    public void setWavAppPackage(Optional<String> wavAppPackage) {
        this.wavAppPackage = wavAppPackage;
    }

    public void setWavAppWebUrl(Optional<String> wavAppWebUrl) {
        this.wavAppWebUrl = wavAppWebUrl;
    }

    /**
     * Refers the rider to the WAV provider with the message the screen was opened with, once.
     * Confirming opens the provider's app when it is installed, otherwise its web page.
     */
    private void showWavSupportReferral() {
        if (!wavMessage.isPresent() || TextUtils.isEmpty(wavMessage.get()) || getHost().getActivity().isFinishing()) {
            return;
        }
        String message = wavMessage.get();
        wavMessage = Optional.empty();
        DialogUtils.showDialog(getHost().getActivity(), null, message,
                getHost().getActivity().getString(R.string.ok),
                (dialog, which) -> openWavProvider(),
                getHost().getActivity().getString(R.string.cancel),
                null, true);
    }

    private void openWavProvider() {
        Intent intent = wavAppPackage.isPresent() && !TextUtils.isEmpty(wavAppPackage.get())
                ? getHost().getActivity().getPackageManager().getLaunchIntentForPackage(wavAppPackage.get())
                : null;
        if (intent == null && wavAppWebUrl.isPresent() && !TextUtils.isEmpty(wavAppWebUrl.get())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(wavAppWebUrl.get()));
        }
        if (intent != null) {
            getHost().getActivity().startActivity(intent);
        } else {
            logger.warning("openWavProvider: neither the WAV app nor its web page is known");
        }
    }

    /**
     * The concession toggle stands on the map when the configuration names a concession and asks
     * for it on the map.
     */
    private Boolean canShowConcessionOnMap() {
        ConcessionInfo concessionInfo = getConcessionToggle();
        return concessionInfo != null && concessionInfo.getConcessionId() != null
                && Boolean.TRUE.equals(concessionInfo.getShowOnMap());
    }

    private void onConfirmLogout(DialogInterface dialog, int which) {
        getHost().getActivity().finish();
    }

    /**
     * Opens the dialer with the number; the rider places the call.
     */
    private void onGenericCallConfirmed(String phoneNumber, DialogInterface dialog, int which) {
        logger.debug("Generic call: positive click " + phoneNumber);
        callPhoneNumber(phoneNumber, false);
    }

    /**
     * Turns battery efficient mode on when the battery state gives a reason for it (power save or
     * a low battery that is not charging), and off again once there is none. The heartbeat picks
     * up the matching interval on its next accepted or boarded response.
     */
    private void checkBatteryEfficientMode() {
        BatteryEfficientModeReason reason = getBatteryEfficientModeReason();
        BatteryEfficientModeManager manager = BatteryEfficientModeManager.getInstance();
        logger.debug("checkBatteryEfficientMode(): reason = " + reason);
        if (BatteryEfficientModeReason.NONE.equals(reason)) {
            if (manager.isEnabled()) {
                stopBatteryEfficientMode();
            }
        } else if (!manager.isEnabled()) {
            manager.setEnabled(true);
        }
    }

    /**
     * Shows or hides the booking views (no ride on the map): the ride info views give way to the
     * booking layout and the app bar, and the account view leaves its in-ride mode.
     */
    private void showBookingViews(boolean show) {
        logger.debug("showBookingViews(" + show + ")");
        appBarVisible = show;
        isInRide = !show;
        if (bottomLayout != null) {
            bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            clearRideViews();
            if (accountController != null) {
                accountController.onNoActiveRide();
            }
        }
        refreshMapButtons();
    }

    /**
     * The heartbeat runs every 10 s during a ride and every 30 s otherwise; it is started if it is
     * not running yet.
     */
    private void setRidingHeartbeatEnabled(boolean enabled) {
        logger.debug("setRidingHeartbeatEnabled(" + enabled + ")");
        if (enabled) {
            changeHeartBeatDelay(10000, "Riding heartbeat enabled");
        } else {
            changeHeartBeatDelay(30000, "Riding heartbeat disabled");
        }
        startHeartBeat(false);
    }

    /**
     * Hides the ride layouts shown over the map: the accepted-ride issue, the shared taxi note, the
     * pickup clock and the accepted ride's card (an accepted heartbeat draws it again), and the
     * dropoff ETA bubble when hideDropoffEta is set.
     */
    private void hideAllLayouts(boolean hideDropoffEta) {
        logger.debug("hideAllLayouts(" + hideDropoffEta + ")");
        if (acceptedIssueLayout != null) {
            acceptedIssueLayout.setVisibility(View.GONE);
        }
        if (sharedTaxiLayout != null) {
            sharedTaxiLayout.setVisibility(View.GONE);
        }
        if (pickupClockIcon != null) {
            pickupClockIcon.setVisibility(View.GONE);
        }
        if (hideDropoffEta && dropoffEtaInfoWindow != null) {
            dropoffEtaInfoWindow.setVisibility(View.GONE);
        }
        if (getAcceptedProposalController() != null && getAcceptedProposalController().isViewVisible()) {
            getAcceptedProposalController().resetAcceptedState();
        }
    }

    /**
     * Shows the ride info view and the bottom layout that holds it.
     */
    private void showRideInfoLayouts() {
        if (rideInfoView != null) {
            rideInfoView.setVisibility(View.VISIBLE);
        }
        if (bottomLayout != null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Everything over the map goes except the ride info view.
     */
    private void hideLayoutsExceptRideInfo() {
        hideAllLayouts(true);
        if (rideInfoView != null) {
            rideInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the ride info views up to date for the ride on the map: the ride info is shown and the
     * dropoff ETA bubble follows dropoffEtaShown.
     */
    private void updateRideInfoViews() {
        showRideInfoLayouts();
        if (dropoffEtaInfoWindow != null) {
            dropoffEtaInfoWindow.setVisibility(dropoffEtaShown ? View.VISIBLE : View.GONE);
        }
        if (etaText != null && statusText != null) {
            etaText.setText(statusText);
        }
    }

    /**
     * Clears what the last ride left in the views: ETA texts, the issue layout, the dropoff ETA
     * bubble and a boarding pass dialog.
     */
    private void clearRideViews() {
        dropoffEtaShown = false;
        if (etaText != null) {
            etaText.setText("");
        }
        if (doEtaText != null) {
            doEtaText.setText("");
        }
        if (rideInfoView != null) {
            rideInfoView.setVisibility(View.GONE);
        }
        hideAllLayouts(true);
        dismissBoardingPassDialog();
    }

    /**
     * The map loses every ride marker, route and ride padding and goes back to its browse mode.
     */
    private void resetMapState() {
        logger.debug("resetMapState()");
        hasWalkingPath = false;
        walkingPathUpdateRequested = false;
        if (getGoogleMapController() != null) {
            getGoogleMapController().clearMarkers();
            getGoogleMapController().resetRideMode();
            getGoogleMapController().resetCameraPadding();
        }
        stopLocationUpdates();
    }

    /**
     * In a ride the in-ride location button replaces the current-location button; the map padding
     * follows the buttons.
     */
    private void refreshMapButtons() {
        boolean duringRide = isInRide || isDuringRide();
        if (inRideLocationButton != null) {
            inRideLocationButton.setVisibility(duringRide ? View.VISIBLE : View.GONE);
        }
        if (currentLocationButton != null) {
            currentLocationButton.setVisibility(duringRide ? View.GONE : View.VISIBLE);
        }
        updateMapPadding();
    }

    /**
     * Shows the dropoff ETA on the dropoff marker while it is known, hides it otherwise.
     */
    private void refreshDropoffEta() {
        Marker dropoffMarker = getGoogleMapController() != null ? getGoogleMapController().getDropoffMarker() : null;
        if (dropoffEtaInfoWindow != null) {
            dropoffEtaInfoWindow.setVisibility(dropoffEtaShown ? View.VISIBLE : View.GONE);
        }
        if (dropoffMarker != null) {
            if (dropoffEtaShown) {
                dropoffMarker.showInfoWindow();
            } else {
                dropoffMarker.hideInfoWindow();
            }
        }
    }

    /**
     * Applies what every heartbeat carries regardless of the ride status. A null response (no
     * heartbeat yet) changes nothing, and the same response may come more than once.
     */
    private void handleHeartBeatResponse(@Nullable HeartBeatResponse response) {
        if (response == null) {
            return;
        }
        lastHeartBeatTime = HeartBeatManager.getInstance().getLastHeartbeatTime();
        if (getAcceptedProposalController() != null) {
            getAcceptedProposalController().onHeartBeat(response);
        }
        isInRide = response.getCurrentRideDetails() != null
                && (RideStatus.ACCEPTED.equals(response.getCurrentRideDetails().getRideStatus())
                || RideStatus.BOARDED.equals(response.getCurrentRideDetails().getRideStatus()));
        refreshMapButtons();
    }

    /**
     * The time zone offset of the device, in seconds, as the client info reports it.
     */
    private Long getDeviceInfo() {
        return getClientInfo().getTimeZoneOffset();
    }

    /**
     * The rider's last known position, or the map's centre before the first location arrives.
     */
    private LatLng getCurrentLocation() {
        LatLng last = getLastLocation();
        if (last != null) {
            return last;
        }
        return LatLng.fromGoogle(getCurrentMapPosition());
    }

    private com.google.android.gms.maps.model.LatLng getCurrentMapPosition() {
        return googleMap.getCameraPosition().target;
    }

    /**
     * The ride's panel (the in-ride view) is opened or closed. The bottom sheet is not this panel: it holds what the rider
     * opened (the trip's help menu), which stays until the rider closes it.
     */
    private void setBottomPanelExpanded(boolean expanded) {
        if (inRideController != null) {
            inRideController.setBottomSheetState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Accepted mode keeps the rider in the ride: the ride views replace the booking ones and the
     * map follows the vehicle.
     */
    private void setAcceptedMode(boolean accepted) {
        if (isInRide != accepted) {
            logger.debug("setAcceptedMode(" + accepted + ")");
        }
        isInRide = accepted;
        appBarVisible = !accepted;
        if (accepted) {
            showRideInfoLayouts();
        }
        refreshMapButtons();
    }

    /**
     * Cancels the current ride. With tryAgain the proposal at proposalIndex is requested again once
     * the cancellation is confirmed.
     */
    private void sendRideCancelRequest(boolean tryAgain, int proposalIndex, AuthCredentials credentials) {
        Long currentRideId = getCurrentRideId();
        logger.debug("sendRideCancelRequest: rideId = " + currentRideId + ", tryAgain = " + tryAgain);
        showProgressLayout();
        new CancelRideRequest(credentials, credentials.getId(), currentRideId, getClientInfo(), rideSupplier,
                new CancelRideResponseListener(tryAgain, proposalIndex),
                new CancelRideErrorListener()).send();
    }

    /**
     * Applies the confirmed passenger change to the booked ride.
     */
    private void sendAccountRequest(UpdatePassengersCountPostBookingEvent event, FeatureToggleRepository repository,
                                    PlusOneManager plusOneManager, AuthCredentials credentials) {
        int oldCount = passengersCount != null ? passengersCount : event.getNewPassengerCount();
        PassengerCountChangeEvent changeEvent = new PassengerCountChangeEvent(oldCount, event.getNewPassengerCount(),
                event.getNewPassengerCount() - event.getNewPlusOneCount(), event.getNewPlusOneCount());
        new PassengerCountChangeUpdateRequest(oldCount, event.getNewPassengerCount(), getCurrentRideId(),
                credentials, getDeviceInfo(), getClientInfo(),
                repository.isPlusOneTypesEnabled() ? plusOneManager.getPlusOneTypes() : null,
                response -> onPassengerCountChangeSuccess(changeEvent, response),
                error -> onPassengerCountChangeError(changeEvent, error)).send();
    }

    /**
     * Refreshes the map once the welcome dialog is closed.
     */
    private void scheduleMapRefresh() {
        handler.post(this::refreshInRideMap);
    }

    /**
     * Starts listening to the rider's location for the walking path again.
     */
    private void resumeMapUpdates() {
        logger.debug("resumeMapUpdates()");
        startListeningAddressUpdates();
    }

    /**
     * Stops the location updates of the walking path.
     */
    private void pauseMapUpdates() {
        logger.debug("pauseMapUpdates()");
        stopLocationUpdates();
    }

    /**
     * Asks for the tipping state of the ride; the answer closes a finished rating dialog.
     */
    private void requestTippingInfo(TippingInfoEvent event, AuthCredentials credentials) {
        logger.debug("TIPPING_DEBUG, requestTippingInfo: rideId = " + event.getRideId());
        new TippingRequest(credentials, credentials.getId(), getClientInfo(), null, null,
                this::onTippingResponse, this::handleApiError).send();
    }

    /**
     * The rider status comes with the heartbeat: the cached status is forgotten so the answer
     * counts as a change and the screen is rebuilt for it.
     */
    private void requestRiderStatus(AuthCredentials credentials) {
        rideStatus = null;
        heartbeatPending = true;
        sendHeartBeat(credentials);
    }

    /**
     * A heartbeat with a ride on it: the ride status is handled and, while accepted, the walking
     * route to the pickup is shown.
     */
    private void processCurrentRide(HeartBeatResponse response) {
        handleRideStatusUpdate(response);
        if (wasRideStatusChanged) {
            showWalkingRouteIfAccepted();
        }
    }

    /**
     * Sends the suggestion the rider picked for the ride as its feedback.
     */
    private void performUpdateRequest(long feedbackRideId, String suggestion, AuthCredentials credentials) {
        List<Long> labelIds = new ArrayList<>();
        showProgressLayout();
        new AddRideFeedbackRequest(credentials, getCityId(),
                new RideFeedback(feedbackRideId, null, null, null, rating, null, suggestion, labelIds),
                getClientInfo(),
                response -> {
                    hideProgressLayout();
                    getRepositories().getRideFeedbackRepository().setFeedbackSent(feedbackRideId);
                    if (suggestionsDialog != null && suggestionsDialog.isShowing()) {
                        suggestionsDialog.dismiss();
                    }
                    if (!TextUtils.isEmpty(response.getFeedbackResponseText())) {
                        DialogUtils.showMessageDialog(getHost().getActivity(), response.getFeedbackResponseText(), null);
                    }
                },
                error -> {
                    hideProgressLayout();
                    new ErrorDialogListener().onErrorResponse(error);
                }).send();
    }

    private void openRateYourRideDialog(RideFeedbackParcel rideFeedback, AuthCredentials credentials) {
        sendRideFeedback(rideFeedback, credentials);
    }

    private void onResendVerificationSuccess(ResendEmailVerificationResponse response) {
        logger.debug("Resend email verification: state = " + response.getEmailVerificationState());
        hideProgressLayout();
        Toast.makeText(getApplication(), R.string.email_verification_sent, Toast.LENGTH_LONG).show();
    }

    private void onResendVerificationError(APIError error) {
        hideProgressLayout();
        handleGenericApiError(error);
    }

    /**
     * A tap on the map closes an open ride info bubble.
     */
    private void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
        logger.debug("onMapClick: " + latLng);
        if (infoWindowOpen) {
            infoWindowOpen = false;
            resetRideStatus();
        }
    }

    /**
     * The heartbeat has no ride: a ride that was on the map has ended, so its views and state go
     * and the booking views and buttons come back.
     */
    private void onEmptyRideDetails() {
        if (isInRide || RiderStatus.ACCEPTED_RIDE.equals(riderStatus)) {
            logger.debug("onEmptyRideDetails(): ride ended");
            clearRideViews();
            resetMapState();
            resetRideState();
        }
        setAcceptedMode(false);
        changeHeartBeatDelay(30000, "No ride");
        updateWavButton(true);
        updateTicketToggle(true);
    }

    /**
     * First heartbeat in the boarded screen: its strings are loaded and the rider's position is
     * followed on the way to the dropoff.
     */
    private void onBoardedScreenOpened() {
        logger.debug("onBoardedScreenOpened()");
        isBoardedScreenPending = false;
        fetchEnjoyTheRideStrings();
        if (inRideLocationButton != null) {
            inRideLocationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The share configuration of the boarded ride (asked again: its texts follow the ride) gives the
     * in-ride panel its ways of sharing the ride.
     */
    private void loadRideShareOptions() {
        BaseRiderActivity activity = getHost().getActivity();
        new ProposalAuthLauncher().loadShareConfigurations(activity, activity.getCredentialsOrLogin(), true, new ShareConfigListener() {
            @Override
            public void onShareConfigLoaded(GetShareConfigurationsResponse response) {
                getInRideController().setShareOptions(activity, response.getInRideSharingOptions());
            }

            @Override
            public void onShareConfigError(Throwable error) {
                logger.warning("loadRideShareOptions: " + error);
            }
        });
    }

    /**
     * Messages waiting for the boarded screen: a pending action message, then the support message.
     */
    private void showBoardedMessages() {
        if (pendingActionMessage.isPresent()) {
            DialogUtils.showDialog(getHost().getActivity(), pendingActionTitle.orElse(null),
                    pendingActionMessage.get(), getHost().getActivity().getString(R.string.ok), null, null, null, true);
            pendingActionMessage = Optional.empty();
            pendingActionTitle = Optional.empty();
        } else if (pendingSupportMessage.isPresent()) {
            Toast.makeText(getApplication(), pendingSupportMessage.get(), Toast.LENGTH_LONG).show();
            pendingSupportMessage = Optional.empty();
        }
    }

    private void loadLocationWithCallback(LocationPolygon polygon, RideListCallback callback) {
        loadManualSelectionLocations(polygon, callback);
    }

    /**
     * Runs the trip support action the rider picked from the menu.
     */
    private void handleTripSupportAction(TripSupportAction supportAction) {
        TripActionParameters params = supportAction.getAction();
        TripSupportActionType type = supportAction.getActionId();
        logger.debug("SupportCenter: handle action " + type);
        if (type == null) {
            return;
        }
        switch (type) {
            case OpenChat:
                zendeskActions.openZopimChat(supportAction.getItemTitle(), params);
                break;
            case OpenHelpCenter:
                // The help center the action names, else the support center for the ride.
                if (params != null && !TextUtils.isEmpty(params.getUrl())) {
                    zendeskActions.openSupportCenter(params.getUrl(), null);
                } else {
                    getHost().getActivity().startActivity(SupportCenterActivity.createInRideIntent(getHost().getActivity()));
                }
                break;
            default:
                // Calls and links are carried out from the action's parameters.
                submitTripAction(params);
                break;
        }
    }

    private void handleBottomButtonClick(View view) {
        onCenterOnMeClick(view);
    }

    /**
     * Draws the accepted ride: supplier icons, the sheet with the driver and van, the passenger
     * change button and the walking route to the pickup.
     */
    private void handleAcceptedRide(RideDetails rideDetails, RideSupplier supplier, boolean isBoarded, boolean showingRate) {
        logger.debug("handleAcceptedRide: rideId = " + rideDetails.getRideId() + ", boarded = " + isBoarded);
        applyRideSupplier(supplier);
        // The van's QR code is the code the rider boards with, by scanning it or typing it.
        String qrCode = ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getVanInfo().getQrCode());
        getAcceptedProposalController().drawAcceptedRideInfo(rideDetails.getRideInfo(), rideSupplier, rideDetails.getRideId(),
                ObjectUtils.resolveOrNull(() -> rideDetails.getRideInfo().getDriverInfo()) != null, isBoarded, showingRate,
                TextUtils.isEmpty(qrCode) ? null : Integer.valueOf(qrCode),
                callback -> checkConnectivity(callback, getAcceptedProposalController().getBoardRideButton()));
        getAcceptedProposalController().setPassengerIconEnabled(showingRate);
        if (!isBoarded) {
            showWalkingRouteIfAccepted();
        }
        checkAcceptedRideIssue(getAcceptedProposalController().hasNoShowShown());
        // The start's heartbeat can come before the map is ready; its paddings follow once the map controller exists.
        if (getGoogleMapController() != null) {
            changeMapPaddingsInRide(null);
        }
    }

    private LatLngBounds getRouteBounds(State state, LegacyPayload payload) {
        return computeRideBounds(state, payload);
    }

    /**
     * The ride on the map: the one this screen holds, else the stored one; 0 when there is none.
     */
    private long getCurrentRideId() {
        if (rideId != null) {
            return rideId;
        }
        return getRideRepository().getRideId().orElse(0L);
    }

    private AccountResponseRepository getAccountStore() {
        return getRepositories().getAccountResponseRepository();
    }

    /**
     * The pickup time and the issue layout show the accepted ride's state; a shown no-show hides
     * the clock. Both are in the van's bubble, which exists once the map is attached.
     */
    private void checkAcceptedRideIssue(boolean noShowShown) {
        if (carInfoWindowView == null) {
            return;
        }
        showPickupTime(noShowShown);
        if (acceptedIssueLayout != null) {
            acceptedIssueLayout.setVisibility(noShowShown ? View.VISIBLE : View.GONE);
        }
    }

    private void applyRideSupplier(RideSupplier supplier) {
        this.rideSupplier = supplier != null ? supplier : RideSupplier.VIA;
        updateMapIconsForSupplier(this.rideSupplier);
    }

    /**
     * Welcomes the rider to a zone with fixed pickup points by listing them, once per zone visit.
     */
    private void showManualSelectionDialog(LocationPolygon polygon, List<ManualSelectionLocation> locations) {
        if (locations == null || locations.isEmpty() || getHost().getActivity().isFinishing()
                || (manualSelectionDialog != null && manualSelectionDialog.isShowing())) {
            return;
        }
        manualSelectionDialog = new ManualSelectionDialog(getHost().getActivity(), polygon, locations);
        manualSelectionDialog.show();
    }

    /**
     * The passenger change failed and its error was acknowledged: nothing waits for it any more.
     */
    private void onPassengersErrorDismissed(DialogInterface dialog, int which) {
        hideProgressLayout();
        sendEvent(PlusOneTypesStoppedLoadingInTheBackgroundEvent.class);
    }

    /**
     * Confirm actions need a connection: offline the rider is told so and the action is not
     * confirmed; online the camera and location permissions are checked next.
     */
    private void checkConnectivity(via.statemachine.utils.ActionCallback<Boolean> callback, View button) {
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionDialog(getHost().getActivity(), (dialog, which) -> button.setEnabled(true));
            callback.call(false);
            return;
        }
        checkCameraPermission(callback);
    }

    /**
     * A confirmed action of a widget may change the rider's WAV setting, so the WAV button is
     * brought up to date; the widget is logged as the source.
     */
    private void updateWavButtonSource(String widgetId, Boolean confirmed) {
        logger.debug("updateWavButtonSource: widget = " + widgetId + ", confirmed = " + confirmed);
        if (Boolean.TRUE.equals(confirmed)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("widget_id", String.valueOf(widgetId));
            logEventWithParams("confirm_action", params);
            refreshWavButton();
        }
    }

    /**
     * The ticket toggle takes no clicks while its concession request runs.
     */
    private void onConcessionLoading(Boolean loading) {
        ticketToggleButton.setClickable(!Boolean.TRUE.equals(loading));
    }

    /**
     * A failed concession change puts the toggle back where it was and lets the rider try again.
     */
    private void onConcessionSetError(boolean wasChecked, Exception error) {
        logger.error("Failed to set concession", error);
        ticketToggleButton.setChecked(wasChecked);
        ticketToggleButton.setClickable(true);
    }

    /**
     * The rider closed the rating without rating: nothing is pending for the ride any more.
     */
    private void onFeedbackSkipped() {
        rating = 0;
        feedbackSubmitted = false;
        feedbackMessage = null;
        if (isRideDialogShowing()) {
            rateYourRideDialog.dismissDialog();
        }
        KeyboardUtils.hideKeyboard(getHost().getActivity());
    }

    /**
     * Asks again for the passenger change to the requested count, keeping the current extra
     * passengers; retry marks a repeated request after the rider accepted the server's terms.
     */
    private void requestPassengerCountChange(boolean retry, int requestedCount) {
        logger.debug("requestPassengerCountChange: retry = " + retry + ", count = " + requestedCount);
        int plusOnes = PlusOneManager.countTypes(getRepositories().getConfigRepository().getPlusOneTypes());
        onUpdatePassengersCountPostBooking(new PassengerCountUpdateEvent(requestedCount, plusOnes));
    }

    /**
     * Loads the rider's account (kept in the account repository and store) and hands it to the
     * listener; the listener gets null when the request fails for another reason than auth.
     */
    private void sendGetAccountRequest(RequestFailureInvestigation investigation,
                                       @Nullable ResponseListener<GetAccountResponse> listener) {
        withCredentials(credentials -> requestAccount(listener, investigation, credentials));
    }
}
