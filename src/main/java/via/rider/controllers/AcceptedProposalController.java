/*
 * Drives the wait-for-ride bottom sheet of an accepted ride. Each ride update goes through
 * drawAcceptedRideInfo, which pushes pickup, passenger, driver, van and no-show details into the
 * AcceptedProposalView and then shows the sheet, or shows only a reassigning title while a driver
 * is being reassigned. showView and hideView set the sheet state, run an A/B-controlled
 * auto-collapse timer and post map padding and sheet visibility on the event bus. QR boarding
 * codes from the camera or manual entry are checked locally against the validation code or posted
 * for server validation, and the view shows the outcome.
 */
package via.rider.controllers;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import hannover.rider.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.components.CustomButton;
import via.rider.components.QrScanView;
import via.rider.components.SingleClickListener;
import via.rider.components.map.AcceptedProposalTopView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.callbacks.ActionCallbackReceiver;
import via.rider.callbacks.SheetCallback;
import via.rider.callbacks.SheetDefaults;
import via.rider.callbacks2.AcceptProposalCallback;
import via.rider.callbacks2.RefreshCallback;
import via.rider.eventbus.event.BoardingPassClickEvent;
import via.rider.eventbus.event.BottomPaddingEvent;
import via.rider.eventbus.event.BottomSheetStateEvent;
import via.rider.eventbus.event.DriverCallEvent;
import via.rider.eventbus.event.ScanResultEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.DriverState;
import via.rider.frontend.entity.ride.DriverStateType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.PlusOneManager;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.PermissionHelper;
import via.rider.util.NameFormatUtil;

/**
 * Registers itself in the constructor as the view's bottom sheet state callback, so drawer moves
 * arrive in onStateChanged; as an AcceptProposalCallback it only records the ride supplier from a
 * successful accept response.
 */
public class AcceptedProposalController extends RideViewController<AcceptedProposalView> implements AcceptProposalCallback, SheetCallback {

    /**
     * Shared by every instance of this controller; it only writes debug and warning traces.
     */
    protected static final ViaLogger logger16 = ViaLogger.getLogger(AcceptedProposalController.class);

    /**
     * Passenger count from the last drawn ride, changed by PassengersController.refreshPassengers
     * and reset to 0 in hideView; the top view is pointed back at it whenever a temporary count
     * must be dropped.
     */
    private int passengerCount;
    /**
     * Set when a driver call event is posted and cleared only by onDriverPopupShown, so repeated
     * taps before the popup appears post a single DriverCallEvent.
     */
    private boolean callDriverPending;
    private Double savedDistance;
    private LatLng lastLatLng;
    /**
     * Starts at 0, so the first drawing always counts as more than 30 seconds since the last
     * announcement.
     */
    private long lastAnnounceTime;
    /**
     * Pending auto-collapse subscription; null when no timer runs, and replaced or disposed only
     * through cancelAutoHideTimer.
     */
    private Disposable autoHideTimer;
    /**
     * Reported with the next collapsed or expanded drawer state, then set back to "swipe"; only
     * collapseDrawerAutomatically changes it to "automatic".
     */
    private String interactionType = "swipe";
    private ABTestingRepository abTestingRepository;

    private View overlayView;

    /**
     * Recorded on each full drawing from whether the ride has a van photo URL or driver image
     * link, not from whether the image actually loaded.
     */
    private boolean hasVanPhoto = false;
    private boolean hasDriverImage = false;
    /**
     * True once the no-show impression was logged for the current no-show period; cleared when a
     * drawing shows no no-show.
     */
    private boolean noShowShown = false;
    /**
     * Set only by drawAcceptedRideInfo after the pickup check and never cleared by hideView, so
     * once a ride was drawn isAccepted follows sheet visibility alone.
     */
    private Long rideId;
    private final PassengersController passengersController = new PassengersController();
    protected Activity activity;

    protected RideSupplier rideSupplier;
    protected String etaDescription;

