/*
 * Runs the rider's main map screen. It binds view models to the shared rider state machine, shows
 * their data through a data-bound layout, and carries out the view actions they post, such as
 * dialogs, camera moves, screen launches and payment checks. onCreate resets and subscribes to the
 * machine, wires the legacy map view model to the layout's controllers, and takes launch extras
 * once by removing them after use. onMapReady then styles the map and reports the start location.
 * On each state change the screen re-arranges location updates and the bottom offsets of the
 * floating buttons, and defers map padding and camera work to later frames. Side-menu picks and
 * activity results are routed to other screens or back to the view models.
 */
package via.rider.refactoring.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mvvm.statemachine.NoOpState;
import via.statemachine.StateMachine;
import mvvm.core.ViewAction;
import lib.viewmodel.ViewModelInterface;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.AuthErrorHandler;
import via.rider.activities.BasePaymentActivity;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.FavoritesActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.PromoCodesActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.SupportCenterActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.activities.tickets.WebTicketsStage;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.BottomOverlay;
import via.rider.components.CustomButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.InterModalTopView;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.AccountController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.app.provider.AppRepositories;
import via.rider.app.fragment.QueuedDialog;
import via.rider.ui.dialog.DialogPresenter;
import via.rider.databinding.RideMapBinding;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.dialog.PrescheduleConfirmationDialog;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationImpressionAnalyticsLog;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.statemachine.events.proposal.preschedule.ClickBookReturnEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickPrescheduleConfirmationDoneEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.callbacks.CorePayloadProvider;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks.NavigationDrawerListener;
import via.rider.interfaces.PaymentCallback;
import via.rider.callbacks.SearchResultListener;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PaymentMethodManager;
import via.rider.managers.ProposalAuthLauncher;
import via.rider.mapstate.MarkersViewState;
import via.rider.model.LoginRefreshHelper;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.PaymentVerificationData;
import via.rider.model.ProposalDeeplink;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.viewModel.CreditCardResultViewModel;
import via.rider.refactoring.components.AddressBottomView;
import via.rider.refactoring.components.ImmediatePrebookingShadowView;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.WelcomeRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.activity.KeyboardVisibilityChangeEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState;
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.ActionErrorHolder;
import via.rider.statemachine.viewaction.AnnouncementDialogAction;
import via.rider.statemachine.viewaction.AppUpdateErrorHolder;
import via.rider.statemachine.viewaction.ButtonHandler;
import via.rider.statemachine.viewaction.CalculateHeightViewAction;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.StartActivityAction;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.events.dialogs.AnalyticsAction;
import via.rider.tracking.events.dialogs.AnalyticsEvent;
import via.rider.tracking.events.dialogs.AnalyticsEventType;
import via.rider.tracking.events.dialogs.AnnouncementDialogType;
import via.rider.tracking.events.dialogs.ProposalAnalyticsEvent;
import via.rider.tracking.events.dialogs.ProposalAnalyticsSource;
import via.rider.util.AnnouncementHelper;
import via.rider.util.DeeplinkIntentBuilder;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.LocationServicesChecker;
import via.rider.util.IdFormatter;
import via.rider.util.InboxBadgeManager;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.LocationProvider;
import via.rider.util.PermissionHelper;
import via.rider.util.PolygonsInfoDebugUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.TrackingUtils;
import via.rider.viewmodel.ActionButtonsViewModel;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.BaseViewModel;
import via.rider.viewmodel.BottomSheetViewModel;
import via.rider.viewmodel.DriverSearchData;
import via.rider.viewmodel.IdleAddressBubbleViewModel;
import via.rider.viewmodel.InRideViewModel;
import via.rider.viewmodel.LegacyMapViewModel;
import via.rider.viewmodel.MapStateHolder;
import via.rider.viewmodel.PinViewModel;
import via.rider.viewmodel.PolygonsViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.SupportViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.intents.PaymentFlowBuilder;
import via.smvvm.dimensions.DimensionValue;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.interfaces.StateChangeListener;

public class MapActivityNew extends BasePaymentActivity implements NavigationDrawerListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, StateChangeListener {
    private static final ViaLogger LOG = ViaLogger.getLogger(MapActivityNew.class);
    /**
     * Keeps the pending location permission request, so that onRequestPermissionsResult can pass
     * the system's answer back to the callback given in onCurrentLocationClick.
     */
    private PermissionHelper permissionHelper2 = new PermissionHelper();
    private RideMapBinding binding;
    /**
     * Holds each live data bound through getViewModelLiveData, keyed by view model class.
     * onActivityResult walks it and the polygon lookups read from it. Binding the same class twice
     * keeps only the later live data here, because put replaces the entry.
     */
    private HashMap<Class<? extends ViewModelInterface>, MutableLiveData<? extends BaseViewModel>> viewModelLiveDataMap = new HashMap<>();
    /**
     * Stays null until onMapReady. loadMapIfNeeded uses null to mean the map still has to be
     * requested, and most map-touching methods here check it before use.
     */
    protected GoogleMap googleMap;
    /**
     * The RiderStateMachine singleton, assigned in onCreate. Code here that calls
     * RiderStateMachine.getInstance() directly reaches the same instance.
     */
    private StateMachine stateMachine;
    /**
     * The queued dialog currently shown for a SHOW_ALERT_DIALOG_ACTION. Its dismiss listener sets
     * it back to null. handleViewAction uses it to drop a repeat of the same dialog, and
     * dismissDialogFragment uses it to close the dialog.
     */
    private QueuedDialog alertDialog;
    /**
     * The map's own location listener, handed over by the LocationSource set in onMapReady and
     * cleared when the map deactivates it. onLocationUpdate forwards each fix to it, so the map's
     * location dot follows LocationProvider updates.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * The active LocationProvider subscription, or null when there is none. onStateChanged
     * replaces or drops it, and onDestroy removes it.
     */
    private LocationCallback locationCallback;
    /**
     * The base map style JSON, chosen in onMapReady from the seasonal config, or from the raw
     * resource when that gives an empty string.
     */
    private String mapStyle;
    /**
     * Records whether the welcome message was already shown, so its extras are applied only once.
     */
    private WelcomeRepository onboardingRepository;
    /**
     * mapStyle with one more rule appended, built in onMapReady and picked by applyMapStyle for
     * any index other than 0.
     */
    private String mapStyleWithPoi;
    /**
     * Index of the style last applied to the map. The starting value -1 matches no style, so the
     * first applyMapStyle(0) after the map arrives is applied.
     */
    private int currentMapStyleIndex = -1;
    /**
     * Set when handleLoginRefresh is called while the screen is not resumed. onResume checks it
     * and runs the refresh then.
     */
    private boolean pendingLoginRefresh;
    /**
     * True between onResume and onPause. It decides whether handleLoginRefresh runs at once or is
     * deferred.
     */
    private boolean isResumed;
    /**
     * Created in onCreate before initViewModels, which hands it to the booking markers view model.
     * The observer set in onCreate pushes every new value into the map view.
     */
    private MutableLiveData<MarkersViewState> markersViewState;

    /**
     * Taken from the state machine in initViewModels. setupNavigationDrawer, the wiring in
     * onCreate and most handlers dereference it, so initViewModels has to run first.
     */
    private LegacyMapViewModel legacyMapViewModel;
    /**
     * The drawer listener built in setupNavigationDrawer and handed to the legacy map view model.
     */
    protected BottomOverlay drawerToggle;


    /**
     * One observer shared by every bindViewModel call, so view actions from all bound view models
     * arrive in handleViewAction.
     */
    private Observer<ViewAction> viewActionObserver = action -> {
        handleViewAction(action);
    };


