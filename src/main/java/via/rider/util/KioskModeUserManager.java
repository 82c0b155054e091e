package via.rider.util;

import android.app.Activity;

import com.mparticle.MParticle;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog;
import via.rider.dialog.KioskModeCountdownDialog;
import via.rider.eventbus.event.IsHereConfirmedEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.managers.ConfigManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RideRepository;
import via.rider.util.login.LoginNavigator;

/**
 * Responsible for Kiosk Mode feature.
 * Keep tracking of user's inactivity.
 * Show appropriate dialogs to the user, and logout them, if necessary.
 */
public class KioskModeUserManager {

    private static final ViaLogger logger = ViaLogger.getLogger(KioskModeUserManager.class);

    private static KioskModeUserManager instance;

    private CredentialsRepository credentialsRepository;
    private ABTestingRepository abTestingRepository;

    private RideRepository rideRepository;

    /**
     * Every resetIdle pushes a value here, and createIdleObservable derives the idle signal from
     * these values.
     */
    private final PublishSubject<Long> idleSubject = PublishSubject.create();
    private Disposable userInactivityTimer;
    private Disposable inactivityCountdownTimer;
    private Disposable waitAfterBookingTimer;
    private Disposable afterBookingCountdownTimer;

    /**
     * While paused, logout only sets logoutPending. The next onActivityResume then runs
     * logout(true).
     */
    private boolean paused;
    private boolean logoutPending;
    /**
     * Only one activity is tracked. Lifecycle callbacks match it by class name, so another
     * instance of the same class counts as current.
     */
    private BaseRiderActivity currentActivity;
    private KioskModeCountdownDialog inactivityDialog;
    private KioskModeCountdownDialog afterBookingDialog;


    /**
     * A private Constructor prevents any other
     * class from instantiating.
     */
    private KioskModeUserManager() {
        // The repositories are built from the application instance, so the constructor must run
        // after the application exists.
        credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
        abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        rideRepository = new RideRepository(ViaRiderApplication.getInstance());
    }

    /**
     * The logout timeout has completed. Logout the user.
     */
    private void logoutOnInactivityTimeout() throws Exception {
        logout(true);
        logger.debug("startInactivityCountdownTimer, LOGOUT, out of time");
    }

    /**
     * Shows the inactivity dialog when the inactivity countdown starts.
     *
     * @param countdown count in seconds until logout.
     */
    private void onInactivityCountdownTick(int countdown, Disposable d) throws Exception {
        // With no live activity the dialog is skipped. The countdown is not cancelled, so its
        // timeout handler still logs out.
        if (currentActivity != null && !currentActivity.isFinishing()) {
            showInactivityCountdownDialog(countdown);
        }
    }

    /**
     * Logs the user out when the inactivity countdown fails.
     */
    private void onInactivityTimerError(Throwable throwable) throws Exception {
        logout(true);
        logger.debug("startInactivityCountdownTimer, Error");
    }

    /**
     * Called once the user has been idle for the inactivity timeout; starts the inactivity countdown.
     */
    private void onIdleTick(Long aLong) throws Exception {
        // startInactivityCountdownTimer stops any running countdown first, so repeated idle ticks
        // restart the countdown rather than stacking.
        startInactivityCountdownTimer();
    }

    /**
     * Resets the idle state shortly after the inactivity monitoring is subscribed.
     */
    private void resetIdleAfterDelay(Disposable d) throws Exception {
        // Pushes a first activity report 100 ms after subscribing, so the idle observable gets a
        // value even with no user input.
        Completable.timer(100L, TimeUnit.MILLISECONDS).doOnComplete(this::resetIdle).subscribe();
    }

