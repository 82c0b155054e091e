package via.rider.viewmodel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import hannover.rider.R;
import common.lifecycle.LifecycleHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.callbacks.ActivityHost;
import via.rider.callbacks.ToggleListener;
import via.rider.callbacks2.MapCameraListener;
import via.rider.callbacks2.RouteBoundsCallback;
import via.rider.components.BottomOverlay;
import via.rider.components.CurrentLocationButton;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.MapWrapperLayout;
import via.rider.components.SingleClickListener;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.support.TripSupportButtonNew;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.components.ticket.TicketToggleButtonNew;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.AccountController;
import via.rider.controllers.AppStateController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.InRideController;
import via.rider.controllers.LegacyRideController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.googlemap.BookingMapController;
import via.rider.controllers.googlemap.PickupMapController;
import via.rider.controllers.googlemap.WalkingDirectionsController;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.eventbus.event.BoardRideEvent;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.ChangePassengersStartEvent;
import via.rider.eventbus.event.DriverCallEvent;
import via.rider.eventbus.event.ProposalShownEvent;
import via.rider.eventbus.event.ProposalViewVisibilityEvent;
import via.rider.eventbus.event.RideStatusEvent;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;
import via.rider.model.ProfileDeeplink;
import via.rider.model.RiderStatus;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.util.ClientInfoFactory;
import via.rider.util.DialogUtils;
import via.rider.util.ImagePicker;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.ProfileUtils;
import via.rider.util.StringUtils;
import via.statemachine.State;

/**
 * Map screen view model for the accepted and boarded ride states. It wires map controllers,
 * padding, heartbeat and ride event handlers.
 */
public class LegacyMapViewModel extends BaseViewModel<State<?>> implements LifecycleHandler, MapCameraListener, RouteBoundsCallback, ToggleListener {
    private static final ViaLogger logger = ViaLogger.getLogger(LegacyMapViewModel.class);
    protected BottomOverlay bottomOverlay;
    protected CurrentLocationButton currentLocationButton;
    private boolean infoWindowOpen;
    private View acceptedIssueView;
    private TextView acceptedIssueText;
    private View dropoffEtaInfoWindow;
    private AccountController accountController;
    private boolean appBarVisible;
    private RelativeLayout bottomLayout;
    private ViaDrawerLayout drawerLayout;
    private MapWrapperLayout mapWrapperLayout;
    private GenericBottomSheetView bottomSheetView;
    private View.OnClickListener onBottomButtonClickListener = view -> onCenterOnMeClick(view);
    private View.OnClickListener defaultMenuClickListener = view -> onProfileButtonClick(view);
    private GoogleMap googleMap;
    /**
     * setupMapListeners runs whenever walking directions report a path update.
     */
    private WalkingDirectionsController.WalkingDirectionsCallbacks.PathUpdateCallback mapReadyCallback = this::setupMapListeners;
    private AppStateController errorHandler;
    private ZendeskSupportActionsController zendeskActions;
    private AcceptedProposalController acceptedProposalController;
    private PickupMapController mapController;
    private BookRideFlowController bookRideFlowController;
    private boolean mapReady;
    private LegacyRideController legacyRideController;
    private boolean animateCamera = false;
    private InRideController inRideController;
    private boolean heartBeatRunning;
    private Handler handler;
    private RideSupplier rideSupplier = RideSupplier.VIA;
    private boolean feedbackPending;
    private Integer rating;
    private Long rideId;
    private RateYourRideAndTippingDialog rateYourRideDialog;
    private TripSupportButtonNew tripSupportButton;
    private BookingMapController googleMapController;
    private boolean hasPendingAnnouncement;
    private RiderStatus riderStatus;
    private boolean isHeartbeatLocked = false;
    private Optional<String> originAddress = Optional.empty();
    private Optional<ProfileDeeplink> pendingDeeplink = Optional.empty();
    private boolean searchingForDriverOpened = false;
    private ImageView loaderImage;
    private ConcessionViewModel ticketView;
    private TicketToggleButtonNew ticketToggleButton;
    private ActivityHost activityHost;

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

    @Override
    public List<Class> getSupportedStates() {
        // This view model handles only the accepted and boarded states.
        return Arrays.asList(new Class[]{AcceptedState.class, BoardedState.class});
    }

    @Override
    public ClientInfo getClientInfo() {
        return new ClientInfoFactory(getHost().getActivity()).create();
    }