    /**
     * Builds the A/B testing repository from the application instance and hooks the view's sheet
     * state callback before anything is drawn.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view, Activity activity) {
        super(view);
        abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        view.setBottomSheetStateCallback(this);
        this.activity = activity;
    }

    /**
     * Called on each ride update, so everything here must be repeatable: analytics flags and the
     * announcement timer prevent duplicate events across calls. The supplier is stored even when
     * the ride has no pickup, but then nothing else changes and the sheet is not shown.
     */
    public void drawAcceptedRideInfo(final RideInfo rideInfo, RideSupplier rideSupplier, Long rideId, boolean shouldShowCallDriver, boolean isBoardingPassEnabled, Boolean sharedRide, @Nullable final Integer validationCode, ActionCallbackReceiver actionCallbackReceiver) {
        logger16.debug("Accepted_proposal: drawAcceptedRideInfo()");
        getView().setRideSupplier(rideSupplier);
        this.rideSupplier = rideSupplier;
        if (rideInfo == null || rideInfo.getPickup() == null) {
            return;
        }

        this.rideId = rideId;

        getView().setCancelButtonText(rideInfo.getCancelRideButtonText());
        getView().setBoardButtonTextOrHide(rideInfo.getBoardRideButtonText());
        // A missing passenger count resolves to 0 instead of failing.
        passengerCount = ObjectUtils.resolve(rideInfo::getPassengers).orElse(0);
        // Adding passengers needs an explicitly shared ride that is not a shared taxi; a null
        // sharedRide counts as not shared.
        boolean isAllowedToAdd = sharedRide != null && sharedRide && rideSupplier != RideSupplier.SHARED_TAXI;
        // The add option also needs a maximum above one, for example a maximum of 1 disables
        // adding even on a shared ride.
        getView().updateTopView(passengerCount, featureToggleRepository.getMaxAllowedPassengersCount(), featureToggleRepository.getMaxAllowedPassengersCount() > 1 && isAllowedToAdd);

        // With lastAnnounceTime still 0 this difference is the whole current epoch time, well
        // above the threshold.
        long timeSinceLastAnnouncement = System.currentTimeMillis() - lastAnnounceTime;
        // Announce when the ETA text changed or 30 seconds passed since the last announcement
        boolean shouldAnnounce = TextUtils.isEmpty(etaDescription) || (!TextUtils.isEmpty(etaDescription) && !etaDescription.equals(rideInfo.getPickup().getEtaDescription())) || timeSinceLastAnnouncement > 30000L;
        if(shouldAnnounce) {
            getView().announceForAccessibility(rideInfo.getPickup().getEtaDescription());
            lastAnnounceTime = System.currentTimeMillis();
        }
        // Stored after the comparison above, so the next update compares against this ETA; it is
        // also the value later read by getEtaDescription and hasEtaDescription.
        etaDescription = rideInfo.getPickup().getEtaDescription();
        if (rideInfo.getPickup().getLocation() !=null){
            getView().setPickupAddress(rideInfo.getPickup().getLocation().getDescription());
        }
        // Set title (header) if one exists in the API response.
        if (!TextUtils.isEmpty(rideInfo.getHeader())) {
            getView().setTitle(rideInfo.getHeader());
        }

        DriverState driverState = rideInfo.getDriverState();
        // Only the reassigning driver state type changes the flow; a null driver state is drawn as
        // a normal ride.
        boolean isReassigning = driverState != null && DriverStateType.reassigning.equals(driverState.getDriverStateType());

        // The reassigning state shows only its title and subtitle. It skips all driver, van, scan
        // and no-show handling, and it also skips this class's showView.
        if (isReassigning) {
            showReassigningState(driverState.getTitle(), driverState.getSubTitle());
        } else {
            /*
             * set the click & close listeners here:
             */
            if (validationCode != null) {
                // Listeners are rebuilt on every drawing so they capture the current validation
                // code and callback receiver; without a validation code they are left as they
                // were, but the scan layout is hidden below.
                getView().setScanClickListener((view) -> onScanClicked(actionCallbackReceiver, view));
                getView().setScanCloseClickListener(this::onScanCloseClicked);
                getView().setScanTryAgainClickListener(createTryAgainListener());
                // The same result handler serves both sources; the boolean marks camera results as
                // true and manual entries as false, which picks the view that shows the outcome.
                getView().setScanResultListener(createScanResultListener(validationCode, true));
                getView().setManualQrResultListener(createScanResultListener(validationCode, false));
                getView().setEnterQRCodeManuallyClickListener(createManualCodeListener(validationCode));
                getView().setQRScanContactSupportClickListener(createContactSupportListener());
            }
            getView().setScanLayoutVisible(validationCode != null);
            // Passes the rider's formatted name into the welcome string; when no profile name is
            // found the argument is null.
            getView().setScanViewTitle(getContext().getString(R.string.welcome, getWelcomeUserName()));

            getView().setWaitForRideText(rideInfo.getVanInfo().getPlateNumberStr(), rideInfo.getVanInfo().getPlateNumber());

            // The second van description line is shown only when it has text, otherwise it is
            // removed from layout with GONE.
            if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanDescriptionSecond())) {
                getView().setViaCleVisibility(View.GONE);
            } else {
                getView().setViaCleText(rideInfo.getVanInfo().getVanDescriptionSecond());
                getView().setViaCleVisibility(View.VISIBLE);
            }
            String plateNumber = rideInfo.getVanInfo().getPlateNumber();