    /**
     * Shows a countdown dialog in order to remind the user that he will be logout in 'countdown' seconds.
     *
     * @param countdown count in seconds until logout.
     */
    private void showAfterBookingCountdownDialog(final int countdown) {
        if (currentActivity != null && !currentActivity.isFinishing()) {

            afterBookingDialog = new KioskModeCountdownDialog(currentActivity,
                    KioskModeCountdownDialog.KioskDialogType.AFTER_BOOKING, countdown, new KioskModeCountdownDialog.KioskCountdownListener() {
                @Override
                public void onPositiveClick() {
                    logger.debug("onShowAfterBookingCountdownDialog, wait");
                    // startWaitAfterBookingTimer disposed the idle monitor, so this call recreates
                    // it.
                    stopAfterBookingCountdownTimer();
                    startUserInactivityMonitoring();
                }

                @Override
                public void onNegativeClick() {
                    // false records the logout reason as Manual.
                    logout(false);
                    logger.debug("onShowAfterBookingCountdownDialog, logout");
                }
            });
            logger.debug("showAfterBookingCountdownDialog");
            AnalyticsLogger.logCustomProperty("kiosk_completed_booking_logout_impression", MParticle.EventType.Other,
                    new HashMap<String, String>() {{
                        // A missing ride id is logged as the literal text "null".
                        put("ride_id", rideRepository.getRideId().isPresent() ? String.valueOf((Object) rideRepository.getRideId().orElse(null)) : "null");
                    }});

            showCountdownDialog(afterBookingDialog);

        }
    }

    /**
     * Show a countdown dialog for {@link KioskModeUserManager#inactivityDialog} or {@link KioskModeUserManager#afterBookingDialog dialogs}
     */
    private void showCountdownDialog(KioskModeCountdownDialog dialog) {
        // The dialog is shown on success and also when preparation fails, so an error while hiding
        // the keyboard never suppresses the warning.
        prepareForDialog()
                .doOnComplete(() -> showDialog(dialog))
                .doOnError(e -> onShowDialogError(dialog, e))
                .subscribe();
    }


    /**
     * Shows a countdown dialog in order to remind the user that he will be logout in 'countdown' seconds.
     *
     * @param countdown count in seconds until logout.
     */
    private void showInactivityCountdownDialog(int countdown) {
        if (currentActivity != null && !currentActivity.isFinishing()) {

            inactivityDialog = new KioskModeCountdownDialog(currentActivity, KioskModeCountdownDialog.KioskDialogType.INACTIVITY, countdown, new KioskModeCountdownDialog.KioskCountdownListener() {
                @Override
                public void onPositiveClick() {
                    // Stops the countdown, reports activity so the idle timeout restarts, then
                    // broadcasts IsHereConfirmedEvent.
                    stopInactivityCountdownTimer();
                    resetIdle();
                    ViaRiderApplication.getInstance().getEventBus().post(new IsHereConfirmedEvent());
                    logger.debug("startInactivityCountdownTimer, Confirm: Is Here");
                }

                @Override
                public void onNegativeClick() {
                    logout(false);
                    logger.debug("startInactivityCountdownTimer, LOGOUT, click NO");
                }
            });

            logger.debug("showUserInactivityCountdownDialog");
            AnalyticsLogger.logCustomEvent("kiosk_inactivity_logout_impression");

            showCountdownDialog(inactivityDialog);
        }
    }

