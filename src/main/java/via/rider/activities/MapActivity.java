/*
 * Drives a map screen around a repeating heartbeat. onStart posts one reused runnable on a
 * main-thread handler, and onStop and onDestroy remove it. Each response goes to handleHeartBeat,
 * which stores the current ride id and, for a finished ride without a sent review, fetches
 * post-ride data and opens the rating and tipping dialog. The review, tip and error listeners then
 * close or reset that dialog and the progress layout. Map taps, proposal deeplinks and
 * manual-selection dialogs move the selection from pickup to dropoff, which also sets the address
 * type looked up. Rider requests first pass through requestAuthCredentials.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.GeocodeResultListener;
import via.rider.components.InRideLocationButton;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.dialog.RateYourRideAndTippingDialog;
import via.rider.eventbus.event.RideEvent;
import via.rider.eventbus.event.ServiceAreaEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LocationPolygon;
import via.rider.frontend.entity.location.ManualSelectionWhitelistType;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.ManualSelectionLocation;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.GetConfigurationRequest;
import via.rider.frontend.request.PostRideDataRequest;
import via.rider.frontend.request.PostRideTippingRequest;
import via.rider.frontend.request.google.GoogleGeocodeRequest;
import via.rider.frontend.response.AddRideFeedbackResponse;
import via.rider.frontend.response.GetConfigurationResponse;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.TippingResponse;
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
import via.rider.model.AddressType;
import via.rider.model.LocationSelectionState;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.frontend.entity.payment.NonceDetails;
import via.rider.model.payments.PaymentRequest;
import via.rider.repository.RideFeedbackRepository;
import via.rider.util.DialogUtils;
import via.rider.util.DrawableAnimationUtils;
import via.rider.util.EmailUtils;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.rider.util.address.finder.AddressFinderFacade;
import via.rider.util.address.finder.AddressRequest;
import via.rider.util.address.finder.NewestResultPolicy;
import via.rider.util.login.LoginNavigator;
import via.statemachine.utils.ActionCallback;

/**
 * The legacy map screen (SettingsManager chooses it or MapActivityNew). It keeps the rider's
 * heartbeat going while visible, lets the rider set pickup and dropoff on the map (manual-selection
 * zones, proposal deeplinks), and runs the post-ride rating and tipping. Its extras are named after
 * this class, and MapActivityNew reads the same ones.
 */
public class MapActivity extends BaseMapActivity {

    static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    /**
     * Extra keys are the class-qualified names, so they do not clash with other extras carried in
     * the same intent.
     */
    public static final String EXTRA_CURRENT_LOCATION_LAT = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT";
    public static final String EXTRA_CURRENT_LOCATION_LNG = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG";
    public static final String EXTRA_INITIAL_HEARTBEAT = "via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT";
    public static final String EXTRA_START_NO_INTERNET = "via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET";
    public static final String MESSAGE_TO_RIDER_EXTRA = "via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA";
    public static final String WELCOME_MESSAGE_EXTRA = "via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA";
    public static final String WAV_MESSAGE_EXTRA = "via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA";
    public static final String WAV_APP_WEB_URL_EXTRA = "via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA";
    public static final String WAV_APP_PACKAGE_EXTRA = "via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA";
    public static final String EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA = "via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA";
    public static final String AFTER_SIGNUP = "via.rider.activities.MapActivity.AFTER_SIGNUP";
    public static final String RIDER_STATUS_EXTRA = "via.rider.activities.MapActivity.RIDER_STATUS_EXTRA";
    public static final String RIDE_STATUS_EXTRA = "via.rider.activities.MapActivity.RIDE_STATUS_EXTRA";

    /**
     * Unlike the others this key has no class prefix; it is the same string DeeplinkingActivity
     * writes for a proposal.
     */
    private static final String PROPOSAL_DEEPLINK_EXTRA = "proposal_deeplink_extra";