            String vanModel = null;
            if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanModel())) {
                getView().setVanIdentifierVisibility(View.GONE);
            } else {
                vanModel = rideInfo.getVanInfo().getVanModel();
                getView().setVanIdentifier(vanModel);
                getView().setVanIdentifierVisibility(View.VISIBLE);
            }
            // Builds the van icon's spoken description from whichever of model and plate are
            // present, joined with a space; with neither, the existing content description is
            // kept.
            String accessibilityAnnouncement = "";
            if (!TextUtils.isEmpty(vanModel)) {
                accessibilityAnnouncement += getResources().getString(R.string.talkback_wait_for_ride_vehicle_model, vanModel);
            }
            if (!TextUtils.isEmpty(plateNumber)) {
                accessibilityAnnouncement += " " + getResources().getString(R.string.talkback_wait_for_ride_via_number, plateNumber);
            }
            if (!TextUtils.isEmpty(accessibilityAnnouncement)) {
                getView().setVanIconContentDescription(accessibilityAnnouncement);
            }

            boolean shouldShowDriverNameOnly = false;
            // The driver info and name chain may be missing at any link, so each part resolves to
            // null instead of throwing.
            String firstName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getFirstName());
            String lastName = ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getLastName());

            if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                // Full names show the first name and the last name's initial, so first name "Ana"
                // and last name "Lopez" pass "Ana" and 'L' to the format string.
                getView().setDriverName(getResources().getString(R.string.accepted_proposal_driver_name, firstName, lastName.charAt(0)));
            } else if (!TextUtils.isEmpty(firstName)) {
                getView().setDriverName(firstName);
            } else if (!TextUtils.isEmpty(lastName)) {
                getView().setDriverName(lastName);
            } else {
                logger16.warning("DriverInfo is received but driver name is missing");
                getView().setDriverName(null);
                // With no name at all, the driver section may still show if the driver image is
                // loading, as decided in setDriverInfoMode below.
                shouldShowDriverNameOnly = true;
            }

            hasVanPhoto = !TextUtils.isEmpty(rideInfo.getVanInfo().getPhotoUrl());
            hasDriverImage = !TextUtils.isEmpty(ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getImageLink()));
            // Images are not requested for a destroyed activity; a null activity counts as not
            // destroyed.
            boolean shouldLoadImages = !isActivityDestroyed();

            // Only the driver image clears this flag; the van image has no effect on driver info
            // mode.
            boolean shouldHideImages = true;
            if (hasDriverImage && shouldLoadImages) {
                // Both Glide listener methods return false, so Glide still updates the target as
                // usual; the listener only adds an analytics event when loading fails.
                getView().loadDriverImage(rideInfo.getDriverInfo().getImageLink(), new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                AnalyticsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
                                    put("is_driver_img", "True");
                                    // Reads the field through the outer instance, so the event
                                    // carries the ride id current when the failure happens, not
                                    // when the request started.
                                    put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                                }});
                                return false;
                            }
                        });
                shouldHideImages = false;
            } else {
                getView().resetDriverImage();
            }

            if (hasVanPhoto && shouldLoadImages) {
                getView().loadVanImages(rideInfo.getVanInfo().getPhotoUrl(), new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                AnalyticsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
                                    put("is_van_img", "True");
                                    put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
                                }});
                                return false;
                            }
                        });

            } else {
                getView().resetVanImages();
            }

            logger16.debug("CHECK_NO_SHOW, Accepted_proposal: drawAcceptedRideInfo(), secondsToNoShow: " + rideInfo.getSecondsToNoShow());
            // Only changes the call driver listener and padding when the requested visibility
            // differs from what is shown.
            updateCallDriverLayout(shouldShowCallDriver);
            // A no-show is only an exact 0 seconds left; null or any positive value is treated as
            // no no-show.
            boolean isNoShow = rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow() == 0;
            getView().setDriverCallState(isNoShow, shouldShowCallDriver);

            // Reset so that the impression is logged again on the next no-show
            if (!isNoShow) {
                noShowShown = false;
            }

            // Logs the impression once per no-show period: for updates reporting 0, 0, 5, 0
            // seconds it logs on the first and last only.
            if (isNoShow && !noShowShown) {
                noShowShown = true;
                AnalyticsLogger.logCustomProperty("no_show_notification_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("ride_id", String.valueOf(rideId));
                    put("rider_id", String.valueOf(rideInfo.getRiderId()));
                    put("driver_id", String.valueOf(rideInfo.getDriverId()));
                }});
            }

            // Driver info mode needs the feature toggle, some driver content (a name or a loading
            // driver image) and no boarding pass; for example no name and no driver image turns it
            // off even with the toggle on.
            getView().setDriverInfoMode(featureToggleRepository.showDriverInfoInWaitForRide() && (!shouldShowDriverNameOnly || !shouldHideImages) && !isBoardingPassEnabled);
            getView().setBoardingPassVisible(isBoardingPassEnabled);

            getView().invalidate();

            // Calls this class's showView, which only resets the sheet state and timer when the
            // sheet was not yet visible.
            showView();
        }
    }

    /**
     * Resets the view overlay before the base hide, then stops the auto-collapse timer and tells
     * listeners the sheet is gone. Ride-derived state (last location, saved distance, passenger
     * count) is cleared so a later ride starts fresh, and the map padding returns to the default
     * top inset with no bottom padding.
     */
    @Override
    public void hideView() {
        getView().hideOverlayAndReset();
        super.hideView();
        cancelAutoHideTimer();
        ViaRiderApplication.getInstance().getEventBus().post(new BottomSheetStateEvent(false));
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        lastLatLng = null;
        savedDistance = null;
        passengerCount = 0;

        getView().resetView();
        updateBottomSheetPadding(false);
    }

    /**
     * The sheet state, visibility event and auto-collapse timer are set up only on the transition
     * from hidden to visible, so repeated drawings of a shown ride do not reset a drawer the rider
     * moved. The base show, scene reset, overlay hiding, boarding pass listener and padding run on
     * every call.
     */
    @Override
    public void showView() {
        if (!isViewVisible()) {
            logger16.debug("WFR_BottomSheet: autohide timer");

            // An already expanded drawer opens collapsed, otherwise expanded.
            int stateToFitTitle = getView().isDrawerExpanded() ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED;

            ViaRiderApplication.getInstance().getEventBus().post(new BottomSheetStateEvent(true));
            // Applying the state before creating the timer means a state change reported during
            // the apply cannot dispose the new timer, since onStateChanged cancels it.
            cancelAutoHideTimer();
            getView().setInitialBottomSheetState(stateToFitTitle);
            getView().applyBottomSheetState(stateToFitTitle, false);
            if (abTestingRepository.isABBooleanEnabled("collapse_cancel_ride_drawer", false)) {
                // The delay in seconds comes from an A/B variable, with
                // RiderConsts.DEFAULT_MAX_COUNT as the fallback; the collapse runs on the Android
                // main thread because it touches views.
                autoHideTimer = Completable.timer(abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec", RiderConsts.DEFAULT_MAX_COUNT), TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::collapseDrawerAutomatically);
            }
        }
        super.showView();
        getView().resetDriverScene();
        hideOverlayView();
        getView().setBoardingPassClickListener(boardingPassClickListener);
        updateBottomSheetPadding(true);
    }

    /**
     * SingleClickListener filters repeated taps, so a quick double tap posts one
     * BoardingPassClickEvent.
     */
    private View.OnClickListener boardingPassClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            ViaRiderApplication.getInstance().getEventBus().post(new BoardingPassClickEvent());
        }
    };

    public CustomButton getBoardRideButton() {
        return getView().getBoardRideButton();
    }

    public CustomButton getCancelRideButton() {
        return getView().getCancelRideButton();
    }

    public String getEtaDescription() {
        return etaDescription;
    }

    private View.OnClickListener createCallDriverListener() {
        return this::onCallDriverClicked;
    }

    /**
     * Hides the sheet, hides the call driver button while keeping its space (INVISIBLE) and closes
     * the scan popup, leaving no call or scan state for the next ride.
     */
    public void resetAcceptedState() {
        hideView();
        hideCallDriverButton();
        getView().setDriverCallState(false, false);
        setScanPopupVisible(false);
    }

    /**
     * Invoked when driver pop up shown
     */
    public void onDriverPopupShown() {
        logger16.debug("onDriverPopupShown");
        callDriverPending = false;
    }

    /**
     * Activates the camera scan again; the same path serves the try again button, which is why it
     * is logged as a retry after a failed scan.
     */
    public void onBoardRideClicked() {
        getView().setQrScanActive(true);
        logScanFailedRetry();
    }

    private void enterManualCode(final Integer validationCode, View view) {
        getView().showEnterQrManually(validationCode);
        logManualScanCodeClicked();
    }

    /**
     * Closes the scan popup first so the support flow is not covered. Only the two map activity
     * types lead anywhere: with the help center or contact us enabled the support flow opens with
     * "qr_code" as its source, otherwise the activity requests the share configuration. The click
     * is logged only for those activity types.
     */
    private void onContactSupportClicked(View view) {
        setScanPopupVisible(false);

        if (activity instanceof MapActivity || activity instanceof MapActivityNew) {
            RiderConfigurationRepository config = RiderConfigurationRepository.getInstance(activity);
            if (config.isHelpCenterEnabled() || config.isContactUsEnabled()) {
                if (activity instanceof MapActivityNew) {
                    ((MapActivityNew) activity).setupSupportFlowDelegate(null, "qr_code", true);
                } else {
                    ((MapActivity) activity).confirmWithDialog(null, "qr_code", true);
                }
            } else if (activity instanceof MapActivityNew) {
                ((MapActivityNew) activity).requestShareConfiguration();
            } else {
                ((MapActivity) activity).requestShareConfiguration();
            }

            logContactSupportClicked();
        }
    }

    private void onTryAgainClicked(View view) {
        onBoardRideClicked();
    }

    public void resetBoardButton() {
        getView().showTopContent();
    }

    /**
     * On the first tap the permission request is marked as asked and handed to the callback
     * receiver, whose result opens the popup; later taps open the popup directly.
     */
    private void onScanClicked(ActionCallbackReceiver actionCallbackReceiver, View view) {
        logScanToggle(true, true);
        if (!PermissionHelper.isPermissionAsked()) {
            PermissionHelper.markPermissionAsked(true);
            actionCallbackReceiver.onCallbackReady(this::onScanPermissionResult);
        }
        else {
            setScanPopupVisible(true);
        }
    }

    private void onScanCloseClicked(View view) {
        logScanToggle(false, true);
        setScanPopupVisible(false);
    }

    /**
     * Opens the scan popup once the permission request finishes.
     */
    private void onScanPermissionResult(Boolean permissionGranted) {
        setScanPopupVisible(true);
    }

    private QrScanView.QrScanResultListener createScanResultListener(Integer validationCode, boolean autoQr) {
        return qrCode -> handleScanResult(autoQr, validationCode, qrCode);
    }

    private View.OnClickListener createManualCodeListener(Integer validationCode) {
        return v -> enterManualCode(validationCode, v);
    }

    private View.OnClickListener createContactSupportListener() {
        return this::onContactSupportClicked;
    }

    private View.OnClickListener createTryAgainListener() {
        return this::onTryAgainClicked;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    /**
     * Clears the plus-one selection and hides the top content when the ride is being cancelled.
     */
    public void cancelRide() {
        PlusOneManager.getInstance().setPlusOneState(null, null);
        getView().hideTopContent();
    }


    /**
     * The count is shown in the top view but not stored in passengerCount, so refreshPassengers,
     * resetPassengers or setPassengerCountUpdated can later restore the drawn count.
     */
    public void updatePassengerCount(int count, boolean isBookingAddPlusOne) {
        if (isBookingAddPlusOne) {
            PlusOneManager.getInstance().setPlusOneState(null, null);
        }

        getView().setTopViewProgress(count);
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, @BottomSheetBehavior.State final int newState) {
        logger16.debug("WFR_BottomSheet: bottom sheet state changed to " + newState);
        cancelAutoHideTimer();
        if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
            updateBottomSheetPadding(isViewVisible());
            AnalyticsLogger.logCustomProperty("wait_for_ride_drawer_interaction", MParticle.EventType.Navigation, new HashMap<String, String>() {{
                put("interaction_type", interactionType);
                put("drawer_state", newState == BottomSheetBehavior.STATE_EXPANDED ? "opened" : "closed");
            }});
            // Resetting here makes only the one collapse started by the timer count as automatic.
            interactionType = "swipe";
        }
    }

    public void setStateCallback(int state, @NonNull SheetCallback sheetCallback) {
        getView().setBottomSheetStateWithCallback(state, sheetCallback);
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        // Slide handling is the shared default for sheet callbacks.
        SheetDefaults.onSlide(this, bottomSheet, slideOffset);
    }

    public void onSubtitleChanged(String text) {
    }

    @Override
    public int getStateToPerformCloseAction() {
        return SheetDefaults.getDefaultState(this);
    }

    public void setPassengerIconEnabled(boolean enabled) {
        getView().setCanUpdatePassengersIcon(enabled);
    }

    /**
     * A null heartbeat changes nothing. The inter-modal title shows only while the sheet is
     * visible and the data has both a title and a proposal UUID; otherwise the inter-modal view is
     * hidden. The data is passed to the view whenever a heartbeat arrives, even while hidden.
     */
    public void onHeartBeat(@Nullable HeartBeatResponse hb) {
        if (hb != null) {
            InterModalData interModalData = hb.getInterModalData();

            if (isViewVisible()) {
                if (interModalData != null && !TextUtils.isEmpty(interModalData.getTitle()) && !TextUtils.isEmpty(interModalData.getProposalUUID())) {
                    getView().showInterModalTitle(interModalData.getTitle());
                } else {
                    getView().hideInterModalView();
                }
            }
            getView().setInterModalData(interModalData);
        }
    }

    public void hideCallDriverButton() {
        getView().setCallDriverBtnVisibility(View.INVISIBLE);
    }

    public void setEtaDescription(String etaDescription) {
        this.etaDescription = etaDescription;
    }

    public void setInterModalListener(@Nullable View.OnClickListener listener) {
        getView().setInterModalClickListener(listener);
    }

    @Override
    public void onError(APIError error) {
        // No-op.
    }

    @Override
    public void onSuccess(AcceptProposalResponse acceptProposalResponse) {
        logger16.debug("Accepted_proposal: onAcceptProposalResponse()");
        // Later drawings replace this value with the supplier passed to drawAcceptedRideInfo.
        rideSupplier = acceptProposalResponse.getRideSupplier();
    }

    public boolean isVanImageAvailable() {
        return hasVanPhoto;
    }

    /**
     * A ride boarded by scanning a QR code: the scan layout shows only when the ride has a
     * validation code.
     */
    public boolean isQrRide() {
        return getView().isScanLayoutVisible();
    }

    /**
     * A ride was drawn and the wait-for-ride sheet shows it.
     */
    public boolean isAccepted() {
        return rideId != null && isViewVisible();
    }

    public void setBoardButtonEnabled(boolean enabled) {
        getView().getBoardRideButton().setEnabled(enabled);
    }

    /**
     * The details are the expanded part of the top card.
     */
    public boolean isDetailsExpanded() {
        return isViewVisible() && getView().isTopViewExpanded();
    }

    public void collapseDetails() {
        getView().collapseTopView();
    }

    /**
     * Shows a message for the accepted ride as the top card's title and reads it out. Empty
     * messages change nothing.
     */
    public void showMessage(@Nullable String message) {
        if (!TextUtils.isEmpty(message)) {
            getView().setTitle(message);
            getView().announceForAccessibility(message);
        }
    }

    /**
     * Told on every accepted heartbeat whether it is newer than the last local passenger change.
     * A newer heartbeat carries the ride's own count, so the top view shows the drawn count again.
     */
    public void setPassengerCountUpdated(boolean updated) {
        if (updated && isViewVisible()) {
            getView().setTopViewProgress(passengerCount);
        }
    }

    public PassengersController getPassengersController() {
        return passengersController;
    }

    /**
     * The passengers part of the top card while the rider changes the passenger types of the
     * accepted ride.
     */
    public class PassengersController {

        /**
         * The change was accepted: the count becomes the selected passengers (kept as it was when
         * none are selected) and the top view shows it.
         */
        public void refreshPassengers() {
            PlusOneManager plusOneManager = PlusOneManager.getInstance();
            // The manager derives the new count from the current count and the selected passenger
            // types.
            passengerCount = plusOneManager.adjustPassengersCount(passengerCount, plusOneManager.getSelectedPlusOneTypes());
            getView().setTopViewProgress(passengerCount);
        }

        /**
         * The change is over: the selection being edited is dropped and the top view shows the
         * ride's count again.
         */
        public void resetPassengers() {
            PlusOneManager.getInstance().setPendingResponse(null);
            getView().setTopViewProgress(passengerCount);
        }
    }

    @Nullable
    private String getWelcomeUserName() {

        // Every link from the application to the rider profile name may be missing, and any
        // missing link yields null.
        PersonName personName = ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getSessionManager().getAccountResponse().getRiderAccount().getRiderProfile().getName());

        if (personName != null) {
            return NameFormatUtil.formatName(getContext(), RiderConfigurationRepository.getInstance(getContext()), personName);
        }
        logger16.warning("No user name was found, returning null");
        return null;
    }

    /**
     * Applies a failed (not success) scan state with no follow-up action, and passes showScanPopup
     * on as the view's animation flag.
     */
    public void applyScanStateWithDelay(boolean qrScan, boolean showScanPopup) {
        applyScanState(qrScan, false, null, showScanPopup);
    }

    public boolean isDriverImageShown() {
        return hasDriverImage;
    }

    /**
     * Shows the success state and hides the scan popup one second later through scheduleHidePopup.
     */
    public void onScanSuccess(boolean qrScan) {
        applyScanState(qrScan, true /* show success */, this::scheduleHidePopup, false);
        logScanResult(true, qrScan);
    }

    public boolean isPassengersViewShown() {
        return getView().isTopViewState(AcceptedProposalTopView.ViewState.PASSENGERS);
    }

    public boolean hasNoShowShown() {
        return noShowShown;
    }

    public boolean isDrawerExpanded() {
        return getView().isDrawerExpanded();
    }

    public boolean hasEtaDescription() {
        return !TextUtils.isEmpty(etaDescription);
    }

    public boolean isDrawerCollapsed() {
        return getView().isQrFlipperVisible();
    }

    /**
     * The manualOpen flag only selects the logged action, "open" for a manual open and "auto"
     * otherwise.
     */
    public void openScanPopup(boolean manualOpen) {
        logScanToggle(true, manualOpen);
        setScanPopupVisible(true);
    }

    public void setScanPopupVisible(boolean visible) {
        getView().setShowScanPopup(visible);
    }

    /**
     * May throw if the configuration map is missing; handleScanResult wraps the call so such a
     * failure counts as validation disabled.
     */
    private Boolean isQrServerValidationEnabled() {
        return RiderConfigurationRepository.getInstance(getContext()).getAppConfigurationMap().isQRServerValidation();
    }

    /**
     * Handle the finalized scan code from either source.
     *
     * @param fromCamera Whether the results came from the camera scan or from the manual entry.
     * @param validationCode The expected code to compare against the scanned code, if QR server validation isn't enabled.
     * @param code The result scanned by the camera or manually entered.
     */
    private void handleScanResult(boolean fromCamera, final Integer validationCode, String code) {
        try {
            // With server validation the code is posted unchanged and no result state or analytics
            // are applied here.
            if (ObjectUtils.resolveOrElse(this::isQrServerValidationEnabled, false)) {
                postScanCodeEvent(code, fromCamera);
            } else {
                // Compares numerically, so a manual entry "0042" matches validation code 42; a
                // non-numeric entry such as "abc" throws and shows the failed state without
                // logging a result.
                boolean success = Integer.parseInt(code) == validationCode;
                // On local success the follow-up posts a ScanResultEvent; on failure the follow-up
                // does nothing.
                applyScanState(fromCamera, success, () -> sendScanEventIf(success, fromCamera), false);
                logScanResult(success, fromCamera);
            }
        } catch (NumberFormatException nfe) {
            applyScanState(fromCamera, false, null, false);
        }
    }

    private void sendScanEventIf(boolean condition, boolean fromCamera) {
        if (condition) {
            postScanStateEvent(fromCamera);
        }
    }

    /**
     * Codes are not posted once the ride status from heartbeats is already boarded.
     */
    private void postScanCodeEvent(String code, boolean fromCamera) {
        RideStatus rideStatus = HeartBeatManager.getInstance().getRideStatus();
        if (RideStatus.BOARDED != rideStatus) {
            ViaRiderApplication.getInstance().getEventBus().post(new ScanResultEvent(code, fromCamera));
        }
    }

    /**
     * A null code marks a scan already validated locally, unlike server validation events, which
     * carry the code.
     */
    private void postScanStateEvent(boolean fromCamera) {
        ViaRiderApplication.getInstance().getEventBus().post(new ScanResultEvent(null, fromCamera));
    }

    /*
     * Applies the scan result state to either the camera scan view or the manual entry view.
     *
     * @param cameraScan Whether we should apply the state to the camera scan view or the manual view.
     * @param showSuccess Success or failed state (failed meaning we need to enter code again).
     * @param doAfter Passed to the view together with the state.
     * @param animateScan Passed to the view together with the state.
     */
    private void applyScanState(boolean cameraScan, boolean showSuccess, RefreshCallback doAfter, boolean animateScan) {
        if (cameraScan) {
            getView().setQrScanConfig(showSuccess, doAfter, animateScan);
        } else {
            getView().startManualQrFlow(showSuccess, activity, doAfter, animateScan);
        }
    }

    private void hideScanPopup() {
        setScanPopupVisible(false);
    }

    private void logScanToggle(boolean open, final boolean openManually) {
        // Maps the flags to one action: opening by hand logs "open", opening otherwise logs
        // "auto", and any close logs "close" whatever the second flag.
        final String action = open ? (openManually ? "open" : "auto") : "close";
        AnalyticsLogger.logCustomProperty("camera_scan_qr_toggle", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", String.valueOf(getRideIdString()));
            put("action", action);
        }});
    }

    private void logScanResult(final boolean success, final boolean qrScan) {
        AnalyticsLogger.logCustomProperty("camera_scan_qr_result", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideIdString());
            put("result", success ? "Success" : "error");
            put("source", qrScan ? "qr_scan" : "manual_code");
        }});
    }

    private void logManualScanCodeClicked() {
        AnalyticsLogger.logCustomProperty("camera_scan_manual_code", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", String.valueOf(getRideIdString()));
        }});
    }

    private void logContactSupportClicked() {
        AnalyticsLogger.logCustomProperty("camera_scan_contact_support", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", String.valueOf(getRideIdString()));
        }});
    }

    private void logScanFailedRetry() {
        AnalyticsLogger.logCustomProperty("camera_scan_qr_failed", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("ride_id", getRideIdString());
            put("result", "retry");
        }});
    }

    private void showReassigningState(final String title, final String subTitle) {
        // Calls the base show directly, bypassing the sheet state, timer, overlay and padding
        // handling in this class's showView.
        super.showView();
        getView().showReassigning(title, subTitle);
    }

    private void scheduleHidePopup() {
        // The Handler is bound to the calling thread's looper, so the popup is hidden on that
        // thread one second after success.
        new Handler().postDelayed(this::hideScanPopup, TimeUnit.SECONDS.toMillis(1));
    }

    private void updateCallDriverLayout(final boolean showCallDriver) {
        final boolean operationRequired = getView().isCallDriverShown() != showCallDriver;
        if (operationRequired) {
            logger16.debug("CHECK_NO_SHOW, showCallDriverLayout: " + showCallDriver);
            getView().setCallDriverClickListener(showCallDriver ? createCallDriverListener() : null);
            updateBottomSheetPadding(true);
        }
    }


    /**
     * When the top view shows, the map is padded by the bottom view height at the bottom and the
     * top view height at the top; otherwise bottom padding is 0 and the top uses the map marker
     * dimension.
     */
    private void updateBottomSheetPadding(boolean showTopView) {
        postEvent(new BottomPaddingEvent(
                showTopView ? getView().getBottomViewHeight() : 0,
                showTopView ? getView().getTopViewHeight() : getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top),
                showTopView));
    }

    private void cancelAutoHideTimer() {
        logger16.debug("WFR_BottomSheet: dispose bottom sheet autohide timer");
        // Setting the field to null afterwards lets any caller invoke this repeatedly, including
        // when no timer was started.
        if (autoHideTimer != null) {
            autoHideTimer.dispose();
        }
        autoHideTimer = null;
    }

    private void collapseDrawerAutomatically() throws Exception {
        // Marks the interaction before collapsing, so the resulting state change is logged as
        // automatic.
        interactionType = "automatic";
        getView().applyBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED, false);
    }

    /**
     * Same as the two-argument constructor, plus an overlay view that showView and hideView set to
     * GONE.
     */
    public AcceptedProposalController(@NonNull AcceptedProposalView view, View overlayView, Activity activity) {
        this(view, activity);
        this.overlayView = overlayView;
    }

    private void hideOverlayView() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void onCallDriverClicked(View v) {
        logger16.debug("Call driver");
        // Ignores taps while a call is pending, so only one DriverCallEvent goes out until
        // onDriverPopupShown.
        if (!callDriverPending) {
            callDriverPending = true;
            ViaRiderApplication.getInstance().getEventBus().post(new DriverCallEvent(rideSupplier));
        }
    }

    /**
     * Reads the ride id stored in RideRepository rather than the rideId field, and returns null
     * when none is stored.
     */
    private String getRideIdString() {
        Optional<Long> id = new RideRepository(getContext()).getRideId();
        return id.isPresent() ? String.valueOf(id.get()) : null;
    }

    /**
     * @return whether or not the activity is destroyed.
     */
    private boolean isActivityDestroyed() {
        return activity != null && activity.isDestroyed();
    }
}