    /**
     * Starts a countdown timer to check if the user wants to wait after booking process
     */
    private void startAfterBookingCountdownTimer() {
        logger.debug("startAfterBookingCountdownTimer");
        // The old countdown is stopped first, so only one exists. The duration is read once and
        // passed to the tick handler, so the dialog shows the same value the timer uses.
        stopAfterBookingCountdownTimer();
        final int countdown = getAfterBookingCountdownDuration();

        afterBookingCountdownTimer = Completable.timer(countdown, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete(this::onAfterBookingTimeout)
                .doOnSubscribe(d -> onAfterBookingCountdownTick(countdown, d))
                .doOnError(this::onAfterBookingTimerError)
                .subscribe();
    }

    /**
     * Starts a countdown timer to check whether the user wants to extend their inactivity.
     */
    private void startInactivityCountdownTimer() {
        logger.debug("startInactivityCountdownTimer");
        // The old countdown is stopped first, and the duration is read once, as in the
        // after-booking countdown.
        stopInactivityCountdownTimer();
        final int countdown = getInactivityCountdownDuration();

        inactivityCountdownTimer = Completable.timer(countdown, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete(this::logoutOnInactivityTimeout)
                .doOnSubscribe(d -> onInactivityCountdownTick(countdown, d))
                .doOnError(this::onInactivityTimerError)
                .subscribe();

    }

    /**
     * Destroys a countdown timers if exists.
     */
    private void stopAfterBookingCountdownTimer() {
        logger.debug("stopAfterBookingCountdownTimer");
        // The reference is cleared only when it was still live; an already disposed one is kept.
        if (afterBookingCountdownTimer != null && !afterBookingCountdownTimer.isDisposed()) {
            afterBookingCountdownTimer.dispose();
            afterBookingCountdownTimer = null;
        }
    }

    /**
     * Destroys a countdown timers if exists.
     */
    private void stopInactivityCountdownTimer() {
        logger.debug("stopInactivityCountdownTimer");
        if (inactivityCountdownTimer != null && !inactivityCountdownTimer.isDisposed()) {
            inactivityCountdownTimer.dispose();
            inactivityCountdownTimer = null;
        }
    }

    /**
     * Destroys a user inactivity timers if exists.
     */
    private void stopUserInactivityTimer() {
        logger.debug("stopUserInactivityTimer");
        if (userInactivityTimer != null && !userInactivityTimer.isDisposed()) {
            userInactivityTimer.dispose();
            userInactivityTimer = null;
        }
    }

    /**
     * Gets the wait after booking duration.
     *
     * @return duration in seconds.
     */
    private int getAfterBookingTimeoutDuration() {
        // All durations are in seconds. They come from A/B variables, with the RiderConsts values
        // as defaults.
        return abTestingRepository.getABIntegerVariable("KioskAfterBookingTimeoutDuration", RiderConsts.DEFAULT_KIOSK_AFTER_BOOKING_TIMEOUT_DURATION);
    }

    /**
     * Gets the after booking countdown duration.
     *
     * @return duration in seconds.
     */
    private int getAfterBookingCountdownDuration() {
        return abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterBooking", RiderConsts.DEFAULT_KIOSK_COUNTDOWN_DURATION_AFTER_BOOKING);
    }

    /**
     * Gets the inactivity countdown duration.
     *
     * @return duration in seconds.
     */
    private int getInactivityCountdownDuration() {
        return abTestingRepository.getABIntegerVariable("KioskCountdownDurationAfterInactivity", RiderConsts.DEFAULT_KIOSK_COUNTDOWN_DURATION_AFTER_INACTIVITY);
    }

    /**
     * Gets the inactivity timeout duration.
     *
     * @return duration in seconds.
     */
    private int getInactivityTimeoutDuration() {
        return abTestingRepository.getABIntegerVariable("KioskInactivityTimeoutDuration", RiderConsts.DEFAULT_KIOSK_INACTIVITY_TIMEOUT_DURATION);
    }

    /**
     * Singleton
     */
    public static KioskModeUserManager getInstance() {
        if (instance == null) {
            instance = new KioskModeUserManager();
        }
        return instance;
    }

    /**
     * Creates user's inactivity observable, which emits once no activity was reported for the inactivity timeout.
     *
     * @return user's inactivity rx observable.
     */
    private Observable<Long> createIdleObservable() {
        return idleSubject.debounce(getInactivityTimeoutDuration(), TimeUnit.SECONDS)
                .doOnNext(d -> logger.debug("idle"));
    }

    /**
     * Dismiss dialog if exists.
     */
    private void dismissAfterBookingDialog() {
        if (afterBookingDialog != null) {
            afterBookingDialog.dismiss();
        }
    }

    /**
     * Prepares for the dialog to open.
     * Checks if the keyboard is open in order to hide it, with a short delay, before showing the dialog.
     */
    private Completable prepareForDialog() {
        // Hides an open keyboard, then waits 120 ms before the dialog. With no keyboard there is
        // no wait.
        if (currentActivity != null && !currentActivity.isFinishing() && KeyboardVisibilityUtils.isKeyboardOpen(currentActivity)) {
            KeyboardUtils.hideKeyboard(currentActivity);

            return Completable.timer(120L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
        }
        return Completable.complete()
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Dismiss dialog if exists.
     */
    private void dismissInactivityDialog() {
        if (inactivityDialog != null) {
            inactivityDialog.dismiss();
        }
    }

    /**
     * Checks if dialog is showing.
     *
     * @return true if dialog showing, false otherwise.
     */
    public boolean isDialogShowing() {
        // Only the inactivity dialog is considered; the after-booking dialog is ignored.
        return inactivityDialog != null && inactivityDialog.isShowing();
    }

    /**
     * Checks if user is logged in.
     *
     * @return true if user logged in, false otherwise.
     */
    private boolean isUserLoggedIn() {
        // Needs both a tracked activity and stored credentials. Once logout clears
        // currentActivity, resetIdle does nothing until the next resume.
        return currentActivity != null && credentialsRepository.getCredentials().isPresent();
    }

    /**
     * Show's alert dialog.
     *
     * @param alertDialog - dialog to show.
     */
    private void showDialog(KioskModeCountdownDialog alertDialog) throws Exception {
        if (currentActivity != null && !currentActivity.isFinishing() && alertDialog != null) {
            logger.debug("showDialog success");
            alertDialog.show();
        }
    }

    /**
     * Handles error in dialog preparation and shows the dialog anyway.
     * @param e error.
     */
    private void onShowDialogError(KioskModeCountdownDialog alertDialog, Throwable e) throws Exception {
        logger.debug("showDialog error: " + e);
        if (currentActivity != null && !currentActivity.isFinishing() && alertDialog != null) {
            alertDialog.show();
        }
    }

    /**
     * Logs the user out when the after booking countdown fails.
     */
    private void onAfterBookingTimerError(Throwable throwable) throws Exception {
        logout(true);
        logger.debug("startAfterBookingCountdownTimer, Error");
    }

    /**
     * The logout countdown has completed. Logout the user.
     */
    private void onAfterBookingTimeout() throws Exception {
        logout(true);
        logger.debug("startAfterBookingCountdownTimer, LOGOUT, out of time");
    }

    /**
     * Shows the after booking dialog when the after booking countdown starts.
     *
     * @param countdown count in seconds until logout.
     */
    private void onAfterBookingCountdownTick(int countdown, Disposable d) throws Exception {
        showAfterBookingCountdownDialog(countdown);
    }

    /**
     * Logout user, or defer it while the activity is paused; stops all timers, dismisses dialogs and navigates to login.
     */
    public void logout(boolean fromUserInactivity) {

        // The analytics log below runs on both branches. A deferred logout that onActivityResume
        // later completes is therefore logged again, with reason Auto.
        if (paused) {
            logger.debug("logout, wait");
            logoutPending = true;
        } else {

            logger.debug("logout");
            logoutPending = false;

            // Timers are stopped before dialogs close and navigation starts, so no countdown can
            // trigger another logout meanwhile.
            stopUserInactivityMonitoring();

            dismissInactivityDialog();

            dismissAfterBookingDialog();

            if (currentActivity != null && !currentActivity.isFinishing()) {
                LoginNavigator.navigateToLogin(currentActivity, false);
            }
            // Cleared so isUserLoggedIn stays false until the next resume sets an activity.
            currentActivity = null;
        }
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LogoutSuccessAnalyticsLog(
                fromUserInactivity ? LogoutSuccessAnalyticsLog.LogoutReason.Auto : LogoutSuccessAnalyticsLog.LogoutReason.Manual));
    }

    /**
     * Destroy lifecycle events of the activity.
     * On activity destroy - remove current activity reference.
     *
     * @param activity to clear.
     */
    public void onActivityDestroy(Activity activity) {

        if (ConfigManager.KioskModeConfig.isKioskModeEnabled()) {
            logger.debug("onActivityDestroy " + activity.getClass().getName());
            // Matched by class name, not instance. paused is reset so a later logout is not
            // deferred with no resume to finish it.
            if (currentActivity != null && currentActivity.getClass().getName().equals(activity.getClass().getName())) {
                paused = false;
                if (isUserLoggedIn()) {
                    stopUserInactivityMonitoring();
                }
                currentActivity = null;
            }
        }
    }

    /**
     * Handles lifecycle events of the activity.
     * On activity pause - set pause state as true to inform dependency.
     *
     * @param activity to handle.
     */
    public void onActivityPause(Activity activity) {

        if (ConfigManager.KioskModeConfig.isKioskModeEnabled()) {
            logger.debug("onActivityPause " + activity.getClass().getName());

            // A pause of any other activity class is ignored.
            if (currentActivity != null && currentActivity.getClass().getName().equals(activity.getClass().getName())) {
                paused = true;
            }

        }
    }

    /**
     * Handles lifecycle events of the activity.
     * On activity resume - set current activity and if a logout event exists then run it,
     * otherwise restart timers for user inactivity monitoring.
     *
     * @param activity to handle.
     */
    public void onActivityResume(BaseRiderActivity activity) {

        if (ConfigManager.KioskModeConfig.isKioskModeEnabled()) {
            logger.debug("onActivityResume " + activity.getClass().getName());

            // Pause is cleared before a pending logout, so logout runs instead of being deferred
            // again.
            paused = false;

            currentActivity = activity;

            if (logoutPending) {
                logout(true);
            } else {
                if (isUserLoggedIn()) {
                    startUserInactivityMonitoring();
                } else {
                    // With no signed-in user the reference is dropped and every timer stops.
                    currentActivity = null;
                    stopUserInactivityMonitoring();
                }
            }
        }
    }

    /**
     * Reports user activity, which restarts the idle timeout.
     */
    public void resetIdle() {

        if (isUserLoggedIn()) {
            // The value is never read; any emission counts as activity.
            idleSubject.onNext(1L);
        }
    }

    /**
     * Start user inactivity monitoring.
     */
    public void startUserInactivityMonitoring() {
        logger.debug("startUserInactivityMonitoring");

        // Returns when a live monitor exists. A stopped monitor is recreated and subscribes to
        // idleSubject again.
        if (userInactivityTimer != null && !userInactivityTimer.isDisposed()) {
            return;
        }

        userInactivityTimer = createIdleObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onIdleTick)
                .doOnError(providedError -> logger.debug("error: " + providedError))
                .doOnSubscribe(this::resetIdleAfterDelay)
                .subscribe();
    }

    /**
     * Starts countdown timer to check if app should logout user.
     */
    public void startWaitAfterBookingTimer() {
        logger.debug("startWaitAfterBookingTimer");
        // Only the idle monitor stops here; a running inactivity countdown keeps going.
        stopUserInactivityTimer();
        stopWaitAfterBooking();

        // When the wait ends, the after-booking countdown starts. Errors here are only logged and
        // do not log out, unlike the countdown's own error handler.
        waitAfterBookingTimer = Completable.timer(getAfterBookingTimeoutDuration(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .doOnComplete(KioskModeUserManager.this::startAfterBookingCountdownTimer)
                .doOnError(error -> logger.debug("error: " + error))
                .subscribe();

    }

    /**
     * Stops all timers.
     */
    public void stopUserInactivityMonitoring() {
        logger.debug("stopUserInactivityMonitoring");

        stopUserInactivityTimer();
        stopInactivityCountdownTimer();
        stopWaitAfterBooking();
        stopAfterBookingCountdownTimer();
    }

    /**
     * Stops a countdown timer to check if the user wants to wait after booking process
     */
    public void stopWaitAfterBooking() {
        logger.debug("stopWaitAfterBooking");
        if (waitAfterBookingTimer != null && !waitAfterBookingTimer.isDisposed()) {
            waitAfterBookingTimer.dispose();
            waitAfterBookingTimer = null;
        }
    }
}