    /** Time between two regular heartbeats. */
    private static final long DEFAULT_HEARTBEAT_DELAY_MILLIS = 5000L;
    /**
     * Zoom level for every camera move this class makes: deeplink pickup, dropoff and a tapped
     * point.
     */
    private static final int DEFAULT_ZOOM = 16;

    /**
     * Called when a camera move of the map controller has finished.
     */
    public interface Callback {
        void method();
    }

    /**
     * Bound to the main looper, so the heartbeat runnable and what it calls run on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at the 5000 ms default; it is not final, so code in this package may change it.
     */
    long heartbeatDelayMillis = DEFAULT_HEARTBEAT_DELAY_MILLIS;
    /**
     * A single instance is reused, which is what lets stopHeartBeat remove it with
     * removeCallbacks.
     */
    private final HeartbeatRunnable heartbeatRunnable = new HeartbeatRunnable(this);
    /**
     * Guards startHeartBeat against posting a second runnable when onStart runs again without a
     * stop in between.
     */
    private boolean heartbeatRunning;
    /** Marks the next heartbeat as important (it replaces one in flight); cleared once sent. */
    private boolean heartbeatPending;

    RideFeedbackRepository rideFeedbackRepository;
    /**
     * Null until the first dialog is shown; every use checks for null first.
     */
    RateYourRideAndTippingDialog rateYourRideDialog;
    /** The rating (bubbles) of the last review; 0 when none was given. */
    int bubbleCount;
    /**
     * Set when the review response arrives; reset when a new dialog opens or the rating fails.
     */
    boolean isFeedbackSent;
    /**
     * The ride last offered for review; submitPostRideTip takes the tipped ride id from it and
     * falls back to the last known ride id while it is null.
     */
    private RideFeedbackParcel feedbackParcel;

    /**
     * Handed to the manual-selection dialog only for pickup zones.
     */
    LocationPolygon pickupLocation;
    ManualSelectionWhitelistType manualSelectionType;
    List<ManualSelectionLocation> rideProposals;
    /**
     * Kept so a second manual-selection dialog is not opened while one is showing.
     */
    private ManualSelectionDialog manualSelectionDialog;

    /**
     * Starts at PICKUP; only onDropoffSelected moves it to DROPOFF, and applyPickupDeeplink sets
     * it back to PICKUP.
     */
    private LocationSelectionState locationSelectionState = LocationSelectionState.PICKUP;
    private TextView addressView;
    private View progressLayout;
    private ImageView loaderImage;
    private AddressFinderFacade addressFinder;