    public void onMapReady(GoogleMap googleMap) {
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
            getGoogleMapController().setMapCallbacks(this);
            getGoogleMapController().setPickupMapController(mapController);

            // set Walking directions callbacks
            getGoogleMapController().setWalkingDirectionsCallbacks(mapReadyCallback, this::getBoardedDestinationLatLng);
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
            DialogUtils.showNoConnectionDialog(getHost().getActivity());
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
            getGoogleMapController().setCurrentLocationButton(currentLocationButton);
            if (getInRideLocationButton() != null) {
                getGoogleMapController().setInRideLocationButton(getInRideLocationButton());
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
        getRepositories().getPassengerTypesRepository()
                .load(getHost().getActivity(),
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
            if (getGoogleMapController().getOriginMarker() != null && getGoogleMapController().getDropoffMarker() != null) {
                double heading = SphericalUtil.computeHeading(getGoogleMapController().getOriginMarker().getPosition(), getGoogleMapController().getDropoffMarker().getPosition());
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
                getGoogleMapController().setMapPadding(paddingTop, paddingBottom + getSupportButtonHeight() + getTicketToggleValue());
                getGoogleMapController().setMapOffset(offset);
                getGoogleMapController().zoomToPositions(getGoogleMapController().getOriginMarker().getPosition(), getGoogleMapController().getDropoffMarker().getPosition());
            }
        } else if (acceptedProposalController.isVisible()) {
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

    public void setOriginAddress(Optional<String> originAddress) {
        this.originAddress = originAddress;
    }

    public void setAppState(ActivityHost state) {
        activityHost = state;
    }

    public void setTripSupportButton(TripSupportButtonNew rlSupport) {
        tripSupportButton = rlSupport;
        tripSupportButton.setOnClickListener(view -> onInRideSupportClick(view));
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
        bottomOverlay.setLocked(locked);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(final DriverCallEvent event) {
        // Shared taxi rides call the supplier phone directly, without credentials or a
        // masked-number request.
        if (event.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            callSupplierPhone(null, event.getRideSupplier());
        } else {
            withCredentials(credentials -> requestMaskedPhoneNumber(event, credentials));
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
        if (!LocationUtils.isLocationAvailable(getHost().getActivity())) {
            return;
        }
        LocationProvider.getInstance().requestLocation(this::updateLocation);
    }

    public void setTicketToggle(TicketToggleButtonNew ticketButton, ConcessionViewModel viewModel) {
        ticketToggleButton = ticketButton;
        ticketView = viewModel;
        ticketToggleButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                updateConcessionToggle();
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
                }
                i.putExtra("pickupLocation", rideInfo.getBookingPickupHeader());
                i.putExtra("bookingPickupHeader", rideInfo.getBookingEtaHeader());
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
            Bitmap screenshot = ImagePicker.takeScreenshot((RelativeLayout) getHost().getActivity().findViewById(R.id.rlMain));
            if (screenshot != null) {
                // The host receives a bitmap made from a mutable copy with the same config, not
                // the screenshot object itself.
                Bitmap screenshotCopy = screenshot.copy(screenshot.getConfig(), true);
                getHost().setBackgroundScreenshot(Bitmap.createBitmap(screenshotCopy));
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

        if (getAcceptedProposalController().isVisible()) {
            logger.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            // Top padding covers the top view, the status bar and the toolbar. Bottom padding
            // covers the bottom view, the support button and the ticket toggle.
            getGoogleMapController().setMapPadding(event.getTopViewHeight() + getStatusBarHeightWithOffset(),
                    event.getBottomViewHeight() + getSupportButtonHeight() + getTicketToggleValue());
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currentLocationButton.getLayoutParams();
        int bottom = event.getBottomViewHeight();
        logger.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);
        // Both buttons get zero side margins and a bottom margin equal to the bottom view height.
        layoutParams.setMargins(0, layoutParams.topMargin, 0, bottom);
        currentLocationButton.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        layoutParams2.setMargins(0, layoutParams.topMargin, 0, bottom);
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
            DialogUtils.showNoConnectionError(getHost().getActivity(), null);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(final CancelProposalEvent event) {
        // When offline, cancel is re-enabled so the rider can retry, and no request is sent.
        if (!ConnectivityUtils.isConnected(getHost().getActivity())) {
            DialogUtils.showNoConnectionError(getHost().getActivity(), null);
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
        if (!getRepositories().getFeatureConfig().isPlusOneTypesEnabled()
                || !passengerTypes.equals(originalPassengerTypes)
                || !plusOneTypes.equals(originalPlusOneTypes)) {
            logProposalChangeEvent("change_pax_confirm",
                    event.getPassengerCount(),
                    event.getOriginalPassengerCount(),
                    getRideRepository().getRideId().orElse(null),
                    null,
                    null,
                    passengerTypes,
                    originalPassengerTypes,
                    event.getItemCount(),
                    event.getOriginalItemCount(), plusOneTypes, originalPlusOneTypes);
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

    /**
     * Callback pair for confirm and dismiss outcomes.
     */
    protected interface ActionCallback {
        void onAccept();

        void onCancel();
    }

    /**
     * Heart beat response listener
     */
    private class HeartBeatListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeat(response, mWasRideStatusChanged);
        }
    }

    /**
     * Receives the manual selection locations loaded for a polygon.
     */
    interface RideListCallback {
        void onRidesLoaded(List<ManualSelectionLocation> rides);
    }
}
