/*
 * Runs the screen a rider sees while a ride request waits for a driver, and returns the outcome to
 * the caller as an activity result. onCreate picks one of three layouts from intent extras: van,
 * prebooking or plain. Between onStart and onStop it polls the server every 3 seconds with a
 * location-tagged heartbeat and closes the screen according to the ride status each response
 * reports. It also reacts to event-bus events for proposal acceptance, prebooking results and
 * close requests. The boolean fields isActive, isActivityVisible, heartBeatsRunning and the
 * artificial-wait trio carry shared state between callbacks, timers and lifecycle methods.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import hannover.rider.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.AnimationListenerAdapter;
import via.rider.components.CustomTextView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.eventbus.event.AcceptedProposalErrorEvent;
import via.rider.eventbus.event.AcceptedProposalResponseReceivedEvent;
import via.rider.eventbus.event.BookPrescheduledResponseReceivedEvent;
import via.rider.eventbus.event.CloseSearchingForDriverScreenEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.SearchingForDriverOpenedEvent;
import via.rider.eventbus.event.SearchingForDriverScreenCreatedEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.SettingsManager;
import via.rider.repository.RideProposalRepository;
import via.rider.statemachine.AppStateMachine;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent;
import via.rider.util.DrawableAnimationUtils;
import via.rider.util.login.LoginNavigator;
import via.rider.util.ViewAnimationUtils;
import via.rider.util.AnnouncementHelper;
import via.rider.util.LocationProvider;
import via.rider.util.DialogUtils;

/**
 * Result codes it sets are RESULT_OK for a driver found, RESULT_CANCELED for a cancel or no
 * driver, 3 for an unexpected status, 4 for a prescheduled cancel, and 5 or 6 for a failed
 * prebooking.
 */