    /**
     * Shared handling of the book flow's request errors: progress is hidden, an auth error goes to
     * the auth error handling, any other error is shown.
     */
    public class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            logger.error("BOOK_FLOW, error: " + (error != null ? error.getMessage() : null));
            hideProgressLayout();
            // An auth error goes to AuthErrorHandler instead of the generic dialog; a null error
            // fails instanceof and is shown by showErrorDialog.
            if (error instanceof AuthError) {
                AuthErrorHandler.handle(MapActivity.this, (AuthError) error);
            } else {
                showErrorDialog(error, null);
            }
        }
    }

    /**
     * The review of rideId was received: it counts as sent, the rider's help info forgets the
     * ride, and a thank-you text from the server is shown.
     */
    public class AddRideFeedbackResponseListener implements ResponseListener<AddRideFeedbackResponse> {

        private final long rideId;

        public AddRideFeedbackResponseListener(long rideId) {
            this.rideId = rideId;
        }

        @Override
        public void onResponse(AddRideFeedbackResponse response) {
            // Recorded per ride id, so handleHeartBeat does not ask again for this ride even if
            // later heartbeats still name it.
            rideFeedbackRepository.setFeedbackSent(rideId);
            hideProgressLayout();
            isFeedbackSent = true;
            Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();
            if (credentials.isPresent()) {
                long userId = credentials.get().getId();
                SerializableUserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
                if (userHelpInfo != null) {
                    // -1 clears the stored last ride; it is written back only when help info
                    // exists for the logged-in user.
                    userHelpInfo.setLastRideId(-1L);
                    userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
                }
            }
            if (rateYourRideDialog != null && rateYourRideDialog.isShowing()) {
                rateYourRideDialog.close();
            }
            // A response without text closes the dialog with no further message.
            if (response != null && !TextUtils.isEmpty(response.getFeedbackResponseText())) {
                DialogUtils.showMessageDialog(MapActivity.this, response.getFeedbackResponseText(), null);
            }
        }
    }

    /**
     * The review was not received: the rider may submit again.
     */
    public class AddRideFeedbackErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            logger.error("AddRideFeedback error: " + (error != null ? error.getMessage() : null));
            hideProgressLayout();
            // On an auth error the submit button stays disabled and no error dialog is shown; the
            // return skips both.
            if (error instanceof AuthError) {
                AuthErrorHandler.handle(MapActivity.this, (AuthError) error);
                return;
            }
            if (rateYourRideDialog != null && rateYourRideDialog.isShowing()) {
                // Re-enables submit so the rider can retry from the same open dialog.
                rateYourRideDialog.enableSubmitButton();
            }
            showErrorDialog(error, null);
        }
    }

    /**
     * A failed heartbeat: an auth error ends the session, others wait for the next beat.
     */
    public class OnHeartBeatError implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            logger.error("MapActivity.OnHeartBeatError: " + (error != null ? error.getMessage() : null));
            // Only auth errors stop the beat; any other failure is only logged.
            if (error instanceof AuthError) {
                // Stopping before handling keeps further beats from going out with the rejected
                // credentials.
                stopHeartBeat();
                AuthErrorHandler.handle(MapActivity.this, (AuthError) error);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before handleStartIntent, because an initial heartbeat in the intent reaches
        // handleHeartBeat, which reads this repository, and the views found below must exist
        // before any progress or address call.
        rideFeedbackRepository = new RideFeedbackRepository(this);
        addressFinder = new AddressFinderFacade(this, new NewestResultPolicy(true));
        addressView = findViewById(R.id.tvMapAddress);
        progressLayout = findViewById(R.id.progress_layout_general);
        loaderImage = findViewById(R.id.ivMapLoader);
        handleStartIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newer intent rather than the one the
        // activity was created with.
        setIntent(intent);
        handleStartIntent(intent);
    }

    /**
     * Shows what the starting screen handed over (a heartbeat, a message for the rider, the
     * offline start) and places a proposal deeplink once the service area is known.
     */
    private void handleStartIntent(Intent intent) {
        // Each handled extra is removed from the intent, so a later handleStartIntent on the same
        // intent does not replay the heartbeat, dialog or deeplink.
        if (intent.hasExtra(EXTRA_INITIAL_HEARTBEAT)) {
            HeartBeatResponse initialHeartBeat = (HeartBeatResponse) intent.getSerializableExtra(EXTRA_INITIAL_HEARTBEAT);
            intent.removeExtra(EXTRA_INITIAL_HEARTBEAT);
            if (initialHeartBeat != null) {
                handleHeartBeat(initialHeartBeat);
            }
        }
        if (intent.getBooleanExtra(EXTRA_START_NO_INTERNET, false)) {
            intent.removeExtra(EXTRA_START_NO_INTERNET);
            DialogUtils.showNoConnectionDialog(this, null);
        }
        String message = null;
        // The welcome message takes precedence; when both are present only it is shown, and
        // MESSAGE_TO_RIDER_EXTRA stays in the intent.
        if (intent.hasExtra(WELCOME_MESSAGE_EXTRA)) {
            message = intent.getStringExtra(WELCOME_MESSAGE_EXTRA);
            intent.removeExtra(WELCOME_MESSAGE_EXTRA);
        } else if (intent.hasExtra(MESSAGE_TO_RIDER_EXTRA)) {
            message = intent.getStringExtra(MESSAGE_TO_RIDER_EXTRA);
            intent.removeExtra(MESSAGE_TO_RIDER_EXTRA);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogUtils.showMessageDialog(this, message, null);
        }
        if (intent.hasExtra(PROPOSAL_DEEPLINK_EXTRA)) {
            ProposalDeeplink deeplink = intent.getParcelableExtra(PROPOSAL_DEEPLINK_EXTRA);
            intent.removeExtra(PROPOSAL_DEEPLINK_EXTRA);
            if (deeplink != null) {
                // The deeplink is not placed here but handed to ProposalDeeplinkCallback with the
                // service-bounds request; a null parcel is dropped without any request.
                requestServiceBounds(new ProposalDeeplinkCallback(this, deeplink), true,
                        new RequestFailureInvestigation(MapActivity.class, "handleStartIntent"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Together with onStop this keeps beats going only while the screen is started.
        startHeartBeat();
    }

    @Override
    protected void onStop() {
        stopHeartBeat();
        super.onStop();
    }

    //region Heartbeat

    private void startHeartBeat() {
        // The flag makes repeated calls a no-op; post runs the first beat on the next main-loop
        // pass, not after the heartbeat delay.
        if (!heartbeatRunning) {
            heartbeatRunning = true;
            handler.post(heartbeatRunnable);
        }
    }

    private void stopHeartBeat() {
        // Clearing the flag lets the next onStart post again; removeCallbacks drops any queued run
        // of the runnable that has not started yet.
        heartbeatRunning = false;
        handler.removeCallbacks(heartbeatRunnable);
    }

    /**
     * Sends one heartbeat with the rider's location (when it may be shared) and current ride.
     */
    void sendHeartBeat() {
        requestAuthCredentials(credentials -> {
            // heartbeatPending goes as the importance flag; the location is sent only when sharing
            // is enabled, otherwise null, and the ride id is null when none is stored.
            HeartBeatManager.getInstance().sendHeartBeat(this, credentials, heartbeatPending, getClientInfo(),
                    LocationProvider.getInstance().isLocationSharingEnabled() ? currentLocation : null,
                    rideRepository.getRideId().orElse(null), false,
                    new RequestFailureInvestigation(MapActivity.class, "sendHeartBeat"),
                    this::handleHeartBeat, new OnHeartBeatError());
            // Cleared once the send is issued, not on its response; without credentials this
            // callback never runs, so the flag stays set for the next beat.
            heartbeatPending = false;
        });
    }

    /**
     * Keeps the current ride and asks for the review of a finished ride that has none yet.
     */
    private void handleHeartBeat(HeartBeatResponse response) {
        RideDetails rideDetails = response.getCurrentRideDetails();
        Long currentRideId = ObjectUtils.resolveOrNull(() -> rideDetails.getRideId());
        // A null id leaves the stored ride id as it was; it is never cleared here.
        if (currentRideId != null) {
            rideRepository.save(currentRideId);
        }
        Long feedbackRideId = response.getFeedbackRide();
        // All three must hold: a feedback ride is named, its review was not sent, and no rating
        // dialog is showing. E.g. ride 42 marked sent by the review listener is skipped on every
        // later beat.
        if (feedbackRideId != null && !rideFeedbackRepository.isFeedbackSent(feedbackRideId)
                && (rateYourRideDialog == null || !rateYourRideDialog.isShowing())) {
            // Driver and van ids are taken from the current ride details, not looked up by
            // feedbackRideId; any missing part gives null.
            feedbackParcel = new RideFeedbackParcel(feedbackRideId,
                    rideDetails != null && rideDetails.getRideInfo() != null ? rideDetails.getRideInfo().getDriverId() : null,
                    rideDetails != null && rideDetails.getRideInfo() != null ? rideDetails.getRideInfo().getVanId() : null,
                    rideDetails != null ? rideDetails.getEndRideFeedbackMessage() : null,
                    response.getRideSupplier());
            requestPostRideData(feedbackParcel);
        }
    }

    //endregion

    //region Rating and tipping

    private void requestPostRideData(RideFeedbackParcel parcel) {
        // The response opens the rating dialog with the same parcel; a failure is handled like a
        // book-flow error.
        requestAuthCredentials(credentials -> new PostRideDataRequest(credentials, getClientInfo().getTimeZoneOffset(), getClientInfo(),
                parcel.getRideId(), response -> showRateYourRideDialog(response, parcel), new BookFlowErrorListener()).send());
    }

    private void showRateYourRideDialog(PostRideDataResponse response, RideFeedbackParcel parcel) {
        // Checked again because the request is asynchronous: the activity may be finishing or a
        // dialog may have opened meanwhile.
        if (isFinishing() || (rateYourRideDialog != null && rateYourRideDialog.isShowing())) {
            return;
        }
        // Reset for the new dialog so a review sent for an earlier ride does not count.
        isFeedbackSent = false;
        rateYourRideDialog = new RateYourRideAndTippingDialog(this, response, new RateReviewListener(this, parcel));
        // Not cancelable, so back or outside taps cannot dismiss it; it ends through close or
        // dismissDialog.
        rateYourRideDialog.setCancelable(false);
        rateYourRideDialog.setRideId(parcel.getRideId());
        rateYourRideDialog.show();
    }

    /**
     * Pays the tip chosen in the rating dialog (an amount in cents or a tip option) with the
     * rider's default payment method, for the reviewed ride.
     */
    void submitPostRideTip(@Nullable Integer tipAmountCents, @Nullable Integer tipOptionId,
                           @Nullable String paymentOptionId, @NonNull String currencyCode) {
        logger.debug("POST RIDE TIPPING, amount = " + tipAmountCents + ", option = " + tipOptionId);
        // Read once, before the payment request, so the ride id is fixed even if the parcel
        // changes while the nonce is fetched.
        final Long rideId = feedbackParcel != null ? feedbackParcel.getRideId() : getLastKnownRideId();
        // Without an amount the payment request carries 0 and its third argument is true. The
        // nonce, or null when the Optional is empty, goes to sendTip; a failure to get one goes to
        // onTipFailed.
        requestAuthCredentials(credentials -> addDisposable(
                requestPaymentNonceForDefaultMethod(
                        new PaymentRequest(tipAmountCents != null ? tipAmountCents : 0, currencyCode, tipAmountCents == null, true),
                        PaymentAction.TIP, paymentOptionId)
                        .subscribe(nonce -> sendTip(credentials, rideId, tipAmountCents, tipOptionId, nonce.orElse(null)),
                                throwable -> onTipFailed(throwable))));
    }

    private void sendTip(AuthCredentials credentials, Long rideId, @Nullable Integer tipAmountCents,
                         @Nullable Integer tipOptionId, @Nullable NonceDetails nonceDetails) {
        // With a tip option the amount is sent as null, so only the option is used; e.g. amount
        // 300 with option 2 sends just option 2.
        new PostRideTippingRequest(credentials, rideId, getClientInfo(),
                tipOptionId != null ? null : tipAmountCents, tipOptionId, nonceDetails,
                this::onTippingResponse, error -> {
                    // The dialog's tip-in-progress state is cleared before the shared book-flow
                    // handling shows the error.
                    if (rateYourRideDialog != null && rateYourRideDialog.isShowing()) {
                        rateYourRideDialog.setTipInProgress(false);
                    }
                    new BookFlowErrorListener().onErrorResponse(error);
                }).send();
    }

    private void onTippingResponse(TippingResponse response) {
        logger.debug("POST RIDE TIPPING, response = " + response);
        hideProgressLayout();
        if (rateYourRideDialog != null && rateYourRideDialog.isShowing()) {
            // The in-progress state is cleared before close, and only when the dialog is still
            // showing.
            rateYourRideDialog.setTipInProgress(false);
            rateYourRideDialog.close();
        }
    }

    private void onTipFailed(Throwable throwable) {
        logger.error("POST RIDE TIPPING, no payment nonce", throwable);
        hideProgressLayout();
        if (rateYourRideDialog != null && rateYourRideDialog.isShowing()) {
            rateYourRideDialog.setTipInProgress(false);
        }
        // The rider sees a generic payment error text; the throwable itself is only logged.
        DialogUtils.showMessageDialog(this, getString(R.string.gpay_regular_error), null);
    }

    /**
     * The rating ended without a review: its state is reset and the dialog closed.
     */
    void onRideFeedbackFailed() {
        bubbleCount = 0;
        isFeedbackSent = false;
        if (rateYourRideDialog != null && rateYourRideDialog.isShowing()) {
            // This path uses dismissDialog, while the success paths call close.
            rateYourRideDialog.dismissDialog();
        }
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Shows the details of the inter-modal trip the last heartbeat carries, if any.
     */
    void openInterModalTopView() {
        // Null when there is no last heartbeat or it carries no inter-modal data; then nothing is
        // posted.
        InterModalData interModalData = ObjectUtils.resolveOrNull(() -> HeartBeatManager.getInstance().getLastHeartBeat().getInterModalData());
        if (interModalData != null) {
            // Only posts a RideEvent on the app event bus; whatever handles that event shows the
            // view.
            ViaRiderApplication.getInstance().getEventBus().post(new RideEvent(interModalData));
        }
    }

    //endregion

    //region Support

    /**
     * Opens the support center for origin; with checkConnection, only when online (otherwise the
     * no-connection dialog is shown and clickableView stays disabled until it is dismissed).
     */
    public void confirmWithDialog(@Nullable View clickableView, String origin, boolean checkConnection) {
        // Connectivity is checked only when asked; the view is made unclickable so repeated taps
        // do not stack dialogs, and the dialog's button listener makes it clickable again.
        if (checkConnection && !ConnectivityUtils.isConnected(this)) {
            if (clickableView != null) {
                clickableView.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                if (clickableView != null) {
                    clickableView.setClickable(true);
                }
            });
            return;
        }
        Intent intent = new Intent(this, SupportCenterActivity.class);
        // The incident origin is always support_center; the caller's origin goes in the separate
        // activity-origin extra.
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
        intent.putExtra("via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", origin);
        startSlideActivity(intent);
    }

    /**
     * Asks for the support address and opens a support mail to it (with the app's log).
     */
    public void requestShareConfiguration() {
        logger.debug("Requesting share configuration");
        showProgressLayout();
        // Asks only for the contact_us_email_address key; a non-auth error still opens the mail,
        // just without an address.
        requestAuthCredentials(credentials -> new GetConfigurationRequest(credentials, getClientInfo().getTimeZoneOffset(), getClientInfo(),
                Collections.singletonList("contact_us_email_address"),
                this::onShareConfigurationReceived,
                error -> {
                    hideProgressLayout();
                    if (error instanceof AuthError) {
                        AuthErrorHandler.handle(this, (AuthError) error);
                    } else {
                        sendFeedbackEmail(null);
                    }
                }).send());
    }

    private void onShareConfigurationReceived(GetConfigurationResponse response) {
        hideProgressLayout();
        if (response != null && response.getShareConfiguration() != null) {
            // The value is cast to String; a missing key gives null, and the mail is composed
            // without an address in that case too.
            sendFeedbackEmail((String) response.getShareConfiguration().get("contact_us_email_address"));
        } else {
            sendFeedbackEmail(null);
        }
    }

    private void sendFeedbackEmail(@Nullable String email) {
        // The last known ride id is passed along, and startActivity launches the composed mail
        // intent.
        EmailUtils.composeSupportEmail(credentialsRepository.getCredentials(), email, getLastKnownRideId(), this::startActivity);
    }

    //endregion

    //region Pickup and dropoff

    public LocationSelectionState getLocationSelectionState() {
        return locationSelectionState;
    }

    /**
     * Runs the action with the stored credentials; without any the rider is sent to login.
     */
    void requestAuthCredentials(ActionCallback<AuthCredentials> callback) {
        // With credentials the callback runs at once on the caller's thread; without them it is
        // not invoked at all and the rider is sent to login.
        Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            callback.call(credentials.get());
        } else {
            LoginNavigator.navigateToLogin(this);
        }
    }

    /**
     * Places the deeplink's pickup on the map, then its dropoff when it has one.
     */
    void applyPickupDeeplink(ProposalDeeplink deeplink) {
        // proposalDeeplink, inherited from the base class, is set only while the points are placed
        // and cleared right after; selection is reset to PICKUP so the first move counts as the
        // pickup.
        proposalDeeplink = deeplink;
        locationSelectionState = LocationSelectionState.PICKUP;
        LatLng pickup = LocationUtils2.toGoogleLatLng(deeplink.getPickupLatLng());
        moveToLocation(pickup, deeplink.getPickupAddress(), true, DEFAULT_ZOOM, null);
        // Placing the dropoff switches the state to DROPOFF, so after a deeplink with both points
        // selection ends on the dropoff.
        if (deeplink.getDropoffLatLng() != null) {
            onDropoffSelected(LocationUtils2.toGoogleLatLng(deeplink.getDropoffLatLng()), deeplink.getDropoffAddress());
        }
        proposalDeeplink = null;
    }

    /**
     * The first match for the address, or null when it cannot be geocoded.
     */
    void geocodeAddress(String address, GeocodeResultListener listener) {
        // The API key comes from the localized resources; the response path and the error path
        // each call the listener, the error path with null.
        new GoogleGeocodeRequest(address, ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key))
                .createRequest(response -> listener.onLocationSelected(firstGeocodedLocation(response)),
                        error -> {
                            logger.error("geocodeAddress failed: " + error.getMessage());
                            listener.onLocationSelected(null);
                        })
                .send();
    }

    @Nullable
    private static LatLng firstGeocodedLocation(@Nullable GoogleGeocodeResponse response) {
        // Missing or empty results give null; otherwise only the first result's geometry location
        // is used, and a missing geometry also gives null.
        if (response == null || response.getGeocodedAddressList() == null || response.getGeocodedAddressList().isEmpty()) {
            return null;
        }
        return LocationUtils2.toGoogleLatLng(ObjectUtils.resolveOrNull(() -> response.getGeocodedAddressList().get(0).getGeometry().getLocation()));
    }

    /**
     * Lists the fixed pickup or dropoff points of the chosen manual-selection zone.
     */
    void openManualSelectionDialog(ManualSelectionWhitelistType type, List<ManualSelectionLocation> locations) {
        // Returns without showing when there is nothing to list, the activity is finishing, or a
        // dialog is already up.
        if (locations == null || locations.isEmpty() || isFinishing()
                || (manualSelectionDialog != null && manualSelectionDialog.isShowing())) {
            return;
        }
        // The stored pickup polygon is passed only for pickup zones; dropoff lists get null.
        manualSelectionDialog = new ManualSelectionDialog(this, type == ManualSelectionWhitelistType.PICKUP ? pickupLocation : null, locations);
        manualSelectionDialog.show();
    }

    /**
     * The address search cannot be used while a pickup or dropoff is being set.
     */
    void disableSuggestionViews() {
        // The address view stays disabled until onDropoffSelected enables it again.
        KeyboardUtils.hideKeyboard(this);
        if (addressView != null) {
            addressView.setEnabled(false);
        }
    }

    /**
     * The dropoff is set: the map shows it and selection moves on to the dropoff.
     */
    void onDropoffSelected(LatLng latLng, @Nullable String address) {
        logger.debug("BOOK_FLOW, onDropoffSelected: " + latLng);
        // The state changes before the move, so an address lookup after the move uses the DROPOFF
        // type.
        locationSelectionState = LocationSelectionState.DROPOFF;
        if (addressView != null) {
            addressView.setEnabled(true);
        }
        // A null address, as from a map tap, is passed on as is.
        moveToLocation(latLng, address, true, DEFAULT_ZOOM, null);
    }

    void showMessageDialog(String header, String body) {
        DialogUtils.showDialog(this, header, body, getString(R.string.ok), null, null, null, true);
    }

    void showProgressLayout() {
        // The loader animation is restarted each time it is shown; hiding only changes visibility.
        progressLayout.setVisibility(View.VISIBLE);
        DrawableAnimationUtils.startAnimation(loaderImage, R.drawable.marker_loader, 0);
    }

    void hideProgressLayout() {
        progressLayout.setVisibility(View.GONE);
    }

    //endregion

    //region Map

    @Override
    public void handleServiceAreaResponse(ServiceAreaResponse response) {
        // The repository is updated before the event is posted, so listeners reading it see the
        // new areas.
        AppRepositories.getInstance().getPolygonsRepository().updateServiceAreasResponse(response);
        ViaRiderApplication.getInstance().getEventBus().post(new ServiceAreaEvent(ServiceAreaEvent.PolygonEvent.SERVICE_AREA_LOADED));
    }

    @Override
    public void setAddressText(String addressText) {
        addressView.setText(addressText);
    }

    @Override
    protected String getAddressText() {
        return addressView.getText().toString();
    }

    @Override
    protected void fetchAddressForLocation(LatLng latLng) {
        // Only the selection state picks the type: PICKUP gives PICKUP, anything else DROPOFF.
        AddressType addressType = locationSelectionState == LocationSelectionState.PICKUP ? AddressType.PICKUP : AddressType.DROPOFF;
        // The result's default address becomes the text; a failure is only logged and leaves the
        // text as it was.
        addressFinder.find(new AddressRequest(latLng, addressType),
                result -> setAddressText(result.getAddressEntity().getDefaultAddress()),
                error -> logger.error("fetchAddressForLocation failed", error));
    }

    @Override
    public int getMapContainerId() {
        return R.id.legacy_map_container;
    }

    @Override
    public void setupMapUi() {
        setGesturesEnabled(true);
        initLocationButtons();
    }

    /**
     * A tap on the map sets the location being selected: the pickup moves the map there, the
     * dropoff is taken as chosen.
     */
    @Override
    public void setupMapListeners() {
        // During dropoff selection a tap sets the dropoff at once, without an address; otherwise
        // the camera only moves to the tapped point.
        googleMap.setOnMapClickListener(latLng -> {
            if (locationSelectionState == LocationSelectionState.DROPOFF) {
                onDropoffSelected(latLng, null);
            } else {
                moveToPosition(latLng, true, DEFAULT_ZOOM);
            }
        });
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        // This screen has no in-ride location button; callers get null.
        return null;
    }

    @Override
    public void onTouchUp(boolean wasScaling) {
        // Nothing is passed on until the map controller exists.
        if (getGoogleMapController() != null) {
            updateCameraPosition(getGoogleMapController().getCameraPosition());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    //endregion

    @Override
    protected void onDestroy() {
        // The heartbeat is stopped here as well as in onStop, and a rating dialog is dismissed so
        // it does not outlive the activity.
        stopHeartBeat();
        if (rateYourRideDialog != null) {
            rateYourRideDialog.dismissDialog();
        }
        super.onDestroy();
    }
}