    /**
     * Turns a click on the app-update dialog into a machine event. The positive and negative
     * buttons dispatch the event class and payload stored in the holder for that button. Any other
     * button value falls back to resetting the proposal flow to its first idle state.
     */
    private void handleUpdateDialogClick(AppUpdateErrorHolder holder, DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                stateMachine.dispatch(new Event.Builder(holder
                        .getPositiveEventClass()).setPayload(holder
                        .getPositivePayload()));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                stateMachine.dispatch(new Event.Builder(holder
                        .getNegativeEventClass()).setPayload(holder
                        .getNegativePayload()));
                break;
            default:
                stateMachine.dispatch(new Event.Builder(ProposalResetToFirstIdleStateErrorEvent.class));
                break;
        }
    }

    /**
     * Returns 0 because onCreate sets the content view itself with DataBindingUtil.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    /**
     * Returns 0, like getLayoutResId; the toolbar comes from the data-bound layout.
     */
    @Override
    public int getToolbarResId() {
        return 0;
    }

    /**
     * The same reference is used to subscribe in onCreate and to unsubscribe in onDestroy.
     */
    StateChangeListener stateChangeListener = this;

    /**
     * Chooses between web verification and the in-app payment editor. When the web payment flag
     * resolves to true, it sends a WebVerificationRequest with the "add_payment_method" stage. A
     * response goes on to startWebPaymentVerification and an error to onAddPaymentMethodError. If
     * the flag cannot be read, resolveOrElse falls back to false and the editor opens.
     */
    private void addPaymentMethod() {
        if (ObjectUtils.resolveOrElse(this::shouldUseWebPayment, false)) {
            new WebVerificationRequest(getClientInfo(), null, getCityId(),
                    "add_payment_method", LocaleUtils.getLocale(this),
                    null, (error) -> onAddPaymentMethodError(error),
                    (response) -> startWebPaymentVerification(response))
                    .send();
        } else {
            startEditPaymentMethods();
        }
    }

    /**
     * Moves the location button, trip support button and ticket toggle to suit the new state. The
     * first matching group wins, so a state that is also an IdleState but matches the first group
     * gets margin 0. Idle states use the address sheet's peek height. Proposal list and breakdown
     * states use the support button position from the proposal view. The last group moves only the
     * support button and ticket toggle. States in no group leave the buttons as they are.
     */
    private void updateMapPaddingForState(State newState) {
        int margin = 0;

        if (ObjectUtils.isInstanceOfAny(newState,
                SetOnMapInterface.class,
                SetOriginAfterProposalState.class,
                SetDestinationAfterProposalState.class,
                SetOriginLastKnownLocationState.class)) {

            // Set-on-map states pin all three buttons to 0 with the flag false.
            binding.myLocationButton.updateBottomMargin(margin, false);
            binding.tripSupportButton.setBottomOffset(margin, false);
            binding.ticketToggle.updateBottomMargin(margin, false);
        } else if (newState instanceof IdleState) {
            margin = binding.addressBottomView.getPeekHeight();

            // A negative peek height leaves the buttons where they are. For example, -1 skips the
            // update and only the log line runs.
            if (margin >= 0) {
                binding.myLocationButton.updateBottomMargin(margin, true);
                binding.tripSupportButton.setBottomOffset(margin, true);
                binding.ticketToggle.updateBottomMargin(margin, true);
            }
        } else if (ObjectUtils.isInstanceOfAny(newState,
                ProposalsListState.class,
                PrescheduleProposalsListState.class,
                ProposalPricingBreakdownState.class,
                RequestingProposalPricingBreakdownResponseState.class,
                ProposalPricingBreakdownErrorState.class,
                ProposalPricingBreakdownUnavailableErrorState.class)) {

            // The proposal view reports where its support button sits, and that value becomes the
            // bottom offset for all three buttons.
            margin = binding.proposalBottomView.getSupportButtonPosition();

            if (margin >= 0) {
                binding.myLocationButton.updateBottomMargin(margin, false);
                binding.tripSupportButton.setBottomOffset(margin, false);
                binding.ticketToggle.updateBottomMargin(margin, false);
            }
        } else if (ObjectUtils.isInstanceOfAny(newState,
                GetProposalShowBottomSheetErrorState.class,
                PrescheduleTimeslotsState.class,
                RequestingValidatePrescheduledRideState.class)) {
            // This group moves only the support button and ticket toggle; the location button
            // keeps its last offset.
            margin = binding.proposalBottomView.getSupportButtonPosition();

            if (margin >= 0) {
                binding.tripSupportButton.setBottomOffset(margin, true);
                binding.ticketToggle.updateBottomMargin(margin, true);
            }
        }

        LOG.debug("calculateHeight margin bottom: " + margin);
    }

    /**
     * Reads the polygons view model from the bound live data. If that class was never bound, the
     * map lookup gives null and the call throws, which is why onActivityResult wraps it in
     * resolveOrNull.
     */
    private PolygonsViewModel getPolygonsViewModel() {
        return (PolygonsViewModel) viewModelLiveDataMap.get(PolygonsViewModel.class).getValue();
    }


    /**
     * Applies a height request posted by a view model. The payload picks one source: the address
     * sheet's peek height, the measured height of the bottom sheet content, or its own margin for
     * the support button only. With none of these set, all three buttons return to 0. The logged
     * value is the height, which stays 0 in the margin-only and reset cases.
     */
    private void applyMarginHeightAction(CalculateHeightViewAction payload) {
        int margin = payload.getMargin();
        int height = 0;

        if (payload.isPeekHeight()) {
            height = binding.addressBottomView.getPeekHeight();
            // As in updateMapPaddingForState, a negative peek height means the buttons are not
            // moved.
            if (height >= 0) {
                binding.myLocationButton.updateBottomMargin(height, true);
                binding.tripSupportButton.setBottomOffset(height, true);
                binding.ticketToggle.updateBottomMargin(height, true);
            }
        } else if (payload.isBottomSheetHeight()) {
            // The measured height is applied without a sign check, so an unmeasured view moves the
            // buttons to 0.
            height = binding.bottomSheetView
                    .getBottomSheetContentView().getMeasuredHeight();
            binding.myLocationButton.updateBottomMargin(height, true);
            binding.tripSupportButton.setBottomOffset(height, true);
            binding.ticketToggle.updateBottomMargin(height, true);
        } else if (payload.isMarginOnly()) {
            // Only the support button takes the payload margin. For example, a margin of 48 moves
            // that button alone, with the flag true.
            binding.tripSupportButton.setBottomOffset(margin, true);
        } else {
            // The fallback case resets all three offsets to 0 with the flag false.
            binding.myLocationButton.updateBottomMargin(0, false);
            binding.tripSupportButton.setBottomOffset(0, false);
            binding.ticketToggle.updateBottomMargin(0, false);
        }
        LOG.debug("calculateMarginHeight margin bottom: " + height);
    }

    /**
     * Data equal to Boolean.TRUE selects sheet state 3. Anything else, null included, selects 4.
     * The view type is pickup/dropoff in both cases.
     */
    private void setAddressViewType(ViewAction action) {
        int state = Boolean.TRUE.equals(action.getData()) ? 3 : 4;
        binding.addressBottomView.setBottomSheetState(state,
                AddressBottomView.ViewType.PICKUP_DROPOFF);
    }

    private void updateMarkersViewState(MarkersViewState markersViewState) {
        binding.mapView.setMarkersViewState(markersViewState);
    }

    /**
     * Gates an action on network access. When online, the callback runs at once with true. When
     * offline, the optional view is made unclickable so it cannot fire again while the
     * no-connection dialog is up. The dialog's click makes it clickable again and calls back with
     * false. Callers may pass a null view.
     */
    private void checkConnectivity(@NonNull ActionCallback<Boolean> callback, View clickableView) {
        if (!ConnectivityUtils.isConnected(this)) {
            if (clickableView != null) {
                clickableView.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                if (clickableView != null) {
                    clickableView.setClickable(true);
                }
                callback.call(false);
            });
        } else {
            callback.call(true);
        }
    }

    /**
     * Dispatches a DeeplinkReceivedEvent only when the intent carries a proposal deeplink.
     * extractProposalDeeplink removes the extra, so handling the same intent again dispatches
     * nothing.
     */
    private void handleDeeplinkIntent(Intent intent) {
        ProposalDeeplink proposalDeeplink = extractProposalDeeplink(intent);

        if (proposalDeeplink != null) {
            RiderStateMachine.getInstance()
                    .dispatch(new Event.
                            Builder(DeeplinkReceivedEvent.class).
                            setPayload(new DeeplinkPayload(proposalDeeplink)));
        }
    }

    /**
     * Forwards keyboard visibility to the state machine as a boolean payload; the reported height
     * is not used here.
     */
    private boolean onKeyboardVisibilityChanged(boolean visible, int height) {
        stateMachine.dispatch(new Event.Builder(KeyboardVisibilityChangeEvent.class).setPayload(visible));
        return false;
    }

    /**
     * With location services on, asks for location permissions under request code 1 and sends the
     * answer to onLocationPermissionResult. With them off, it tells the machine that the location
     * button was pressed while GPS is off.
     */
    private void onCurrentLocationClick(View v) {
        if (LocationUtils.isLocationServicesEnabled(this)) {
            permissionHelper2.requestPermissions(this, 1,
                    (Boolean granted) -> {
                        onLocationPermissionResult(granted);
                    }, PermissionHelper.LOCATION_PERMISSIONS);
        } else {
            RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickIdleLocationButtonWithGpsTurnedOffEvent.class));
        }
    }


    /**
     * Binds a fresh live data for the class through the state machine, with this activity as
     * lifecycle owner and the shared view-action observer, and records it in viewModelLiveDataMap.
     * Every call binds again rather than reusing an earlier entry.
     */
    private <T extends BaseViewModel> MutableLiveData<T> getViewModelLiveData(Class<T> baseViewModelClass) {
        MutableLiveData<T> viewModelLiveData = stateMachine.bindViewModel(this, baseViewModelClass, viewActionObserver);
        viewModelLiveDataMap.put(baseViewModelClass, viewModelLiveData);
        return viewModelLiveData;
    }



    /**
     * Returns null when the intent is null or has no proposal deeplink extra. Otherwise it returns
     * the parcelable and removes the extra, so each deeplink is read once.
     */
    @Nullable
    private ProposalDeeplink extractProposalDeeplink(Intent intent) {
        ProposalDeeplink proposalDeeplink = null;
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = intent.getParcelableExtra("proposal_deeplink_extra");

            intent.removeExtra("proposal_deeplink_extra");
        }
        return proposalDeeplink;
    }

    /**
     * Null account responses are ignored. For a real response it updates profile-based tracking
     * first, then refreshes the toolbar's profile and payment view if the binding is ready.
     */
    private void handleAccountResponse(GetAccountResponse response) {
        if (response != null) {
            onGetAccountResponse(response);
            if (binding != null && binding.toolbarView != null) {
                binding.toolbarView.refreshProfilePaymentView();
            }
        }
    }


    /**
     * Top padding is the status bar height plus the toolbar's height for the proposal layout. For
     * example, a status bar of 63 and a toolbar of 168 give 231.
     */
    private int getTopDimensionHeight() {
        return ActivityUtil.getStatusBarHeight(this) + binding.toolbarView.getHeightForProposal();
    }

    /**
     * Builds a TOP dimension whose source is the toolbar's class, with the value from
     * getTopDimensionHeight and offset 0.
     */
    private DimensionValue createTopDimension() {
        return new DimensionValue(binding.toolbarView.getClass(), DimensionType.TOP,
                getTopDimensionHeight(), 0);
    }

    /**
     * A null handler dispatches nothing. Otherwise its event class and payload go to the state
     * machine.
     */
    private void dispatchActionCallback(ButtonHandler buttonAction) {
        if (buttonAction != null) {
            stateMachine.dispatch(new Event.Builder(buttonAction.getEventClass()).setPayload(buttonAction.getEventPayload()));
        }
    }

    /**
     * Shows the proposal's terms announcement if there is one. When showAnnouncement returns true,
     * the impression is tracked and the listener later dispatches an accepted event (OK) or a
     * rejected event (dismiss), each with the container. When it returns false, the proposal is
     * confirmed at once through ConfirmProposalEvent.
     */
    private void handleTermsAndConditions(ProposalContainer proposalContainer) {
        Announcement announcement = proposalContainer.getAnnouncement();

        // resolveOrNull gives null when the container has no proposal. The analytics events then
        // carry the text "null", because String.valueOf is applied to the Long object.
        Long proposalId = ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getProposalId());

        if (AnnouncementHelper.showAnnouncement(this,
                announcement,
                new DefaultAnnouncementDialog.AnnouncementListener() {
                    @Override
                    public void onOkClicked() {
                        trackProposalAnalytics(AnalyticsAction.Accept.INSTANCE, ProposalAnalyticsSource.OkButton.INSTANCE, AnnouncementDialogType.TermsAndConditions.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
                        stateMachine
                                .dispatch(new Event
                                        .Builder(TermsAndConditionsAcceptedEvent.class)
                                        .setPayload(proposalContainer));
                    }

                    @Override
                    public void onDismissClicked() {
                        LOG.info("handleProposalTermsAndConditions user clicked dismiss");
                        trackProposalAnalytics(AnalyticsAction.Dismiss.INSTANCE, ProposalAnalyticsSource.DismissButton.INSTANCE, AnnouncementDialogType.TermsAndConditions.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
                        stateMachine.dispatch(new Event
                                .Builder(TermsAndConditionsRejectedEvent.class)
                                .setPayload(proposalContainer));
                    }
                }, null, null)) {
            trackAnalyticsEvent(AnalyticsEventType.TermsAndConditions.INSTANCE, AnnouncementDialogType.TermsAndConditions.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
        } else {
            dispatchConfirmProposal(proposalContainer);
        }
    }

    /**
     * Sends each fix to the map's location listener, if the map has activated one. While the
     * machine is in an IdleState, the fix also goes to the bottom sheet view model.
     */
    private void onLocationUpdate(Location location) {

        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }

        if (stateMachine.isStateInstanceOf(IdleState.class)) {
            binding.getBottomSheetViewModel()
                    .getValue()
                    .updateLocation(location, null);
        }
    }

    /**
     * Creates the drawer listener with the open/close descriptions, attaches it to the drawer
     * layout with the indicator turned off, and hands it to the legacy view model. That view model
     * must already exist, so this runs after initViewModels.
     */
    private void setupNavigationDrawer() {
        drawerToggle = new BottomOverlay(this, binding.drawerLayout,
                hannover.rider.R.string.drawer_open, hannover.rider.R.string.drawer_close);

        binding.drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.setDrawerIndicatorEnabled(false);
        legacyMapViewModel.setDrawerToggle(drawerToggle);
    }

    /**
     * Binds every view model the layout uses and links the ones that depend on each other.
     * ProposalMapViewModel is bound twice: the first live data goes to the proposal view model as
     * breakdown data, the second to the layout's booking markers, and the map keeps the second.
     * ActionButtonsViewModel is bound twice as well; the second copy goes to the map view model.
     */
    private void initViewModels(@NonNull RideMapBinding binding) {
        binding.setBottomSheetViewModel(getViewModelLiveData(BottomSheetViewModel.class));
        binding.setPinViewModel(getViewModelLiveData(PinViewModel.class));
        binding.setTripViewModel(getViewModelLiveData(MapStateHolder.class));
        MutableLiveData<PrescheduleViewModel> prescheduleViewModelLiveData = getViewModelLiveData(PrescheduleViewModel.class);
        MutableLiveData<ProposalViewModel> proposalViewModelLiveData = getViewModelLiveData(ProposalViewModel.class);
        ((ProposalViewModel) proposalViewModelLiveData.getValue()).setPrescheduleLiveData(prescheduleViewModelLiveData);
        ((ProposalViewModel) proposalViewModelLiveData.getValue()).setBreakdownLiveData(getViewModelLiveData(ProposalMapViewModel.class));
        binding.setProposalViewModel(proposalViewModelLiveData);
        binding.setPrescheduleViewModel(prescheduleViewModelLiveData);
        binding.setInRideViewModel(getViewModelLiveData(InRideViewModel.class));
        binding.setBookingMarkersViewModel(getViewModelLiveData(ProposalMapViewModel.class));
        binding.setMapViewModel(getViewModelLiveData(AddressesViewModel.class));
        binding.setRideInfoViewModel(getViewModelLiveData(IdleAddressBubbleViewModel.class));
        binding.setLocationViewModel(getViewModelLiveData(ActionButtonsViewModel.class));
        binding.setToolbarViewModel(getViewModelLiveData(ToolbarViewModel.class));

        // Needs the markers live data made in onCreate just before this method runs.
        binding.getBookingMarkersViewModel().getValue().setMarkersViewState(markersViewState);
        binding.getLocationViewModel().getValue().bindMapView(this.binding.mapView);
        binding.getMapViewModel().getValue().setCameraAnimationObserver(this.binding.mapView);
        binding.getMapViewModel().getValue().setStateLiveData(getViewModelLiveData(ActionButtonsViewModel.class));

        // Everything that uses legacyMapViewModel, including setupNavigationDrawer and the rest of
        // onCreate, depends on this assignment.
        legacyMapViewModel = getViewModelLiveData(LegacyMapViewModel.class).getValue();

        // This MapStateHolder comes from the activity's ViewModelProvider, not from the state
        // machine binding used for the trip view model above.
        MapStateHolder mapStateHolder = new ViewModelProvider(this).get(MapStateHolder.class);

        legacyMapViewModel.bindActivity(mapStateHolder, this);

        // The polygon UI model is observed with this activity as lifecycle owner, and every value
        // is drawn by the map view.
        getViewModelLiveData(PolygonsViewModel.class).getValue().getPolygonUiModel().observe(this, binding.mapView::setPolygonUIModel);
        binding.setSupportViewModel(getViewModelLiveData(SupportViewModel.class));
    }

    /**
     * Runs from a deferred frame callback after leaving the immediate-accept preschedule state. It
     * collapses the shadow view to height 0 with a BOTTOM dimension of 0. It then re-applies map
     * padding from the container's providers, with BOTTOM forced to that 0 entry and TOP replaced
     * by the toolbar dimension instead of added to.
     */
    private void updateShadowViewDimensions(long l) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.immediatePrebookingShadowView.getLayoutParams();
        params.height = 0;
        binding.immediatePrebookingShadowView.setLayoutParams(params);
        Map<DimensionType, DimensionValue> imageViewDimens = new HashMap<>();
        imageViewDimens.put(DimensionType.BOTTOM, new DimensionValue(ImmediatePrebookingShadowView.class,
                DimensionType.BOTTOM, 0, 0));
        DimensionValue[] shadowViewDimensions = imageViewDimens.values().toArray(new DimensionValue[imageViewDimens.values().size()]);
        binding.immediatePrebookingShadowView.applyDimensions(shadowViewDimensions);

        Map<DimensionType, DimensionValue> map = new HashMap<>();
        collectDimensions(binding.mapContainer, map);
        // Overwrites any BOTTOM total the container's providers reported, so the map gets no
        // bottom padding after this call.
        map.put(DimensionType.BOTTOM, imageViewDimens.get(DimensionType.BOTTOM));
        // Unlike updateDimensionsAndCamera, a provider's TOP value is dropped here rather than
        // summed with the toolbar's.
        map.put(DimensionType.TOP, createTopDimension());
        DimensionValue[] dims = map.values().toArray(new DimensionValue[imageViewDimens.values().size()]);

        binding.mapOverlay.setDimensions(dims);
        binding.mapView.applyPadding(dims);
        binding.immediatePrebookingShadowView.applyDimensions(dims);
    }


    /**
     * Reads the web-payment flag from the rider configuration. addPaymentMethod reads it through
     * resolveOrElse with false as fallback.
     */
    private Boolean shouldUseWebPayment() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }


    /**
     * Deferred work for idle states. It sums the container's dimensions, adds the toolbar height
     * to TOP, and applies the result to the map view and overlay. Only when applyPadding reports a
     * change does it re-center the camera on the payload's map location and zoom, with a 50 ms
     * animation, so the point stays in the middle of the new visible area.
     */
    private void updateDimensionsAndCamera(State newState, long frameTimeNanos) {
        Map<DimensionType, DimensionValue> dimensionMap = new HashMap<>();
        collectDimensions(binding.mapContainer, dimensionMap);
        DimensionValue topDimension = dimensionMap.get(DimensionType.TOP);
        if (topDimension != null) {
            // Adds instead of replacing. For example, a provider TOP of 40 with a toolbar
            // dimension of 231 becomes 271.
            topDimension.setValue(topDimension.getValue() + createTopDimension().getValue());
            dimensionMap.put(DimensionType.TOP, topDimension);
        } else {
            dimensionMap.put(DimensionType.TOP, createTopDimension());
        }
        DimensionValue[] dims = dimensionMap.values().toArray(new DimensionValue[dimensionMap.values().size()]);
        boolean dimensionsChanged = binding.mapView.applyPadding(dims);
        binding.mapOverlay.setDimensions(dims);
        if (dimensionsChanged) {
            // The caller posts this only for IdleState states, and it casts the same payload as
            // IdleStatePayload. A missing map location gives null through resolveOrNull.
            LatLng currentLocation = ObjectUtils.resolveOrNull(() -> ((IdleStatePayload) newState.getPayload()).getCurrentMapLocation().getGoogleStyleLatLng());
            float cameraZoomLevel = ((IdleStatePayload) newState.getPayload()).getCameraZoomLevel();

            LOG.debug("dimensionsChanged currentLocation: " + currentLocation + " cameraZoomLevel " + cameraZoomLevel);

            // A zero latitude or longitude counts as no location. For example, a zoom of 15 at
            // latitude 0.0 leaves the camera still.
            if (cameraZoomLevel > 0 && currentLocation != null
                    && currentLocation.latitude != 0 && currentLocation.longitude != 0) {
                LOG.debug("dimensionsChanged moving camera newState:" + newState);
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(currentLocation)
                                .zoom(cameraZoomLevel).build());

                googleMap.animateCamera(cameraUpdate, 50, null);
            }
        }
    }



    /**
     * Auth errors go to the state machine as an AuthErrorEvent. Every other error is shown in the
     * standard error dialog.
     */
    private void onAddPaymentMethodError(APIError error) {
        LOG.error("addPaymentMethod.onError" + error);
        if (error instanceof AuthError) {
            RiderStateMachine.getInstance()
                    .dispatch(new Event
                            .Builder(AuthErrorEvent.class).setPayload(error));
        } else {
            showErrorDialog(error, null);
        }

    }

    /**
     * Opens ride credit under request code 8.
     */
    private void startRideCreditActivity(Boolean isChecked) {
        Intent intent = new Intent(this, RideCreditActivity.class);
        startSlideActivityForResult(intent, 8);
    }


    /**
     * An empty verification URL shows the server error dialog. Otherwise a one-shot result
     * listener is registered with PaymentMethodManager before the web payment flow starts under
     * request code 14, the same code as the in-app editor. The listener builds the method from the
     * returned type and token and saves it for the current persona through
     * AddEditCreditCardRequest.
     */
    private void startWebPaymentVerification(WebVerificationResponse response) {
        if (!TextUtils.isEmpty(response.getUrl())) {
            SearchResultListener selectListener = new SearchResultListener() {
                @Override
                public void onResultSelected(BaseRiderActivity activity, String token, String paymentType, boolean shouldDoFullAuthGoogleWallet, View passView, final String origin) {
                    PaymentMethodForInit paymentMethod = new PaymentMethodForInit(PaymentMethodType.forValue(paymentType), token);

                    // The view model is scoped to the activity the listener is called with, which
                    // may be a different screen from this one.
                    CreditCardResultViewModel creditCardResultViewModel =
                            new ViewModelProvider(activity).get(CreditCardResultViewModel.class);
                    new AddEditCreditCardRequest(activity.getCredentialsOrLogin(), activity.getCityId(),
                            activity.getClientInfo(), paymentMethod,
                            ProfileUtils.getCurrentPersona().getPersonaId(),
                            addEditCreditCardResponse -> creditCardResultViewModel.handleSaveSuccess(activity, addEditCreditCardResponse,
                                    false, null, origin, true,
                                    AccessFromScreenEnum.Billing),
                            error -> {
                                // Auth errors from saving the card go to the state machine. Others
                                // are handed to the result view model's payment error tracking.
                                if (error instanceof AuthError) {
                                    RiderStateMachine.getInstance()
                                            .dispatch(new Event.Builder(AuthErrorEvent.class).setPayload(error));
                                } else {
                                    creditCardResultViewModel.trackPaymentError(activity,
                                            error, paymentMethod,
                                            null, passView, origin, AccessFromScreenEnum.Billing);
                                }
                            })
                            .send();
                }


                @Override
                public void onCleared() {

                }
            };

            // Registered before the flow starts, so a result from the payment screen finds the
            // listener already in place.
            PaymentMethodManager.getInstance().setListener(selectListener);

            PaymentFlowBuilder builder = new PaymentFlowBuilder();
            builder.setActivity(this);
            builder.setWebVerificationResponse(response);
            builder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            builder.setAccessFromScreen(AccessFromScreenEnum.Billing);
            startSlideActivityForResult(builder.build(), 14);
        } else {
            DialogUtils.showMessageDialog(this, getString(hannover.rider.R.string.error_server), null);
        }
    }

    /**
     * Runs only when isEnabled is Boolean.TRUE. The "during proposal" extra is true only when the
     * machine is in a ProposalState and no date was given. For example, opening from the side menu
     * during a proposal with date null sends true. A date is passed as epoch milliseconds. Request
     * code 12 is checked in onActivityResult.
     */
    private void startMyNextJourneys(Date date, String origin, Boolean isEnabled) {
        if (Boolean.TRUE.equals(isEnabled)) {
            Intent intent = new Intent(this, MyNextJourneysActivity.class);
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", ProposalState.class.isInstance(RiderStateMachine.getInstance().getState()) && date == null);
            if (date != null) {
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", date.getTime());
            }
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", origin);
            startSlideActivityForResult(intent, 12);
        }
    }

    /**
     * Queries the system accessibility service. configureMapUiSettings calls it through
     * resolveOrElse with false as fallback.
     */
    private Boolean isTouchExplorationEnabled() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am.isTouchExplorationEnabled();
    }

    /**
     * isChecked is unboxed, so it has to be non-null; the callers shown pass only true or false.
     * The screen opens only for true.
     */
    private void startSupportCenter(String origin, Boolean isChecked) {
        if (isChecked) {
            // Anonymous Intent subclass whose initializer block adds the incident origin
            // "support_center" and the caller's origin.
            Intent intent = new Intent(this, SupportCenterActivity.class) {{
                putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
                putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", origin);
            }};
            startSlideActivity(intent);
        }
    }


    /**
     * Opens tickets only when the connectivity check passed.
     */
    private void startTicketsActivity(Boolean isChecked) {
        if (Boolean.TRUE.equals(isChecked)) {
            Intent intent = TicketsActivity.newIntent(this);
            startSlideActivity(intent);
        }
    }

    /**
     * Central handler for view actions from every bound view model. The string type selects the
     * case, and each case casts getData() to the type it expects. Types not listed are ignored.
     */
    private void handleViewAction(ViewAction viewAction) {
        LOG.debug("ViewAction observed of type: " + viewAction.getType());

        switch (viewAction.getType()) {
            case "SHOW_ALERT_DIALOG_ACTION": {
                QueuedDialog dialog = (QueuedDialog) viewAction.getData();
                LOG.debug("View action show dialog is called");
                // An equal dialog that is still tracked is skipped. Its dismiss listener clears
                // the field, so the same dialog can be shown again once it has been dismissed.
                boolean redundantDialog = alertDialog != null && alertDialog.isSameAs(dialog);
                if (redundantDialog) return;
                LOG.debug("Showing dialog");
                alertDialog = DialogPresenter.show(MapActivityNew.this, (QueuedDialog) viewAction.getData());
                alertDialog.addOnDismissListener(dialog1 -> {
                    alertDialog = null;
                });
                break;
            }
            case "activity_open_payment_methods": {
                ProfileUtils.openPaymentMethods(MapActivityNew.this, (AccessFromScreenEnum) viewAction.getData(), false,
                        binding.progressLayout);
                break;
            }
            // Deferred to a frame callback at least 100 ms later, so padding and camera are
            // computed from the views as laid out at that time.
            case "map_camera_update_action": {
                Choreographer choreographer = Choreographer.getInstance();
                choreographer.postFrameCallbackDelayed(
                        frameTimeNanos -> applyCameraUpdate(viewAction, frameTimeNanos), 100);
                break;
            }
            case "activity_toggle_drawer_action":
                binding.drawerLayout.toggleDrawer(false);
                break;
            case "show_change_plus_one_types_view_action":
                binding.addressBottomView.showViewType((AddressBottomView.ViewType) viewAction.getData());
                break;
            case "start_activity": {
                StartActivityAction actionData = (StartActivityAction) viewAction.getData();
                // The posting view model supplies the request code, so its result comes back
                // through onActivityResult to whichever view model lists that code.
                startSlideActivityForResult(actionData.getStartIntent(), actionData.getRequestCode());
                break;
            }
            case "calculate_height_view_action":
                applyMarginHeightAction((CalculateHeightViewAction) viewAction.getData());
                break;
            case "open_external_email_app":
                EmailUtils.openMailApp(MapActivityNew.this);
                break;
            case "show_terms_and_conditions_announcement_action":
                handleTermsAndConditions((ProposalContainer) viewAction.getData());
                break;
            case "show_skip_billing_announcement_action": {
                ActionErrorHolder skipBillingDialogData = (ActionErrorHolder) viewAction.getData();
                if (skipBillingDialogData != null) {
                    // The inner lookup is the fallback of the outer one. A PaymentError
                    // announcement wins, then a CreditCardInvalid one, otherwise null.
                    Announcement announcement = skipBillingDialogData.resolveException(PaymentError.class,
                            APIError::getAnnouncement,
                            skipBillingDialogData.resolveException(CreditCardInvalid.class,
                                    APIError::getAnnouncement, null));
                    if (announcement != null) {
                        // OK and dismiss each dispatch the handler stored under that button, and a
                        // missing handler dispatches nothing.
                        DialogUtils.showAnnouncementDialog(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PROPOSAL, new DefaultAnnouncementDialog.AnnouncementListener() {
                            @Override
                            public void onOkClicked() {
                                dispatchActionCallback((ButtonHandler) skipBillingDialogData
                                        .getButtonActions().get(AnnouncementButtonAction.OK));
                            }

                            @Override
                            public void onDismissClicked() {
                                dispatchActionCallback((ButtonHandler) skipBillingDialogData
                                        .getButtonActions().get(AnnouncementButtonAction.DISMISS));
                            }
                        }, findViewById(hannover.rider.R.id.progress_layout));
                        trackSubscriptionAnalytics(
                                AnnouncementDialogType.SkipBilling.INSTANCE,
                                AccessFromScreenEnum.Proposal,
                                skipBillingDialogData.getId());
                    } else {
                        // Without an announcement the plain error dialog is shown, and any click
                        // on it runs the OK handler.
                        showErrorDialog(skipBillingDialogData.getException(),
                                (dialog, which) -> {
                                    onAnnouncementOkClick(skipBillingDialogData, dialog, which);
                                });
                    }
                }
                break;
            }
            case "dialog_from_announcement_utils_action": {
                AnnouncementDialogAction announcementDialogData = (AnnouncementDialogAction) viewAction.getData();
                // Only actions carrying a throwable are handled. A throwable that is not an
                // APIError skips the announcement attempt and goes straight to the error dialog.
                if (announcementDialogData != null &&
                        announcementDialogData.getThrowable() != null) {
                    boolean dialogWasShown = false;
                    if (announcementDialogData.getThrowable() instanceof APIError) {
                        dialogWasShown = AnnouncementHelper.showAnnouncement(this,
                                ((APIError) announcementDialogData.getThrowable()).getAnnouncement(),
                                new DefaultAnnouncementDialog.AnnouncementListener() {
                                    @Override
                                    public void onOkClicked() {
                                        announcementDialogData.getOkCallback().call(true);
                                    }

                                    @Override
                                    public void onDismissClicked() {
                                        announcementDialogData.getDismissCallback().call(true);
                                    }
                                },
                                binding.progressLayout,
                                AccessFromScreenEnum.Proposal);
                    }
                    // Also covers an APIError whose announcement was not shown. The error dialog's
                    // click calls the error callback with true.
                    if (!dialogWasShown) {
                        showErrorDialog(announcementDialogData.getThrowable(),
                                (dialog, which) -> announcementDialogData.getErrorDialogCallback().call(true));
                    }
                }
                break;
            }
            case "show_error_dialog":
                showErrorDialog((Throwable) viewAction.getData(), null);
                break;
            case "go_to_store":
                EmailUtils.openStore(this);
                break;
            case "no_auth_credentials_action":
                legacyMapViewModel.onNoAuthCredentials();
                // The legacy view model is told first. The handler then receives the AuthError, or
                // null for any other data.
                AuthErrorHandler.handleAuthError(this, viewAction.getData() != null && viewAction.getData() instanceof AuthError ? (AuthError) viewAction.getData() : null);
                break;
            case "show_subscription_announcement_action": {
                ActionErrorHolder actionErrorHolder = (ActionErrorHolder) viewAction.getData();
                if (actionErrorHolder != null) {
                    // The dialog is shown only when the holder has a handler for opening the
                    // subscription form.
                    ButtonHandler buttonHandler = (ButtonHandler) actionErrorHolder.getButtonActions().get(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
                    if (buttonHandler != null) {
                        SubscriptionAnnouncementDialog dialog = new SubscriptionAnnouncementDialog(
                                this,
                                actionErrorHolder.getExceptionAs(SubscriptionRequiredError.class).getAnnouncement(),
                                act -> onSubscriptionAction(buttonHandler, act));
                        dialog.show();
                        trackSubscriptionAnalytics(
                                AnnouncementDialogType.Subscription.INSTANCE,
                                AccessFromScreenEnum.Proposal,
                                actionErrorHolder.getId());
                    }
                }
                break;
            }
            case "finish_activity":
                finish();
                break;
            case "show_polygons_debug_info_action": {
                // Runs only when polygon debug info is enabled and the current payload provides a
                // core payload with a destination. The polygons at that destination are stored
                // (null if the lookup fails) and then shown.
                if (PolygonsInfoDebugUtil.isEnabled()) {
                    Object object = RiderStateMachine.getInstance().
                            getState().getPayload();
                    if (object instanceof CorePayloadProvider) {
                        via.rider.frontend.entity.location.LatLng destinationLatLng =
                                ((CorePayloadProvider) object).getCorePayload().getDestinationLatLng();

                        if (destinationLatLng != null) {
                            PolygonsViewModel polygonsViewModel = (PolygonsViewModel) viewModelLiveDataMap.get(PolygonsViewModel.class).getValue();
                            PolygonsInfoDebugUtil.setPolygons(ObjectUtils.resolveOrNull(() ->
                                    polygonsViewModel.getPolygonsAt(destinationLatLng.getGoogleStyleLatLng())));
                            PolygonsInfoDebugUtil.showInfo();
                        }
                    }
                }
                break;
            }
            case "show_api_error_action": {
                DialogFragment dialog = (DialogFragment) viewAction.getData();
                if (dialog != null) {
                    dialog.show(getSupportFragmentManager(), "dialog fragment");
                }
                break;
            }
            case "show_announcement_dialog_action": {
                DialogFragment dialog = (DialogFragment) viewAction.getData();
                dialog.show(getSupportFragmentManager(), MapActivityNew.class.getSimpleName());
                break;
            }
            case "activity_back_button_click_action":
                // Calls the base class directly. Calling this class's onBackPressed would dispatch
                // ClickActivityBackButtonEvent again and could bring the machine back to this same
                // action.
                super.onBackPressed();
                break;
            case "set_keyboard_visibility_action": {
                if (viewAction.getData() != null) {
                    // A non-null boolean shows or hides the soft keyboard; null data does nothing.
                    if ((boolean) viewAction.getData()) {
                        KeyboardUtils.showKeyboard(this);
                    } else {
                        KeyboardUtils.hideKeyboard(this);
                    }
                }
                break;
            }
            case "activity_connectivity_dialog_action": {
                DialogInterface.OnClickListener listener = null;
                if (viewAction.getData() != null) {
                    listener = (DialogInterface.OnClickListener) viewAction.getData();
                }
                // A null listener is passed on as is when the action carries no click handler.
                DialogUtils.showNoConnectionDialog(MapActivityNew.this, listener);
                break;
            }
            case "activity_show_payment_verification": {
                PaymentVerificationData paymentVerificationRequest = (PaymentVerificationData) viewAction.getData();
                // Requests a nonce for the default payment method. Success dispatches the
                // preschedule or regular response event with the nonce, or null when the optional
                // is empty. Failure dispatches the matching error event with the error. The
                // subscription is handed to addDisposable.
                addDisposable(requestPaymentNonceForDefaultMethod(paymentVerificationRequest.getPaymentRequest(),
                        paymentVerificationRequest.getPaymentAction(),
                        paymentVerificationRequest.getRequestSource()).subscribe(
                        (nonce) -> {
                            Class eventClass = paymentVerificationRequest.isPreschedule()
                                    ? PreschedulePaymentNonceResponseEvent.class
                                    : PaymentNonceResponseEvent.class;
                            RiderStateMachine.getInstance().dispatch(new Event.Builder(eventClass)
                                    .setPayload(nonce.orElse(null)));
                        }, (error) -> {
                            Class eventClass = paymentVerificationRequest.isPreschedule()
                                    ? PreschedulePaymentNonceErrorEvent.class
                                    : PaymentNonceErrorEvent.class;
                            RiderStateMachine.getInstance().dispatch(new Event.Builder(eventClass)
                                    .setPayload(error));
                        }));
                break;
            }
            case "show_preschedule_confirmation_action": {
                PrescheduledRecurringRideResponse response = (PrescheduledRecurringRideResponse) viewAction.getData();
                PrescheduleConfirmationDialog dialog = new PrescheduleConfirmationDialog(this, response, true);
                // BOOK_RETURN dispatches ClickBookReturnEvent, and every other confirmation type
                // dispatches the done event.
                dialog.setListener(type -> {
                    Class eventClass = type == PrescheduleConfirmationDialog.ConfirmationType.BOOK_RETURN
                            ? ClickBookReturnEvent.class : ClickPrescheduleConfirmationDoneEvent.class;
                    stateMachine.dispatch(new Event.Builder(eventClass));
                });
                dialog.show();
                AnalyticsTracker.getInstance().trackAnalyticsLog(new PrescheduleRideConfirmationImpressionAnalyticsLog(response));
                break;
            }
            case "expand_address_view_action": {
                // With the keyboard open, the view type is applied from a keyboard listener after
                // the keyboard is hidden, not at once. That listener applies it whatever
                // visibility it reports.
                if (KeyboardVisibilityUtils.isKeyboardOpen(this)) {
                    KeyboardVisibilityUtils.addKeyboardListener(this,
                            (visible, height) -> onExpandAddressConfirmed(viewAction, visible, height));
                    KeyboardUtils.hideKeyboard(this);
                } else {
                    setAddressViewType(viewAction);
                }

                break;
            }
            case "start_searching_for_driver_activity": {
                DriverSearchData data = (DriverSearchData) viewAction.getData();
                // Null data starts nothing. Otherwise every field of the search data goes to the
                // legacy view model.
                if (data != null) {
                    legacyMapViewModel.startSearchingForDriver(
                            data.getProposal(),
                            data.getOrigin(),
                            data.getDestination(),
                            data.getPickupTime(),
                            data.getPassengerCount(),
                            data.getRideType(),
                            data.getPaymentMethod(),
                            data.getProfile(),
                            data.getPlusOneTypes());
                }
                break;
            }
            case "unsupported_app_version_action": {
                AppUpdateErrorHolder appUpdateErrorDialogData = (AppUpdateErrorHolder) viewAction.getData();
                try {
                    // Button clicks on the update dialog are mapped by handleUpdateDialogClick.
                    handleAppUpdateError(
                            appUpdateErrorDialogData.getUpdateError(),
                            appUpdateErrorDialogData.getUpdateData(), (dialog, which) -> handleUpdateDialogClick(appUpdateErrorDialogData, dialog, which));
                } catch (Throwable t) {
                    // If the update flow throws, the error is logged and a plain error dialog is
                    // shown, where any click dispatches the holder's negative event and payload.
                    LOG.error("Unable to handle in-app update view action", t);
                    showErrorDialog(appUpdateErrorDialogData.getUpdateError(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stateMachine.dispatch(new Event.Builder(appUpdateErrorDialogData
                                            .getNegativeEventClass()).setPayload(appUpdateErrorDialogData
                                            .getNegativePayload()));
                                }
                            });
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Unboxes the flag; for true it opens the pass screen under request code 10.
     */
    private void startViaPassIfConfirmed(Boolean isConfirmed) {
        if (isConfirmed) {
            startSlideActivityForResult(new Intent(this, ViaPassActivity.class), 10);
        }
    }

    /**
     * Runs from a frame callback posted for a camera update action. TOP is the providers' sum plus
     * the toolbar. When no provider reports TOP, the toolbar height is used alone, and only in an
     * IdleState with the toolbar visible. After padding and button offsets are applied, the camera
     * moves. Duration 0 jumps, another duration animates that long, and null animates with the
     * map's default.
     */
    private void applyCameraUpdate(ViewAction viewAction, long l) {
        Map<DimensionType, DimensionValue> imageViewDimens = new HashMap<>();
        collectDimensions(binding.mapContainer, imageViewDimens);
        DimensionValue topDimension = imageViewDimens.get(DimensionType.TOP);
        if (topDimension != null) {
            topDimension.setValue(topDimension.getValue() + createTopDimension().getValue());
            imageViewDimens.put(DimensionType.TOP, topDimension);
        } else {
            if (RiderStateMachine.getInstance()
                    .isStateInstanceOf(IdleState.class) && binding.toolbarView.getVisibility() == View.VISIBLE) {
                imageViewDimens.put(DimensionType.TOP, createTopDimension());
            }
        }
        DimensionValue[] dims = imageViewDimens.values().toArray(new DimensionValue[imageViewDimens.values().size()]);

        binding.mapView.applyPadding(dims);
        binding.mapOverlay.setDimensions(dims);
        // Button offsets are recomputed for the current machine state after the padding changes.
        updateMapPaddingForState(RiderStateMachine.getInstance().getState());

        MapCameraUpdatePayload mapCameraUpdatePayload = (MapCameraUpdatePayload) viewAction.getData();
        if (mapCameraUpdatePayload != null && googleMap != null) {
            // Completion and cancel events go to the machine only through this listener.
            GoogleMap.CancelableCallback animationListener = new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    // suppressCameraMoveEvents is called only when there is an event to dispatch. An
                    // update with no events never reports completion to the map view.
                    if (mapCameraUpdatePayload.getOnCancelEvent() != null) {
                        // Camera move reporting is suppressed before the event is dispatched.
                        binding.mapView.suppressCameraMoveEvents();
                        stateMachine.dispatch(mapCameraUpdatePayload.getOnCancelEvent());
                    }
                }

                @Override
                public void onFinish() {
                    if (mapCameraUpdatePayload.getOnFinishEvent() != null) {
                        binding.mapView.suppressCameraMoveEvents();
                        stateMachine.dispatch(mapCameraUpdatePayload.getOnFinishEvent());
                    }
                }
            };
            if (mapCameraUpdatePayload.getDuration() != null
                    && mapCameraUpdatePayload.getDuration() == 0) {
                // A jump takes no listener, so no finish or cancel event is dispatched for a
                // duration of 0.
                googleMap.moveCamera(mapCameraUpdatePayload.getCameraUpdate());
            } else if (mapCameraUpdatePayload.getDuration() != null) {
                googleMap.animateCamera(mapCameraUpdatePayload.getCameraUpdate(),
                        mapCameraUpdatePayload.getDuration(),
                        animationListener);
            } else {
                googleMap.animateCamera(mapCameraUpdatePayload.getCameraUpdate(),
                        animationListener);
            }
        }
    }


    /**
     * Turns the loading state on and requests a web verification URL for the stage.
     * onWebTicketsResponse and onWebTicketsError both turn loading off again.
     */
    private void startWebTicketsActivity(WebTicketsStage stage,
                                         Boolean isChecked) {
        if (Boolean.TRUE.equals(isChecked)) {
            legacyMapViewModel.setLoading(true);
            new WebVerificationRequest(getClientInfo(),
                    getCityId(),
                    stage.getStage(), LocaleUtils.getLocale(this),
                    null, (error) -> onWebTicketsError(error),
                    (response) -> onWebTicketsResponse(response))
                    .send();

        }
    }


    /**
     * Any click on the skip-billing error dialog dispatches the OK button's handler; dialog and
     * which are not used.
     */
    private void onAnnouncementOkClick(ActionErrorHolder skipBillingDialogData, DialogInterface dialog, int which) {
        dispatchActionCallback((ButtonHandler) skipBillingDialogData
                .getButtonActions().get(AnnouncementButtonAction.OK));
    }

    /**
     * Logs a proposal event of the standard type with the action, its source, the dialog type and
     * the screen. The proposal id is sent as text.
     */
    private void trackProposalAnalytics(AnalyticsAction analyticsAction, ProposalAnalyticsSource source, AnnouncementDialogType dialogType, AccessFromScreenEnum accessFromScreen, Long proposalId) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new ProposalAnalyticsEvent(String.valueOf(proposalId), AnalyticsEventType.Standard.INSTANCE, dialogType, analyticsAction, source, accessFromScreen));
    }


    /**
     * Logs a standard event. The id passed in is the holder's id, sent as text.
     */
    private void trackSubscriptionAnalytics(AnnouncementDialogType dialogType, AccessFromScreenEnum accessFromScreen, Long proposalId) {
        trackAnalyticsEvent(AnalyticsEventType.Standard.INSTANCE, dialogType, accessFromScreen, proposalId);
    }

    /**
     * A null map or location does nothing. In an IdleState the machine is asked to center on the
     * location. In other states the camera animates there directly at zoom 17.
     */
    private void moveCameraToLocation(LatLng latLng) {
        if (googleMap != null && latLng != null) {
            if (RiderStateMachine.getInstance().getState() instanceof IdleState) {
                RiderStateMachine.getInstance()
                        .dispatch(new Event
                                .Builder(ClickIdleCurrentLocationButtonEvent.class)
                                .setPayload(new via.rider.frontend.entity.location.LatLng(latLng)));
            } else {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                        new CameraPosition.Builder().target(latLng)
                                .zoom(17)
                                .build());
                googleMap.animateCamera(cameraUpdate);
            }
        }
    }


    private void trackAnalyticsEvent(AnalyticsEventType eventType, AnnouncementDialogType dialogType, AccessFromScreenEnum accessFromScreen, Long proposalId) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new AnalyticsEvent(String.valueOf(proposalId), eventType, dialogType, accessFromScreen));
    }

    /**
     * Opens the app's system settings page only when the user agreed in the prompt.
     */
    private void onPermissionSettingsResult(Boolean open) {
        LOG.debug("Permissions: open permissions settings = " + open);
        if (open) {
            PermissionHelper.openAppSettings(MapActivityNew.this);
        }
    }

    /**
     * Resolves the start location, dispatches MapReadyEvent under the heartbeat condition below,
     * and then lets the legacy view model handle the launch intent. The two start-coordinate
     * extras are removed before getInitialMapLocation runs.
     */
    private void centerOnStartLocation() {
        getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
        getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");

        LatLng location = getInitialMapLocation();
        LOG.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + location);

        // Report the map as ready only when the initial heartbeat carries no ride status
        HeartBeatResponse heartbeatResponse = (HeartBeatResponse) getIntent().
                getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
        if (heartbeatResponse == null
                || heartbeatResponse.getCurrentRideDetails() == null
                || heartbeatResponse.getCurrentRideDetails().getRideStatus() == null) {
            RiderStateMachine.getInstance()
                    .dispatch(new Event.Builder(MapReadyEvent.class).setPayload(new via.rider.frontend.entity.location.LatLng(location)));
        }

        if (legacyMapViewModel != null) {
            legacyMapViewModel.handleStartIntent(getIntent());
        }
    }

    /**
     * Handles a "page" launch extra once. The chat page opens chat. Any other page is built into a
     * deeplink intent using the promo, subscription and campaign extras and the billing, inbox and
     * prescheduling flags, and started if one is returned. The page, promo code and subscription
     * extras are then removed; the campaign extra stays on the intent.
     */
    private void handleIntentPage() {
        String page = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(page)) {
            if (page.equals("zopim_chat_page")) {
                legacyMapViewModel.openChat(null);
            } else {
                Intent intent = new DeeplinkIntentBuilder()
                        .build(this, page,
                                getIntent().getStringExtra("promo_code"),
                                getIntent().getStringExtra("purchase_subscription_id"),
                                getIntent().getStringExtra("~campaign"),
                                ConfigManager.BillingConfig.hasNonNoneBillingType(),
                                riderConfigurationRepository.isInboxEnabled(),
                                featureToggleRepository.allowPreschedulingRides());
                if (intent != null) {
                    // Set just before the launch so that startSlideActivity accepts it.
                    activityStartAllowed = true;
                    startSlideActivity(intent);
                }
            }
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }

    /**
     * When granted, asks for one location with 1000 as the second argument and moves the camera
     * there. When denied permanently, offers the settings prompt. Any other denial does nothing.
     */
    private void onLocationPermissionResult(Boolean granted) {
        if (granted) {
            requestAsyncLocation(
                    (latLng) -> moveCameraToLocation(latLng),
                    1000);
        } else {
            if (permissionHelper2.isPermanentlyDenied(PermissionHelper.LOCATION_PERMISSIONS)) {
                PermissionHelper.showOpenSettingsDialog(MapActivityNew.this, getString(R.string.permission_location_prompt),
                        (Boolean permission) -> {
                            onPermissionSettingsResult(permission);
                        });
            }
        }
    }

    /**
     * The check reads getIntent() while the value is read from the parameter. onCreate passes
     * getIntent(), so both see the same intent. The extra is removed after it is copied.
     */
    private void applyProfileDeeplink(@NonNull Intent intent, @NonNull LegacyMapViewModel viewModel) {
        if (getIntent().hasExtra("profile_deeplink_extra")) {
            viewModel.setProfileDeeplink(Optional.of(intent.getParcelableExtra("profile_deeplink_extra")));
            intent.removeExtra("profile_deeplink_extra");
        }
    }

    /**
     * The announcement action is not used; the same handler is dispatched for every action.
     */
    private void onSubscriptionAction(ButtonHandler subscriptionAction,
                                      AnnouncementButtonAction action) {
        dispatchActionCallback(subscriptionAction);
    }

    /**
     * Pushes the account's profile to the stored user info, to the in-app messaging user when that
     * framework is configured, to support identity and to mParticle, and sets the fraud-check
     * account id from the stored credentials.
     */
    private void onGetAccountResponse(GetAccountResponse accountResponse) {
        saveUserInfoIfChanged(accountResponse.getRiderAccount().getRiderProfile());

        if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            updateLeanplumUser(accountResponse.getRiderAccount().getRiderProfile());
        }

        setZendeskIdentity(accountResponse.getRiderAccount().getRiderProfile());

        updateMParticleUser(accountResponse.getRiderAccount().getRiderProfile());

        setForterAccountId(getCredentialsOrLogin().getId());
    }

    /**
     * Each of the three WAV extras is copied and removed on its own, so any subset of them can be
     * present.
     */
    private void applyWavExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel viewModel) {
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
            viewModel.setWavMessage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        }
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) {
            viewModel.setWavAppPackage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        }
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) {
            viewModel.setWavAppWebUrl(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
        }
    }

    /**
     * Applies at most one message per call. The order is email verification, then welcome, then
     * message to rider, and the first two apply only while the welcome message has not been shown.
     * For example, with welcome and rider-message extras and the welcome already shown, the rider
     * message is applied. With the welcome not yet shown, the welcome is applied and the rider
     * message stays on the intent.
     */
    private void applyMessageExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel viewModel) {
        if (intent.hasExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA")
                && !onboardingRepository.isWelcomeMessageShown()) {
            viewModel.setEmailVerificationAnnouncement(Optional.of((Announcement) intent.getSerializableExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA")
                && !onboardingRepository.isWelcomeMessageShown()) {
            viewModel.setWelcomeMessage(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA");
        } else if (intent.hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            viewModel.setMessageToRider(Optional.of(intent.getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")));
            intent.removeExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA");
        }
    }

    /**
     * Clears the loading state set by startWebTicketsActivity before showing the error.
     */
    private void onWebTicketsError(APIError error) {
        legacyMapViewModel.setLoading(false);
        LOG.error("on startWebTicketsActivity WebVerificationDetailsRequest.onError" + error);
        showErrorDialog(error, null);
    }

    private void dispatchConfirmProposal(ProposalContainer proposalContainer) {
        stateMachine.dispatch(new Event.Builder(ConfirmProposalEvent.class).setPayload(proposalContainer));
    }

    /**
     * Opens the in-app payment editor under request code 14, passing the Billing origin, the
     * current persona id and the session's account response.
     */
    private void startEditPaymentMethods() {
        TrackingUtils.trackEvent(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = new Intent(this, EditPaymentMethodsActivity.class);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN", AccessFromScreenEnum.Billing);
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", ProfileUtils.getCurrentPersona().getPersonaId());
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE",
                ViaRiderApplication.getInstance().getSessionManager().getAccountResponse());
        startSlideActivityForResult(intent, 14);
    }

    private void startBuyRidesActivity(View clickableView) {
        // Routed through checkConnectivity, which passes true or false into
        // startRideCreditActivity.
        checkConnectivity((isChecked) -> startRideCreditActivity(isChecked), clickableView);
    }

    private void startViaPassActivity(View clickableView) {
        // After the connectivity check, the pass screen opens only for true.
        checkConnectivity((isChecked) -> startViaPassIfConfirmed(isChecked), clickableView);
    }

    /**
     * Clears loading, then opens web tickets when the response has a URL. A null response or empty
     * URL shows the server error dialog.
     */
    private void onWebTicketsResponse(WebVerificationResponse response) {
        legacyMapViewModel.setLoading(false);
        if (response != null && !TextUtils.isEmpty(response.getUrl())) {
            startSlideActivity(WebTicketsActivity.createStartIntent(this, response, AccessFromScreenEnum.SideMenu));
        } else {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        }
    }

    private void startFavoritesActivity() {
        startSlideActivityForResult(new Intent(this, FavoritesActivity.class), 5);
    }

    /**
     * With checkConnection false, the support center opens at once, as if the check had passed.
     */
    public void setupSupportFlowDelegate(View clickableView, String origin, boolean checkConnection) {
        ActionCallback<Boolean> callback = (isChecked) -> startSupportCenter(origin, isChecked);
        if (checkConnection) {
            checkConnectivity(callback, clickableView);
        } else {
            callback.call(true);
        }
    }

    /** Asks for the support address and opens a support mail to it (the scan popup's contact support without a help center). */
    public void requestShareConfiguration() {
        legacyMapViewModel.requestShareConfiguration();
    }

    /**
     * Applies the view type once the keyboard listener fires, whatever visibility it reports.
     */
    private boolean onExpandAddressConfirmed(ViewAction viewAction, boolean visible, int height) {
        setAddressViewType(viewAction);
        return true;
    }

    /**
     * Sums the dimensions of every DimensionsProvider under parent into the map, one total per
     * type. Nested groups are visited before the parent's own children. When a type is already
     * present, the new value and offset are increased by the stored ones and the new object
     * replaces the entry. For example, BOTTOM 100/0 followed by BOTTOM 50/8 gives 150/8.
     */
    private void collectDimensions(ViewGroup parent, Map<DimensionType, DimensionValue> imageViewDimens) {
        int childCount = parent.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                if (child instanceof ViewGroup) {
                    collectDimensions((ViewGroup) child, imageViewDimens);
                }
            }
        }
        // A child that is both a ViewGroup and a provider is counted after its descendants.
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof DimensionsProvider) {
                DimensionsProvider dimensionViewInterface = (DimensionsProvider) child;
                List<DimensionValue> dims = dimensionViewInterface.getDimensions();
                if (dims != null) {
                    for (DimensionValue dimension : dims) {
                        if (imageViewDimens.containsKey(dimension.getType())) {
                            DimensionValue old = imageViewDimens.get(dimension.getType());
                            dimension.setValue(old.getValue() + dimension.getValue());
                            dimension.setOffset(old.getOffset() + dimension.getOffset());
                        }
                        imageViewDimens.put(dimension.getType(), dimension);
                    }
                }
            }
        }
    }

    /**
     * Closes the tracked dialog only while it is visible; otherwise nothing happens.
     */
    public void dismissDialogFragment() {
        if (alertDialog != null && alertDialog.isVisible()) {
            alertDialog.dismiss();
        }
    }

    /**
     * All gestures are turned off first. Zoom and scroll are then turned back on unless touch
     * exploration is on. If that check fails, resolveOrElse falls back to false and the gestures
     * stay enabled. Compass on; zoom controls, rotate, tilt, location button and map toolbar off.
     */
    public void configureMapUiSettings() {
        if (googleMap != null) {
            boolean gesturesEnabled = ObjectUtils.
                    resolveOrElse(() -> isTouchExplorationEnabled(), false);
            final UiSettings uiSettings = googleMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(!gesturesEnabled);
            uiSettings.setScrollGesturesEnabled(!gesturesEnabled);
            uiSettings.setMapToolbarEnabled(false);
        }
    }

    /**
     * Offline, the listed items show the no-connection dialog and open nothing. Otherwise each
     * item opens its screen or flow. Profile uses request code 3124 and promo codes use 7, both
     * checked in onActivityResult. Ride credit and the pass run their own connectivity check
     * again.
     */
    @Override
    public void onDrawerItemSelected(NavigationDrawerItem item, @Nullable MenuItem menuItem) {
        if (!ConnectivityUtils.isConnected(this)
                && (item == NavigationDrawerItem.EDIT_PROFILE
                || item == NavigationDrawerItem.RIDE_CREDIT
                || item == NavigationDrawerItem.BILLING
                || item == NavigationDrawerItem.VIAPASS
                || item == NavigationDrawerItem.SCHEDULED_RIDES
                || item.equals(NavigationDrawerItem.FEEDBACK)
                || item == NavigationDrawerItem.CONCESSION_VISUALIZATION)) {
            DialogUtils.showNoConnectionDialog(this, null);
        } else {
            switch (item) {
                case EDIT_PROFILE:
                    AnalyticsLogger.logCustomEvent("Clicked on Edit Profile");
                    startSlideActivityForResult(new Intent(this, ProfileActivity.class), 3124);
                    break;
                case FAVORITES:
                    AnalyticsLogger.logCustomEvent("Clicked on Favorites");
                    startFavoritesActivity();
                    break;
                case PROMO_CODES:
                    startSlideActivityForResult(new Intent(this, PromoCodesActivity.class), 7);
                    break;
                case SHARE:
                    AnalyticsLogger.logCustomEvent("Clicked on Share");
                    openSpreadTheLove();
                    break;
                case FREE_RIDES:
                    AnalyticsLogger.logCustomEvent("Clicked on Free Rides");
                    openSpreadTheLove();
                    break;
                case RIDE_CREDIT:
                    AnalyticsLogger.logCustomEvent("Clicked on Ride Credit");
                    startBuyRidesActivity(null);
                    break;
                case VIAPASS:
                    AnalyticsLogger.logCustomEvent("Clicked on ViaPass");
                    startViaPassActivity(null);
                    break;
                case BILLING:
                    // Billing does nothing unless a billing type other than none is configured.
                    // Without a card or another payment method, it starts the add flow; otherwise
                    // it opens the payment method chooser.
                    if (ConfigManager.BillingConfig.hasNonNoneBillingType()) {
                        AnalyticsLogger.logCustomEvent("Clicked on Billing");
                        if (!ProfileUtils.hasCreditCard() && !ProfileUtils.hasAlternativePaymentMethod()) {
                            addPaymentMethod();
                        } else {
                            startSlideActivity(new Intent(this, ChangePaymentMethodActivity.class));
                        }
                    }
                    break;
                case RIDE_HISTORY:
                    AnalyticsLogger.logCustomEvent("Clicked on History");
                    Intent intent = new Intent(this, HistoryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startSlideActivity(intent);
                    break;
                case INBOX: {
                    int unreadCount = InboxBadgeManager.getUnreadCount();

                    // Double-brace map holding the unread count as text.
                    AnalyticsLogger.logCustomProperty("notification_center_menu_click", MParticle.EventType.Navigation, new HashMap<String, String>() {
                        {
                            put("unread_notifications_ctr", String.valueOf(unreadCount));
                        }
                    });

                    LOG.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + unreadCount);

                    startSlideActivity(new Intent(this, InboxActivity.class));
                    break;
                }
                case SCHEDULED_RIDES:
                    scheduleRidesFlow(null, null, "side_menu");
                    break;
                case FEEDBACK:
                    legacyMapViewModel.openFeedback();
                    break;
                case HELP_CENTER:
                case CONTACT_US:
                    setupSupportFlowDelegate(null, "side_menu", true);
                    break;
                case EXTERNAL_APP_LINK:
                    // A missing or empty package name falls back to the package from resources.
                    String packageName = ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getPackageName());
                    EmailUtils.openExternalApp(MapActivityNew.this,
                            TextUtils.isEmpty(packageName) ? getString(R.string.action_external_app_packagename) : packageName,
                            null);
                    break;
                case URL:
                    // A null menu item is logged instead of opened.
                    if (menuItem != null) {
                        EmailUtils.openExternalApp(MapActivityNew.this,
                                null,
                                menuItem.getActionData().getUrl());
                    } else {
                        LOG.error("URL menu item is null");
                    }
                    break;
                case TICKETS:
                    startTicketsFlow();
                    break;
                case CONCESSION_VISUALIZATION:
                    startSlideActivity(ConcessionsActivity.buildIntent(this,
                            ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getWavInfo(),
                            "side_menu",
                            ObjectUtils.resolveOrElse(() -> menuItem.getLabel(), "")));
                    break;
                case WEB_TICKETS:
                    startWebTicketsFlow(WebTicketsStage.RIDER_TICKETS);
                    break;
                case PURCHASE_WEB_TICKETS:
                    startWebTicketsFlow(WebTicketsStage.PURCHASE_TICKETS);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs the refresh only while resumed. It clears the pending flag, forces a content update
     * when that framework is configured, refreshes the legacy view model, resets the email-resent
     * flag and refreshes the login state. When not resumed, it only marks the refresh as pending
     * for onResume.
     */
    public void handleLoginRefresh() {
        if (isResumed) {
            pendingLoginRefresh = false;
            if (ConfigManager.FrameworksConfig.hasLeanplum()) {
                Leanplum.forceContentUpdate();
            }
            legacyMapViewModel.refreshAfterLogin();

            AppRepositories.getInstance().getEmailVerificationRepository().setEmailResent(false);
            LoginRefreshHelper.refresh(MapActivityNew.this);
        } else {
            pendingLoginRefresh = true;
        }
    }



    /**
     * Style 0 selects mapStyle and any other value selects mapStyleWithPoi. A call with a null map
     * leaves the index unchanged, so the same style is applied once the map is present.
     */
    protected void applyMapStyle(int style) {
        if (style != currentMapStyleIndex && googleMap != null) {

            googleMap.setMapStyle(new MapStyleOptions(style == 0 ? mapStyle : mapStyleWithPoi));
            currentMapStyleIndex = style;
        }
    }

    /**
     * Requests the map only once. The map view reports back through onMapReady, which sets
     * googleMap and stops later requests.
     */
    protected void loadMapIfNeeded() {
        if (googleMap != null) {
            return;
        }
        binding.mapView.loadMap(this);
    }

    /**
     * Passes the result to the legacy view model. It then offers it to bound view models that list
     * the code, stopping at the first one that returns true. The map's order is not defined, so
     * which of two view models claiming one code goes first is not fixed. The activity's own cases
     * run afterwards either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        legacyMapViewModel.handleActivityResult(requestCode, resultCode, data);
        for (MutableLiveData liveData : viewModelLiveDataMap.values()) {
            if (liveData.getValue() != null &&
                    ((BaseViewModel) liveData.getValue()).getRequestCodes().contains(requestCode)) {
                if (((BaseViewModel) liveData.getValue()).onActivityResult(requestCode, resultCode, data)) {
                    break;
                }
            }
        }
        switch (requestCode) {
            case 3124:
                // An OK result from the profile screen starts a login refresh.
                if (resultCode == RESULT_OK) {
                    LOG.debug("CHECK_LOGOUT, logout");
                    handleLoginRefresh();
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    // A promo code OK result refreshes polygons, if the polygons view model is
                    // bound.
                    PolygonsViewModel polygonsViewModel = ObjectUtils.resolveOrNull(() -> getPolygonsViewModel());
                    if (polygonsViewModel != null) {
                        polygonsViewModel.refreshPolygons();
                    }
                }
                break;
            case 12:
                // The drawer closes only when the journeys screen returns OK with the pickup-time
                // flag set to true.
                if (resultCode == RESULT_OK
                        && data != null
                        && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA")
                        && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                    if (binding.drawerLayout.isOpen()) {
                        binding.drawerLayout.closeDrawers();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back press order: close an open drawer, then the legacy view model when it asks to handle
     * back, then return from POI or manual selection to the pickup/dropoff view. Only when none of
     * these applies is the machine told of the back click.
     */
    @Override
    public void onBackPressed() {
        ViaDrawerLayout viaDrawerLayout = binding.drawerLayout;
        if (viaDrawerLayout != null && viaDrawerLayout.isOpen()) {
            binding.drawerLayout.closeDrawers();
        } else if (legacyMapViewModel.shouldHandleBackPress()) {
            legacyMapViewModel.handleBackPress();
        } else if (binding.addressBottomView.getCurrentViewType() == AddressBottomView.ViewType.POI_SELECTION
                || binding.addressBottomView.getCurrentViewType() == AddressBottomView.ViewType.MANUAL_SELECTION) {
            binding.addressBottomView.showViewType(AddressBottomView.ViewType.PICKUP_DROPOFF);
        } else {
            stateMachine.dispatch(new Event
                    .Builder(ClickActivityBackButtonEvent.class));

        }
    }

    /**
     * Setup order matters here. The machine is reset and subscribed before view models are bound.
     * Bound view models must exist before the drawer and controllers are wired. Launch extras are
     * applied before the legacy view model is initialized and starts its observers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate.
        SeasonalConfigRepository.getInstance().setAppLoaded(this);

        super.onCreate(savedInstanceState);
        // Seeds the intent with the latest heartbeat when none was passed in. This way the
        // heartbeat handling below and centerOnStartLocation work from the same response.
        if (!getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT") && HeartBeatManager.getInstance().getLastHeartBeat() != null) {
            getIntent().putExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT", HeartBeatManager.getInstance().getLastHeartBeat());
        }

        // The email-resent flag is reset on every creation of this screen.
        AppRepositories.getInstance().getEmailVerificationRepository().setEmailResent(false);
        onboardingRepository = AppRepositories.getInstance().getWelcomeRepository();
        stateMachine = RiderStateMachine.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map_new);
        binding.setLifecycleOwner(this);
        // Must exist before initViewModels, which gives it to the booking markers view model.
        this.markersViewState = new MutableLiveData<>();
        this.markersViewState.observe(this, (markers) -> {updateMarkersViewState(markers);});
        // Map SDK setup runs before the map view is created below.
        MapsInitializer.initialize(this);

        // Reset before this screen subscribes and binds its view models.
        stateMachine.reset();

        stateMachine.subscribe(stateChangeListener);

        initViewModels(binding);
        // The saved state lets the map view restore itself.
        binding.mapView.onCreateMap(savedInstanceState);

        // Lets content lay out under the status bar, which is why getTopDimensionHeight adds the
        // status bar height to the top padding.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        setupNavigationDrawer();
        KeyboardVisibilityUtils.addKeyboardListener(this,
                (visible, height) -> onKeyboardVisibilityChanged(visible, height));

        binding.myLocationButton.setOnClickListener((v) -> onCurrentLocationClick(v));

        // The account view's controller serves both as the in-ride controller's account part and
        // as the map padding controller.
        AccountController accountController = new AccountController(binding.accountView);
        AcceptedProposalController acceptedProposalController =
                new AcceptedProposalController(binding.acceptedProposalView, binding.acceptedProposalButtonsView, this);

        legacyMapViewModel.setAcceptedProposalController(acceptedProposalController);
        legacyMapViewModel.setInRideLocationListener(new LegacyRideController(binding.rideInfoView, binding.rideInfoButton));
        legacyMapViewModel.setInRideController(new InRideController(binding.inRideView, accountController));
        legacyMapViewModel.setRideController(new InterModalTopController((InterModalTopView) findViewById(R.id.inter_modal_top_view)));
        legacyMapViewModel.setMapPaddingController(accountController);
        legacyMapViewModel.setDrawerLayout(binding.drawerLayout);
        legacyMapViewModel.setFragment(getSupportFragmentManager()
                .findFragmentById(R.id.left_drawer));
        legacyMapViewModel.setBookRideFlowController(new BookRideFlowController((CustomButton) findViewById(R.id.btnSetPickup),
                (CustomButton) findViewById(R.id.btnSetDropoff),
                (CustomButton) findViewById(R.id.confirm_proposal_button),
                accountController.getRideActionButton(),
                acceptedProposalController.getCancelRideButton(),
                acceptedProposalController.getBoardRideButton(),
                (RelativeLayout) findViewById(R.id.bottomButtonsLayout)));
        legacyMapViewModel.setBottomLayout(binding.bottomLayout);
        legacyMapViewModel.setZendeskSupportActions(new ZendeskSupportActionsController(this, legacyMapViewModel));
        legacyMapViewModel.setMapWrapper(binding.mapWrapper);
        legacyMapViewModel.setCurrentLocationButton(binding.currentLocationView);
        legacyMapViewModel.setTripSupportButton(binding.tripSupportButton);
        legacyMapViewModel.setTicketToggle(binding.ticketToggle,
                new ViewModelProvider(this).get(ConcessionViewModel.class));
        legacyMapViewModel.setBottomSheetView(binding.bottomSheetView);
        legacyMapViewModel.setInRideLocationButton((InRideLocationButton) binding.inRideView
                .findViewById(R.id.ivInRideLocation));
        legacyMapViewModel.setInfoWindowView(binding.progressLayout);
        legacyMapViewModel.setPickupMarkerImage(binding.pickupMarkerImage);
        // Gives the legacy view model access to this activity. Toolbar mode 1 slides the toolbar
        // fully open and any other mode resets it. Icon type 0 resets the toolbar and other values
        // are ignored.
        legacyMapViewModel.setAppState(new ActivityHost() {
            @Override
            public void finishActivity() {
                MapActivityNew.this.finish();
            }

            @Override
            public LayoutInflater getInflater() {
                return MapActivityNew.this.getLayoutInflater();
            }

            @Override
            public void setMapStyle(int style) {
                MapActivityNew.this.applyMapStyle(style);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                BaseRiderActivity.setSharedBitmap(bitmap);
            }

            @Override
            public void requestPaymentNonce(PaymentRequest request, PaymentAction action, String source, PaymentCallback callback) {
                MapActivityNew activity = MapActivityNew.this;
                activity.addDisposable(activity.requestPaymentNonceForDefaultMethod(request, action, source)
                        .doOnSubscribe(callback::onStart)
                        .subscribe(optional -> callback.onSuccess(optional.orElse(null)), callback::onError));
            }

            @Override
            public BaseRiderActivity getActivity() {
                return MapActivityNew.this;
            }

            @Override
            public void setToolbarMode(int mode) {
                if (mode == 1) {
                    binding.toolbarView.onSlide(binding.toolbarView, 1f);
                } else {
                    binding.toolbarView.resetInRideView();
                }
            }

            @Override
            public void setIconType(int iconType) {
                if (iconType == 0) {
                    binding.toolbarView.resetInRideView();
                }
            }
        });
        // Read here for launch deeplinks; later deeplinks arrive through onNewIntent.
        handleDeeplinkIntent(getIntent());
        // The heartbeat added above, or passed in by the caller, is handled with true as the
        // second argument.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT")) {
            HeartBeatResponse heartBeatResponse = (HeartBeatResponse) getIntent()
                    .getSerializableExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT");
            if (heartBeatResponse != null) {
                legacyMapViewModel.handleHeartBeat(heartBeatResponse, true);
            }
        }
        applyMessageExtras(getIntent(), legacyMapViewModel);
        applyWavExtras(getIntent(), legacyMapViewModel);
        applyProfileDeeplink(getIntent(), legacyMapViewModel);
        legacyMapViewModel.initialize();
        // Observed with this activity as lifecycle owner, so this observer is removed when this
        // activity is destroyed.
        AppRepositories.getInstance().getSessionManager().observe(this,
                (response) -> handleAccountResponse(response));
        // Registers onUpdateMapPaddingEvent; onDestroy unregisters it.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        legacyMapViewModel.startObservers();
        handleIntentPage();

        // Plus-one types are fetched at launch only when that feature toggle is on.
        if (featureToggleRepository.isCallPlusOneTypesOnLaunch()) {
            legacyMapViewModel.fetchPlusOneTypes();
        }

        Optional<AuthCredentials> credentials = AppRepositories
                .getInstance().getCredentialsRepository().getCredentials();
        // Share configurations are loaded only when stored credentials exist.
        if (credentials.isPresent()) {
            new ProposalAuthLauncher().loadShareConfigurations(this,
                    credentials.get(), false, null);
        }
    }


    /**
     * Unregisters from the event bus and the state machine before the base teardown, then destroys
     * the map view and removes the location subscription.
     */
    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        stateMachine.unsubscribe(stateChangeListener);
        super.onDestroy();
        binding.mapView.destroyMapView();
        LocationProvider.getInstance().removeLocationUpdates(locationCallback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        binding.mapView.handleLowMemory();
    }

    /**
     * Keeps the map and passes it to the map view and the wrapper, which gets the pickup marker's
     * bitmap height. It then sets the style and attaches the view model's map listeners. Only
     * after that does it report the start location. Last, it installs a location source that
     * stores the map's listener for onLocationUpdate.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LOG.debug("onMapReady");
        this.googleMap = googleMap;

        if (this.googleMap != null) {
            binding.mapView.setGoogleMap(this.googleMap);
            this.googleMap.setOnMapLoadedCallback(this);
            binding.mapView.setMyLocationDotVisibility(true);
            configureMapUiSettings();
            // The pickup marker drawable is cast to BitmapDrawable to read its height.
            int pickupMarkerHeight = ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(),
                            R.drawable.pickup_marker, null))
                    .getBitmap().getHeight();
            binding.mapWrapper.init(this.googleMap, pickupMarkerHeight);
            mapStyle = SeasonalConfigRepository.getInstance().getMapStyle(MapActivityNew.this);
            if (TextUtils.isEmpty(mapStyle)) {
                mapStyle = IdFormatter.readRawString(R.raw.map_style);
            }
            // Same style with business points of interest made visible
            mapStyleWithPoi = mapStyle.substring(0, mapStyle.length() - 1) +
                    ",{\n" +
                    "    \"featureType\": \"poi.business\",\n" +
                    "    \"stylers\": [\n" +
                    "      {\n" +
                    "        \"visibility\": \"on\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }]";
            // With currentMapStyleIndex still at -1, this first call always applies the base
            // style.
            applyMapStyle(0);

            legacyMapViewModel.attachGoogleMap(this.googleMap);
            // The booking map controller holds the map's camera listeners; the map view tells the machine of camera moves.
            legacyMapViewModel.getGoogleMapController().addCameraListener(binding.mapView);

            legacyMapViewModel.getZoomListener().attachToMapView(binding.mapView);
            binding.mapView.setZoomListener(legacyMapViewModel.getZoomListener());
            // Runs after the map controller and zoom listeners are attached.
            centerOnStartLocation();

            this.googleMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(final OnLocationChangedListener onLocationChangedListener) {
                    locationListener = onLocationChangedListener;
                }

                @Override
                public void deactivate() {
                    locationListener = null;
                }
            });
        }
    }

    /**
     * A chat page opens chat. Any other intent is checked only for a proposal deeplink; other page
     * values are not handled here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");
        String page = intent.getStringExtra("page");

        if (!TextUtils.isEmpty(page) && page.equals("zopim_chat_page")) {
            legacyMapViewModel.openChat(null);
        } else {
            handleDeeplinkIntent(intent);
        }
    }


    /**
     * Clearing isResumed makes handleLoginRefresh defer until the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        binding.mapView.handlePause();
        isResumed = false;
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Passes results to permissionHelper2, which calls the callback given to its earlier request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        permissionHelper2.onRequestPermissionsResult(MapActivityNew.this, requestCode, permissions, grantResults);
    }

    /**
     * Resumes the map and refreshes the profile, payment and address views. The top info view's
     * offset is reset from the status bar and toolbar heights. A deferred login refresh runs here;
     * without one, a content update is forced when that framework is configured.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        binding.mapView.handleResume();
        binding.toolbarView.refreshProfilePaymentView();
        binding.proposalBottomView.refreshProfileView();
        binding.addressBottomView.onHostResume();
        binding.topInfoView.setTopOffset(getTopDimensionHeight());

        legacyMapViewModel.onActivityResumed();

        if (pendingLoginRefresh) {
            handleLoginRefresh();
        } else if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            Leanplum.forceContentUpdate();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        binding.mapView.saveMapState(outState);
    }


    /**
     * The map is requested only when location services are available; otherwise googleMap stays
     * null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        binding.mapView.handleStart();
        if (LocationServicesChecker.isAvailable(this)) {
            loadMapIfNeeded();
        }
    }

    /**
     * NoOp and transient states are ignored. Entering an idle, proposal, accepted or boarded state
     * from outside that group replaces location updates with a new 1000 subscription. Any other
     * move to a non-idle state removes them. For example, idle to proposal starts updates, and a
     * following move between two proposal states removes them because it is not idle.
     */
    @Override
    public void onStateChanged(State newState, State oldState) {
        if (!(newState instanceof NoOpState)
                && !RiderStateMachine.getInstance().isTransientState(newState.getClass())) {
            boolean isIdle = newState instanceof IdleState;
            if (
                    (isIdle &&
                            !(oldState instanceof IdleState)) ||
                            (newState instanceof ProposalState &&
                                    !(oldState instanceof ProposalState)) ||
                            (newState instanceof AcceptedState &&
                                    !(oldState instanceof AcceptedState)) ||
                            (newState instanceof BoardedState &&
                                    !(oldState instanceof BoardedState))) {
                if (locationCallback != null) {
                    // An older subscription is removed first, so only one is active at a time.
                    LocationProvider.getInstance().removeLocationUpdates(locationCallback);
                }
                locationCallback = LocationProvider
                        .getInstance()
                        .requestLocationUpdates((lastLocation) -> onLocationUpdate(lastLocation), 1000);
            } else if (!isIdle && locationCallback != null) {
                LocationProvider
                        .getInstance()
                        .removeLocationUpdates(locationCallback);
                locationCallback = null;
            }

            // Leaving the immediate-accept preschedule state resets the shadow view and padding on
            // a frame at least 100 ms later, and stops location updates.
            if (oldState instanceof RequestingImmediateAcceptPrescheduleProposalState &&
                    !(newState instanceof RequestingImmediateAcceptPrescheduleProposalState)) {
                Choreographer choreographer = Choreographer.getInstance();
                choreographer.postFrameCallbackDelayed(
                        frameTimeNanos -> updateShadowViewDimensions(frameTimeNanos), 100);
                LocationProvider.getInstance().removeLocationUpdates(locationCallback);
                locationCallback = null;

            }
            updateMapPaddingForState(newState);
            // Idle states without visible help/support actions, and not editing an address or
            // moving the map, get a deferred padding and camera update.
            if (isIdle &&
                    !((IdleStatePayload) newState.getPayload()).getCorePayload().
                            isHelpSupportActionsVisible() && !(newState instanceof EditIdleAddressStateInterface) && !(newState instanceof MapMovingStateInterface)) {
                Choreographer choreographer = Choreographer.getInstance();
                choreographer.postFrameCallbackDelayed(
                        frameTimeNanos -> updateDimensionsAndCamera(newState, frameTimeNanos), 100);
            }
            if (newState instanceof BoardedState || newState instanceof AcceptedState) {
                // Accepted and boarded states clear the bottom sheet's location.
                binding.getBottomSheetViewModel()
                        .getValue()
                        .updateLocation(null, null);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        binding.mapView.handleStop();
    }

    /**
     * Runs on the main thread for padding events posted on the event bus. With a padding height
     * other than -1, it builds a BOTTOM dimension of that height plus the toolbar's TOP; with -1
     * the array is empty. For example, 300 gives BOTTOM 300 with offset 0. The shadow view takes
     * the padding height in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapPaddingEvent(MapPaddingEvent updateMapPaddingEvent) {
        if (updateMapPaddingEvent != null) {
            if (updateMapPaddingEvent.shouldUpdatePadding()) {
                Map<DimensionType, DimensionValue> dimensionMap = new HashMap<>();

                if (updateMapPaddingEvent.getPaddingHeight() != -1) {
                    dimensionMap.put(DimensionType.BOTTOM,
                            new DimensionValue(binding.mapContainer.getClass(), DimensionType.BOTTOM, updateMapPaddingEvent.getPaddingHeight(), 0));
                    dimensionMap.put(DimensionType.TOP, createTopDimension());
                }
                DimensionValue[] dims = dimensionMap.values().toArray(new DimensionValue[dimensionMap.values().size()]);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.immediatePrebookingShadowView.getLayoutParams();
                params.height = updateMapPaddingEvent.getPaddingHeight();
                binding.immediatePrebookingShadowView.setLayoutParams(params);
                collectDimensions(binding.mapContainer, dimensionMap);

                binding.mapOverlay.setDimensions(dims);
                binding.mapView.applyPadding(dims);
                binding.immediatePrebookingShadowView.applyDimensions(dims);
            }
        }
    }

    /**
     * Opens the journeys screen after a connectivity check, with an optional start date and the
     * origin label.
     */
    public void scheduleRidesFlow(View clickedView, Date initialDate, String origin) {
        checkConnectivity((isChecked) -> startMyNextJourneys(initialDate, origin, isChecked), clickedView);
    }

    /**
     * Opens tickets after a connectivity check, with no view to disable.
     */
    public void startTicketsFlow() {
        checkConnectivity((isChecked) -> startTicketsActivity(isChecked), null);
    }

    /**
     * Starts the web tickets request for the given stage after a connectivity check.
     */
    public void startWebTicketsFlow(WebTicketsStage stage) {
        checkConnectivity((isChecked) -> startWebTicketsActivity(stage, isChecked), null);
    }
}