public class SearchingForDriverActivity extends BaseRiderActivity implements View.OnClickListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SearchingForDriverActivity.class);
    /**
     * Only the prebooking layout sets this view, so it stays null in the other two modes; every
     * use except onCancelProposalDeclined checks for null first.
     */
    private View cancelPrescheduledView;
    /**
     * Taken from the "rideSupplier" extra; when that is absent, finishWithDriverFound fills it
     * from the accepted heartbeat response.
     */
    protected RideSupplier rideSupplier;

    /**
     * Used only by sendCancelRideRequest, the artificial-wait cancel path; any successful response
     * closes the screen as cancelled.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {
        @Override
        public void onResponse(CancelRideResponse response) {
            LOGGER.debug("OnCancelRideResponse RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishWithFade();
        }
    }

    /**
     * AuthError is handed to AuthErrorHandler without closing the screen; any other APIError shows
     * a dialog, and the screen closes only once that dialog is dismissed.
     */
    protected class CancelRideErrorListener implements ErrorListener {

        private void onCancelRideErrorDismissed(DialogInterface dialog, int which) {
            LOGGER.debug("OnCancelRideError onClick() RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishWithFade();
        }

        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing the error lets the catch clauses dispatch on its runtime type, most
            // specific first.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(SearchingForDriverActivity.this, authError);
            } catch (APIError e) {
                showErrorDialog(e, (dialog, which) -> onCancelRideErrorDismissed(dialog, which));
            }
        }
    }

    /**
     * Announcements take priority: if handleHeartBeatResponse reports a relevant one, the ride
     * status is ignored for this beat and polling carries on.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            RideDetails currentRideDetails = response.getCurrentRideDetails();
            boolean gotRelevantAnnouncement = handleHeartBeatResponse(response);
            if (!gotRelevantAnnouncement) {
                RideStatus rideStatus;
                // A pending ride status wins over the status inside the current ride details; with
                // neither present the status is null.
                if (response.getPendingRideStatus() != null) {
                    rideStatus = response.getPendingRideStatus();
                } else if (currentRideDetails != null) {
                    rideStatus = currentRideDetails.getRideStatus();
                } else {
                    rideStatus = null;
                }

                if (rideStatus != null) {
                    LOGGER.debug("OnHeartBeatResponse rideStatus=" + rideStatus.toString());

                    switch (rideStatus) {
                        case NO_AVAILABLE_DRIVER:
                            finishWithNoAvailableDriver(response.getNoAvailableDriverMessage());

                            break;
                        // The response is kept in a field because finishWithDriverFound may defer,
                        // and onWaitTimerFinished then reuses it. The ride id is saved even when
                        // closing is deferred.
                        case ACCEPTED:
                            heartBeatResponse = response;
                            finishWithDriverFound(response, response.getBoardingPass() != null);
                            if (response.getCurrentRideDetails() != null) {
                                rideRepository.save(response.getCurrentRideDetails().getRideId());
                            }
                            break;
                        case CANCELLED:
                        case NO_SHOW:
                            finishWithRideCanceled();
                            break;
                        // Still searching, so nothing happens and the next scheduled beat polls
                        // again.
                        case SEARCHING_FOR_DRIVER:
                            break;
                        default:
                            // RequestedRide Status is unexpected.
                            finishWithUnexpectedStatus();
                            LOGGER.warning("OnHeartBeatResponse unexpected rideStatus: " + rideStatus);
                            break;
                    }
                } else {
                    // A missing status is handled as a cancellation: the stored proposal is
                    // dropped and the screen closes with RESULT_CANCELED.
                    LOGGER.debug("OnHeartBeatResponse rideStatus is null. probably a heartbeat that was sent before the proposal was accepted");
                    finishWithRideCanceled();
                }
            }
        }
    }

    /**
     * Only the AuthError branch stops polling, after first dropping the stored proposal.
     * UnsupportedAppVersion and TException are only logged, and any other APIError shows a toast,
     * so the loop keeps running in those cases.
     */
    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError authError) {
                new RideProposalRepository(SearchingForDriverActivity.this).drop();
                stopHeartBeat();
                AuthErrorHandler.handle(SearchingForDriverActivity.this, authError);
            } catch (UnsupportedAppVersion e) {
                LOGGER.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (TException e) {
                LOGGER.error("SearchingForDriverActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (APIError e) {
                Toast.makeText(getBaseContext(), getString(R.string.error_server_short), Toast.LENGTH_LONG).show();
                LOGGER.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }
    /**
     * Used as an activity result code, not an HTTP status; finishWithUnexpectedStatus passes it to
     * setResult.
     */
    private static final int HTTP_UNEXPECTED_RIDE_STATUS = 3;
    private View animationContainerView;
    private ImageView closeButton;
    private ImageView searchingAnimationView;
    private TextView cancelRideTextView;
    private View searchingProgressView;
    private LinearLayout contactingDriversLayout;
    private CustomTextView contactingDriversText;
    /**
     * Cancelled in onDestroy so it stops ticking against a destroyed view.
     */
    private CountDownTimer dotsTimer;
    /**
     * Replaced by a new animator on every half cycle of animateSlideTranslation.
     */
    ObjectAnimator slideAnimator;

    /**
     * A fresh Handler is created on each run and holds the only pending post, so stopHeartBeat
     * clears the loop by clearing this one.
     */
    private Handler heartBeatHandler;

    /**
     * Set to -1 when the extra is missing; sendCancelRideProposalRequest then falls back to the id
     * in RideProposalRepository.
     */
    private Long rideProposalId;
    /**
     * Starts from the extra, or -1, but in prebooking mode each relevant heartbeat overwrites it
     * with the id from the ride details, which can be null.
     */
    private Long prescheduledRideId;

    /**
     * Defaults to true; the accepted-proposal event forces it to true and fades the cancel
     * controls to the enabled alpha.
     */
    private boolean canCancelRide;
    /**
     * Gates heartbeat start in onStart; both the accepted-proposal event and a successful
     * prebooking event set it to true.
     */
    private boolean canStartSendingHeartBeat;
    private int screenWidth;
    private int screenHeight;
    /**
     * Guards startHeartBeat so that a second call does not schedule a parallel polling loop.
     */
    private boolean heartBeatsRunning = false;
    /**
     * Starts true so onCreate can start the slide animation; onStop clears it, which ends the
     * slide ping-pong after the current half cycle, and onStart restarts it.
     */
    private boolean isActivityVisible = true;
    /**
     * When true, a no-driver result closes the screen only after a 5 second delay; only van mode
     * sets it, copying isArtificialWait.
     */
    private boolean shouldWaitForTimerToCloseScreen = false;
    /**
     * Set only in van mode. A driver found before the 5 second timer from onCreate fires is held
     * back by pendingDriverFound until isTimerFinished turns true.
     */
    private boolean isArtificialWait = false;
    private boolean isTimerFinished = false;
    private boolean pendingDriverFound = false;
    private HeartBeatResponse heartBeatResponse;

    /**
     * True only between onStart and onStop; back presses and event-driven heartbeat starts check
     * it.
     */
    private boolean isActive;

    private LottieAnimationView lottieView;

    private boolean isPrebookingWaitingForDriver = false;


    // Cycles the trailing "..." of the text by colouring the visible dots white and the rest transparent
    private void startContactingDriversDotsAnimation() {
        // Runs for 10 minutes (600000 ms) and ticks every 700 ms, about 857 ticks; onFinish does
        // nothing, so the dots freeze after that.
        dotsTimer = new CountDownTimer(1000 * 60 * 10, 700) {
            int currentValue = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // currentValue cycles 1, 2, 3, 0, 1, starting from 1 on the first tick.
                if (currentValue < 3) {
                    currentValue++;
                } else {
                    currentValue = 0;
                }

                // The span is rebuilt from plain text each tick, so spans from earlier ticks are
                // dropped.
                Spannable span = new SpannableString(contactingDriversText.getText()
                        .toString());
                // Assumes the text ends with the three dots appended by showContactingDriversView;
                // start is the index of the first dot.
                int start = contactingDriversText.getText()
                        .length() - 3;
                int end = contactingDriversText.getText()
                        .length();
                // With currentValue 3, the last pass whitens dots [start, start+2) and makes the
                // third transparent. With 0 the loop adds no span, so all three dots keep the
                // view's own colour.
                for (int i = 0; i < currentValue; i++) {
                    span.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + i,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), (start + i), end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contactingDriversText.setText(span);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Sends one heartbeat, then reposts itself every 3000 ms until the activity is finishing.
     * startHeartBeat calls run() directly, so the first beat goes out at once.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        public void run() {
            LOGGER.debug("mHeartBeat.run()");
            if (!isFinishing()) {
                sendHeartBeat();
                heartBeatHandler = new Handler();
                heartBeatHandler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Clears the flag and the pending repost. A request already sent still delivers its response
     * to the listener.
     */
    private void stopHeartBeat() {
        LOGGER.debug("stopHeartBeat");
        heartBeatsRunning = false;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The flag is set after run() returns, so run() itself never sees it as true on the first
     * beat.
     */
    private void startHeartBeat() {
        LOGGER.debug("startHeartBeat() mHeartbeatsRunning=" + heartBeatsRunning);
        if (!heartBeatsRunning) {
            heartBeatRunnable.run();
            heartBeatsRunning = true;
        }
    }

    /**
     * Also stops HeartBeatManager's own heartbeat, but only when the local loop was marked
     * running.
     */
    private void stopHeartBeatIfRunning() {
        if (heartBeatsRunning) {
            stopHeartBeat();
            HeartBeatManager.getInstance()
                    .stopHeartBeat();
        }
    }

    /**
     * The location arrives asynchronously; the heartbeat is sent from the callback, so each beat
     * carries the latest location.
     */
    private void sendHeartBeat() {
        LOGGER.debug("sendHeartBeat()");
        LocationProvider.getInstance()
                .requestLocation((LocationProvider.LocationCallback) location -> {
                    sendHeartBeatWithLocation(location);
                });
    }

    private void sendHeartBeatWithLocation(Location mLocation) {
        withAuthCredentials(credentials -> {
            sendHeartBeatRequest(mLocation, credentials);
        });
    }

    /**
     * rideProposalId may still be -1 here if the extra was absent; the two boolean flags are
     * passed as fixed values.
     */
    private void sendHeartBeatRequest(Location mLocation, AuthCredentials credentials) {
        HeartBeatManager.getInstance()
                .sendHeartBeat(this, credentials, true,
                        getCityId(), mLocation, rideProposalId,
                        false,
                        new RequestFailureInvestigation(
                                SearchingForDriverActivity.class,
                                "sendHeartBeat"),
                        new HeartBeatResponseListener(),
                        new HeartBeatErrorListener());
    }

    /**
     * In van mode with the timer still running, this only records the result; onWaitTimerFinished
     * calls it again later with showBoardingPass false. Otherwise it returns the response,
     * supplier and flag under the "heartBeat", "rideSupplier" and "showBoardingPass" extras.
     */
    private void finishWithDriverFound(HeartBeatResponse heartBeatResponse, boolean showBoardingPass) {
        if (isArtificialWait && !isTimerFinished) {
            pendingDriverFound = true;
        } else {
            Intent intent = new Intent();
            intent.putExtra("heartBeat", heartBeatResponse);
            if (rideSupplier == null) {
                rideSupplier = heartBeatResponse.getRideSupplier();
            }
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("showBoardingPass", showBoardingPass);
            LOGGER.debug("onDriverFound RESULT_OK mIsTimerFinished=" + isTimerFinished);
            setResult(RESULT_OK, intent);
            finishWithFade();
        }
    }

    /**
     * Result code 4 with an empty intent. A successful prescheduled cancel ends here.
     */
    private void finishWithCancelled() {
        final Intent intent = new Intent();
        setResult(4, intent);

        finishWithFade();
    }

    /**
     * Dropping the stored proposal first means a later lookup will not find this cancelled
     * request.
     */
    private void finishWithRideCanceled() {
        new RideProposalRepository(this).drop();
        LOGGER.debug("onRideCanceled RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    /**
     * The result copies the launching intent's extras and adds the "gotFTTGError" flag and the
     * message. In van mode the result is set now and returned when onNoAvailableDriverTimeout
     * finishes 5 seconds later.
     */
    private void finishWithNoAvailableDriver(String message) {
        new RideProposalRepository(this).drop();

        Intent answerIntent = new Intent(getIntent());
        answerIntent.putExtra("gotFTTGError", true);
        answerIntent.putExtra("noAvailableDriverMessage", message);
        setResult(RESULT_CANCELED, answerIntent);

        if (shouldWaitForTimerToCloseScreen) {
            ActivityUtil.scheduleOnMainThread(() -> onNoAvailableDriverTimeout(), 5000L);
        } else {
            LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            LOGGER.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
            finishWithFade();
        }
    }

    private void finishWithUnexpectedStatus() {
        setResult(HTTP_UNEXPECTED_RIDE_STATUS);
        finishWithFade();
    }

    /**
     * Exception is Serializable, so the error travels to the caller as a Serializable extra under
     * "exception".
     */
    private void finishWithException(int resultCode, Exception e) {
        final Intent intent = new Intent();
        intent.putExtra("exception", e);
        setResult(resultCode, intent);

        finishWithFade();
    }

    /**
     * The fade transition must be set right after finish() to replace the default exit animation.
     */
    private void finishWithFade() {
        finish();
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be chosen before super.onCreate and setContentView so the window is built
        // with it; prebooking gets the fully transparent variant.
        isPrebookingWaitingForDriver = getIntent().getBooleanExtra("isPrebookingWaitingForDriver", false);
        int resId = isPrebookingWaitingForDriver ?
                R.style.Theme_FullTransparent
                : R.style.Theme_Transparent;

        setTheme(resId);
        super.onCreate(savedInstanceState);

        // Portrait is locked only below API 26.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // If both extras are set, van mode wins, because it is checked before prebooking below.
        boolean isViaVanWaitingForDriver =
                getIntent()
                        .getBooleanExtra("isViaVanWaitingForDriver", false);

        // Reset per instance so a recreated activity never inherits a pending driver result.
        isTimerFinished = false;
        pendingDriverFound = false;
        heartBeatResponse = null;

        int layoutToUse;

        if (isViaVanWaitingForDriver) {
            layoutToUse = R.layout.searching_for_driver_viavan;
        } else if (isPrebookingWaitingForDriver) {
            layoutToUse = R.layout.searching_for_driver_prebooking;
        } else {
            layoutToUse = R.layout.searching_for_driver;
        }
        setContentView(layoutToUse);

        // Registered before any request can finish so no bus event is missed; onDestroy
        // unregisters.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        // -1 stands for an absent extra; the proposal id fallback depends on it.
        rideProposalId = getIntent().getLongExtra("proposalId", -1L);
        prescheduledRideId = getIntent().getLongExtra("prescheduledRideId", -1L);
        rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");
        canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);

        canStartSendingHeartBeat = getIntent().getBooleanExtra("start_sending_heartbeat", true);
        LOGGER.debug("HB_ISSUE, onCreate, canStartSendingHeartbeat = " + canStartSendingHeartBeat);
        // Screen size drives the slide distance in animateSlideTranslation and the measure specs
        // in measureViewHeight.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (isViaVanWaitingForDriver) {
            showContactingDriversView();

            Bundle extras = getIntent().getExtras();
            // Only van mode reads this extra; the other modes keep the false default, and the
            // plain mode also forces shouldWaitForTimerToCloseScreen to false.
            isArtificialWait = getIntent().getBooleanExtra("isArtificialWait", false);
            shouldWaitForTimerToCloseScreen = isArtificialWait;

            cancelRideTextView = findViewById(R.id.tvCancelRide);
            // Until a proposal is accepted, a non-cancellable request shows the cancel text
            // dimmed; the click still opens nothing, because showCancelRequestDialog checks
            // canCancelRide.
            cancelRideTextView.setAlpha(canCancelRide ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA);
            cancelRideTextView.setOnClickListener(view -> onCancelRideClicked(view));

            searchingProgressView = findViewById(R.id.searchingForDriverProgress);

            TextView textView = findViewById(R.id.tvPickupLocation);
            textView.setText(extras.getString("pickupLocation"));

            textView = findViewById(R.id.tvEtaDescription);
            textView.setText(extras.getString("etaDescription"));

            textView = findViewById(R.id.tvRideCost);
            textView.setText(extras.getString("rideCost"));

            textView = findViewById(R.id.tvBookingPickupHeader);
            textView.setText(extras.getString("bookingPickupHeader"));

            textView = findViewById(R.id.tvBookingEtaHeader);
            textView.setText(extras.getString("bookingEtaHeader"));

            textView = findViewById(R.id.tvBookingCostHeader);
            textView.setText(extras.getString("bookingCostHeader"));

            // A shared bitmap, when one is set, becomes the screen background; otherwise the
            // layout's own background stays.
            Bitmap bitmap = BaseRiderActivity.getSharedBitmap();
            if (bitmap != null) {
                ImageView backgroundView = findViewById(R.id.ivBlurredScreen);
                backgroundView.setImageBitmap(bitmap);
            }

            // isActivityVisible is still its initial true here, so the slide loop always starts in
            // van mode.
            if (isActivityVisible) {
                animateSlideTranslation(true);
            }

            // This timer runs in van mode whatever isArtificialWait holds; it only changes
            // behaviour when a driver result is pending.
            ActivityUtil.scheduleOnMainThread(() -> onWaitTimerFinished(), 5000L);
        } else if (isPrebookingWaitingForDriver) {
            // Prebooking has no contacting text and no close button; cancelling goes through
            // cancelPrescheduledView instead.
            initSearchingAnimation();
        } else {
            showContactingDriversView();

            shouldWaitForTimerToCloseScreen = false;
            closeButton = findViewById(R.id.closeBtn);
            searchingAnimationView = findViewById(R.id.animSearchingForDriver);

            contactingDriversLayout = findViewById(R.id.llCancelContactingDrivers);
            contactingDriversLayout.setAlpha(canCancelRide ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA);

            // Shared-taxi rides colour the contacting text yellow.
            if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                contactingDriversText.setTextColor(ContextCompat.getColor(this, R.color.shared_taxi_yellow));
            }

            DrawableAnimationUtils.startAnimation(this.searchingAnimationView, R.drawable.searching_animation, 100);
            closeButton.setOnClickListener(this);
        }

        // Posted last, once the layout for every mode is in place.
        ViaRiderApplication.getInstance().getEventBus().post(new SearchingForDriverScreenCreatedEvent());
    }

    /**
     * Tints the Lottie layers matched by the "low" and "primary" key paths, plays the animation
     * and slides the container up. When the slide ends, it posts a SearchingForDriverOpenedEvent
     * carrying the container height plus padding, and also dispatches it to the state machine when
     * that is enabled.
     */
    private void initSearchingAnimation() {

        animationContainerView = findViewById(R.id.animSearchingForDriverLottieContainer);

        lottieView = findViewById(R.id.animSearchingForDriverLottie);
        cancelPrescheduledView = findViewById(R.id.ivCancelPrescheduledRide);
        cancelPrescheduledView.setOnClickListener(view -> onCancelPrescheduledClicked(view));
        // The "low" layers get a faded variant of the primary colour from
        // ViewAnimationUtils.applyOpacity, while the "primary" layers get the plain colour.
        int opacityColor = ViewAnimationUtils.applyOpacity(0.1f, 1f, ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        int primaryColor = ContextCompat.getColor(getBaseContext(), R.color.colorPrimary);
        List<KeyPath> opacityKeypaths = Arrays.asList(new KeyPath("*", "low", "**"));
        List<KeyPath> primaryKeypaths = Arrays.asList(new KeyPath("*", "primary", "**"));
        applyLottieColorFilters(opacityKeypaths, opacityColor);
        applyLottieColorFilters(primaryKeypaths, primaryColor);
        lottieView.playAnimation();

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bt_slide_in_up);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            public void onAnimationEnd(Animation animation) {
                // Measured at the end of the slide-in, when the view's content is final; the
                // padding dimension is added on top.
                int bottomDimension = measureViewHeight(animationContainerView)
                        + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                SearchingForDriverOpenedEvent eventOpenFinished = new SearchingForDriverOpenedEvent(true, bottomDimension);

                if (SettingsManager.getInstance(SearchingForDriverActivity.this).isStateMachineEnabled()) {
                    AppStateMachine.getInstance().dispatch(SearchingForDriverScreenOpenFinishedEvent.class, eventOpenFinished);
                }
                ViaRiderApplication.getInstance().getEventBus().post(eventOpenFinished);
            }

        });
        animationContainerView.startAnimation(animation);
    }

    /**
     * SRC_ATOP keeps each layer's alpha and replaces its colour. Despite the parameter names, this
     * also applies the primary colour.
     */
    private void applyLottieColorFilters(List<KeyPath> opacityKeypaths, int opacityColor) {
        for (KeyPath opacityKeypath : opacityKeypaths) {
            lottieView.addValueCallback(opacityKeypath, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(new PorterDuffColorFilter(opacityColor, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    /**
     * Width is exactly the screen width and height is capped at the screen height, so the result
     * can be read before layout.
     */
    private int measureViewHeight(View view) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    private void showContactingDriversView() {
        contactingDriversText = findViewById(R.id.txtContactingDrivers);
        // The dots animation relies on this trailing "...", because it styles the last three
        // characters.
        contactingDriversText.setText(getString(R.string.contacting_nearby_drivers) + "...");
        startContactingDriversDotsAnimation();
    }

    private RideProposalRepository newRideProposalRepository() {
        return new RideProposalRepository(this);
    }

    /**
     * With no stored credentials the callback is never called; polling stops and the app navigates
     * to login instead.
     */
    private void withAuthCredentials(ActionCallback<AuthCredentials> authCredentialsConsumer) {
        final Optional<AuthCredentials> authCredentials = credentialsRepository.getCredentials();
        if (authCredentials.isPresent()) {
            authCredentialsConsumer.call(authCredentials.get());
        } else {
            LOGGER.debug(String.format("auth credentials not found"));
            stopHeartBeat();
            LoginNavigator.navigateToLogin(this);
        }
    }

    /**
     * Runs once, 5 seconds after onCreate in van mode; if a driver was found meanwhile, it
     * delivers the stored response now.
     */
    private void onWaitTimerFinished() {
        isTimerFinished = true;
        if (pendingDriverFound) {
            finishWithDriverFound(heartBeatResponse, false);
        }
    }

    /**
     * The result was already set by finishWithNoAvailableDriver, so this only clears the flag and
     * closes.
     */
    private void onNoAvailableDriverTimeout() {
        LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");

        shouldWaitForTimerToCloseScreen = false;
        LOGGER.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
        finishWithFade();
    }

    private void onCancelRideClicked(View view) {
        showCancelRequestDialog();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            showCancelRequestDialog();
        }
    }

    /**
     * When the ride can be cancelled, a yes/no dialog is shown. Otherwise only a visible
     * prebooking cancel view opens the prescheduled cancel dialog; in any other case the request
     * is ignored.
     */
    public void showCancelRequestDialog() {
        LOGGER.debug("showCancelRequestDialogIfPossible()");
        if (canCancelRide) {
            DialogUtils.showDialog(
                    this,
                    getResources().getString(R.string.cancel_ride_request_dialog_title),
                    getString(R.string.ride_request_cancelled),
                    getString(R.string.yes),
                    (d, id) ->
                            onCancelProposalDialogResult(d, id),
                    getString(R.string.no),
                    (d, id) -> {
                    },
                    false);

        } else if (cancelPrescheduledView != null &&
                cancelPrescheduledView.getVisibility() == View.VISIBLE) {
            showCancelProposalDialog(prescheduledRideId);
        }
    }

    /**
     * In artificial-wait mode a ride may already exist, so the saved ride is cancelled; otherwise
     * the proposal itself is cancelled.
     */
    private void onCancelProposalDialogResult(DialogInterface d, int id) {
        if (isArtificialWait) {
            cancelRideIfPresent();
        } else {
            cancelProposal();
        }
    }

    /**
     * Does nothing when no ride id was saved, and the screen then stays open.
     */
    protected void cancelRideIfPresent() {
        if (rideRepository.getRideId().isPresent()) {
            withAuthCredentials((authCredentials) ->
                    sendCancelRideRequest(authCredentials)
            );
        }
    }

    /**
     * The screen closes right after the request is sent, with RESULT_CANCELED and the launching
     * intent, without waiting for the response.
     */
    private void cancelProposal() {
        withAuthCredentials((authCredentials) ->
                sendCancelRideProposalRequest(authCredentials)
        );

        LOGGER.debug("sendCancelRideProposalRequest RESULT_CANCELED");
        setResult(RESULT_CANCELED, getIntent());
        finishWithFade();
    }

    private void sendCancelRideRequest(AuthCredentials credentials) {
        new CancelRideRequest(
                credentials,
                getCityId(),
                rideRepository.getRideId().orElse(null),
                getClientInfo(),
                rideSupplier,
                new CancelRideResponseListener(),
                new CancelRideErrorListener())
                .send();
    }

    /**
     * Covers both a null id and the -1 default from onCreate.
     */
    private void sendCancelRideProposalRequest(AuthCredentials credentials) {
        if (this.rideProposalId == null || this.rideProposalId == -1L) {
            this.rideProposalId = newRideProposalRepository().getRideProposalId();
        }

        new CancelRideProposalRequest(credentials, rideProposalId, getCityId(), getClientInfo(),
                response -> onCancelRideProposalResponse(response),
                error -> handleCancelProposalError(error))
                .send();
    }

    private void onCancelRideProposalResponse(CancelRideProposalResponse response) {
        finishWithRideCanceled();
    }

    /**
     * AuthError is handed to AuthErrorHandler; any other error shows a dialog that closes the
     * screen as cancelled once dismissed.
     */
    private void handleCancelProposalError(APIError error) {
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handle(SearchingForDriverActivity.this, authError);

        } catch (APIError e) {
            showErrorDialog(e, (dialog, which) -> onCancelProposalErrorDismissed(dialog, which));
        }
    }

    private void onCancelProposalErrorDismissed(DialogInterface dialog, int which) {
        LOGGER.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    /**
     * With a 1080 px screen, true slides from -1080 to 0 and false from 0 to 1080, each in 200 ms.
     * After each end it waits 500 ms and runs the opposite direction while the activity is
     * visible, so the view sweeps in and out repeatedly.
     */
    public void animateSlideTranslation(final boolean hideScreen) {
        float translationBegin = (hideScreen ? -screenWidth : 0);
        float translationEnd = (!hideScreen ? screenWidth : 0);
        slideAnimator = ObjectAnimator.ofFloat(searchingProgressView, "translationX", translationBegin, translationEnd);

        slideAnimator.setDuration(200);
        slideAnimator.setInterpolator(new LinearInterpolator());

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the first frame so the view is not seen at its old position
                // before moving.
                searchingProgressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is checked after the 500 ms delay, so stopping the activity ends the
                // loop at the next turn.
                ActivityUtil.scheduleOnMainThread(() -> {
                    if (isActivityVisible) {
                        animateSlideTranslation(!hideScreen);
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        slideAnimator.start();

    }

    @Override
    protected void onDestroy() {
        // Unregistered first so no bus event reaches the activity while it is torn down.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();

        if (dotsTimer != null) {
            dotsTimer.cancel();
        }

        // Only prebooking sets this container, so only that mode plays the slide-down exit.
        if (animationContainerView != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bt_slide_out_down);
            animationContainerView.startAnimation(animation);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        LOGGER.debug("HB_ISSUE, onStart");
        isActive = true;
        // Restarts the slide loop that onStop ended, but only in van mode, where
        // searchingProgressView exists.
        if (!isActivityVisible) {
            isActivityVisible = true;
            if (searchingProgressView != null) {
                animateSlideTranslation(true);
            }
        }
        // Polling starts here only when allowed by the extra or by an earlier accept or booking
        // event; otherwise those events start it later.
        if (canStartSendingHeartBeat) {
            LOGGER.debug("HB_ISSUE, onStart, startHeartBeat");
            startHeartBeat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        // Polling stops while the screen is not visible; onStart resumes it.
        stopHeartBeatIfRunning();
        isActivityVisible = false;
    }

    @Override
    public void onBackPressed() {
        LOGGER.info("onBackPressed mActive: " + isActive);
        if (isActive) {
            showCancelRequestDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(NoAvailableDriverEvent noAvailableDriverEvent) {
        LOGGER.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        finishWithNoAvailableDriver(noAvailableDriverEvent.getMessage());
    }

    /**
     * Any accepted-proposal error closes the screen as cancelled, with no extras.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AcceptedProposalErrorEvent(AcceptedProposalErrorEvent acceptedProposalErrorEvent) {
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    /**
     * Marks the request accepted: heartbeats become allowed, the ride id is saved, the cancel
     * controls fade to full alpha and cancelling is enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseReceivedEvent acceptedProposalResponseReceivedEvent) {
        LOGGER.debug("HB_ISSUE, onProposalAcceptedResponseEvent");
        canStartSendingHeartBeat = true;
        if (isActive) {
            LOGGER.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
            // Started only while active; otherwise the next onStart starts it, because
            // canStartSendingHeartBeat is now true.
            startHeartBeat();
        }

        LOGGER.debug("AcceptedProposalResponseReceivedEvent: rideId = " + acceptedProposalResponseReceivedEvent.getRideId());
        if (acceptedProposalResponseReceivedEvent.getRideId() != null) {
            rideRepository.save(acceptedProposalResponseReceivedEvent.getRideId());
        }

        if (cancelRideTextView != null) {
            cancelRideTextView.animate()
                    .alpha(RiderConsts.ENABLED_ALPHA)
                    .setDuration(300);
        }
        if (contactingDriversLayout != null) {
            contactingDriversLayout.animate()
                    .alpha(RiderConsts.ENABLED_ALPHA)
                    .setDuration(300);
        }
        canCancelRide = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookPrescheduledResponseReceivedEvent(BookPrescheduledResponseReceivedEvent onBookPrescheduledResponseReceivedEvent) {
        LOGGER.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent");
        // A successful booking restarts polling, stopping first so startHeartBeat does not skip
        // the restart because the loop is still marked running.
        if (onBookPrescheduledResponseReceivedEvent.isSuccessful()) {
            canStartSendingHeartBeat = true;
            if (isActive) {
                LOGGER.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent, startHeartBeat");
                stopHeartBeatIfRunning();
                startHeartBeat();
            }

        } else {
            APIError error = onBookPrescheduledResponseReceivedEvent.getError();
            if (error != null) {
                // Code 5 marks the three prescheduled-ride error types and code 6 any other error;
                // a failure with no error object closes with code 3.
                int housekeepingResultCode = 6;
                if ((error instanceof PrescheduledRideError) ||
                        (error instanceof PrescheduledRideOverbookingError) ||
                        (error instanceof PrescheduledRideTimeslotError)) {
                    housekeepingResultCode = 5;
                }
                finishWithException(housekeepingResultCode, error);
            } else {
                finishWithUnexpectedStatus();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(CloseSearchingForDriverScreenEvent closeSearchingForDriverScreenEventEvent) {
        finishWithFade();
    }

    /**
     * The false flag is passed to the request as is.
     */
    private void sendCancelPrescheduledRideRequest(Long prescheduledRideId, AuthCredentials credentials) {
        new CancelPrescheduledRecurringSeriesRideRequest(credentials, getCityId(), prescheduledRideId, false, getClientInfo(),
                response -> onCancelPrescheduledResponse(response),
                error -> onCancelPrescheduledError(error))
                .send();
    }

    private void onCancelPrescheduledResponse(CancelPrescheduledRecurringSeriesRideResponse response) {
        LOGGER.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
        finishWithCancelled();
    }

    /**
     * Unlike the other cancel paths, every error, auth errors included, only shows a dialog here.
     */
    private void onCancelPrescheduledError(APIError error) {
        LOGGER.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
        showErrorDialog(error, (dialog, which) -> onCancelPrescheduledErrorDismissed(dialog, which));
    }

    /**
     * Re-enables the button that cancelPrescheduledRide disabled and resumes the polling that was
     * stopped when the dialog opened.
     */
    private void onCancelPrescheduledErrorDismissed(DialogInterface dialog, int which) {
        if (cancelPrescheduledView != null) {
            cancelPrescheduledView.setEnabled(true);
        }
        startHeartBeat();
    }

    private void onCancelPrescheduledClicked(View view) {
        showCancelProposalDialog(prescheduledRideId);
    }

    /**
     * The animation and polling are paused while the dialog is open; declining resumes both.
     * lottieView is set only in prebooking mode, which is the only mode that reaches this method.
     */
    private void showCancelProposalDialog(Long prescheduledRideId) {
        lottieView.pauseAnimation();
        stopHeartBeatIfRunning();

        DialogUtils.showDialog(this, null,
                getString(R.string.proposal_cancelled),
                getString(R.string.yes),
                (d, id) -> onCancelProposalConfirmed(prescheduledRideId, d, id),
                getString(R.string.no),
                (d, id) -> onCancelProposalDeclined(d, id),
                false);
    }

    /**
     * Polling is not restarted on confirm; only a failed cancel request restarts it.
     */
    private void onCancelProposalConfirmed(Long prescheduledRideId, DialogInterface d, int id) {
        lottieView.resumeAnimation();
        cancelPrescheduledRide(prescheduledRideId);
    }

    private void onCancelProposalDeclined(DialogInterface d, int id) {
        LOGGER.debug("confirm cancel proposal: declined.");
        lottieView.resumeAnimation();
        startHeartBeat();
        cancelPrescheduledView.setEnabled(true);
    }

    private void cancelPrescheduledRide(Long prescheduledRideId) {
        // Disabled so repeated taps send no second request; re-enabled when the dialog is
        // declined or the request fails.
        if (cancelPrescheduledView != null) {
            cancelPrescheduledView.setEnabled(false);
        }
        withAuthCredentials(credentials -> {
            sendCancelPrescheduledRideRequest(prescheduledRideId, credentials);
        });
    }

    /**
     * Returns true for PENDING_FOR_ASSIGNMENT, with no dialog, and for FAILED_ASSIGNMENT or
     * DELAYED_ASSIGNMENT with an announcement, which is then shown. A true result makes the
     * heartbeat listener skip the ride-status switch for this beat.
     */
    private boolean handleHeartBeatResponse(HeartBeatResponse heartBeatResponse) {
        boolean gotRelevantAnnouncement;

        RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
        HeartBeatStatus pendingRideStatus = ObjectUtils.resolveOrNull(() -> currentRideDetails.getStatus());
        Announcement announcement = heartBeatResponse.getAnnouncement();

        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(pendingRideStatus)) {
            LOGGER.debug("OnHeartBeatResponse PENDING_FOR_ASSIGNMENT");
            gotRelevantAnnouncement = true;
        } else if (HeartBeatStatus.FAILED_ASSIGNMENT.equals(pendingRideStatus) ||
                HeartBeatStatus.DELAYED_ASSIGNMENT.equals(pendingRideStatus)) {
            if (announcement != null) {
                gotRelevantAnnouncement = true;
                showAnnouncement(announcement);
            } else {
                gotRelevantAnnouncement = false;
            }
        } else {
            gotRelevantAnnouncement = false;
        }

        // In prebooking mode the cancel button is visible only while a relevant announcement is in
        // effect, and the prescheduled id is refreshed from the ride details on every beat.
        if (isPrebookingWaitingForDriver) {
            prescheduledRideId = ObjectUtils.resolveOrNull(() -> currentRideDetails.getPrescheduledRideId());
            cancelPrescheduledView.setVisibility(
                    gotRelevantAnnouncement ? View.VISIBLE : View.GONE);
        }
        return gotRelevantAnnouncement;
    }

    /**
     * Polling stops while the announcement is up. Keep waiting resumes it; cancel cancels the
     * prescheduled ride named by the first matching button, or closes with code 4 when no id is
     * found.
     */
    private void showAnnouncement(Announcement announcement) {
        stopHeartBeatIfRunning();

        DefaultAnnouncementDialog.AnnouncementListener announcementListener = new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onKeepWaiting() {
                LOGGER.info("Keep waiting");
                startHeartBeat();
            }

            @Override
            public void onCancel() {
                Long prescheduledRideId = null;
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(button.getAction())) {
                        prescheduledRideId = ObjectUtils.resolveOrNull(() -> button.getActionData().getPrescheduledRideId());
                        break;
                    }
                }

                if (prescheduledRideId != null) {
                    cancelPrescheduledRide(prescheduledRideId);
                } else {
                    finishWithCancelled();
                }
            }
        };

        // If the helper does not show the announcement, the screen closes with code 4 at once.
        if (!AnnouncementHelper.showAnnouncement(this, announcement, announcementListener, null, AccessFromScreenEnum.Proposal)) {
            finishWithCancelled();
        }
    }
}
