/*
 * Startup screen that decides where a launch ends up: the onboarding and login flow, or the map
 * screen. onCreate reads the intent extras, shows the education fragment, and then resumes
 * startup, either straight away or after a permission request. Resuming either loads the rider
 * configuration (when login was requested) or looks up the city. After the city response, an
 * ActionsManager gets a list of pending action keys, and the activity adds itself as that
 * manager's Observer. Network callbacks, or Rx timers that force completion, mark each key done,
 * and update() then routes to the map or to login using rideStatus and the stored credentials. Map
 * launches go through openMapActivity, which gathers state left by earlier steps into the intent
 * and starts the map no sooner than a minimum delay counted from startTimestamp.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import hannover.rider.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.authentication.AuthenticationAnalyticsEvent;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.app.provider.AppRepositories;
import via.rider.components.AlphaModeClickListener;
import via.rider.configurations.TemplatesConfigs;
import via.rider.eventbus.event.LeanplumVariablesLoadedEvent;
import via.rider.exception.TestCrashlyticsNonFatalException;
import via.rider.fragments.EducationFragment;
import via.rider.fragments.OnboardingFragment;
import via.rider.fragments.OnboardingToggles;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotAcquireLockError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.statemachine.utils.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ActionsManager;
import via.rider.managers.ConfigManager;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.SeasonalConfigManager;
import via.rider.managers.SettingsManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RiderStatus;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.radar.bridge.RadarBridge;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.accessibility.VoiceOverAnalyticsLog;
import via.rider.tracking.logs.launch.AppLaunchAnalyticsLog;
import via.rider.util.ContextHelper;
import via.rider.util.DialogUtils;
import via.rider.util.InboxBadgeManager;
import via.rider.util.LocaleChangeHandler;
import via.rider.util.LocationUtils2;
import via.rider.util.PermissionHelper;
import via.rider.util.ServiceAreaCallback;
import via.rider.util.leanplum.LeanplumVariablesWorker;

/**
 * Implements java.util.Observer so it can be registered on the ActionsManager; update() is the
 * single place where the action-driven startup decides between the map and login.
 */
public class HomeActivity extends BaseRiderActivity implements Observer {

    protected static final ViaLogger logger = ViaLogger.getLogger(HomeActivity.class);
    /**
     * Set from the heartbeat's current ride details. update() reads it to choose ACCEPTED_RIDE or
     * NONE, and openMapActivity forwards its string form.
     */
    protected RideStatus rideStatus;
    /**
     * Last successful heartbeat, forwarded whole to the map as its initial heartbeat.
     */
    protected HeartBeatResponse heartBeatResponse;
    /**
     * Created anew on each successful city response. It is set to null just before another
     * activity starts, so later callbacks and timers, which all check for null, stop completing
     * actions.
     */
    protected ActionsManager actionsManager;
    protected UserHelpInfoRepository userHelpInfoRepository;
    /**
     * Works with request code 1, the same code that onRequestPermissionsResult filters on before
     * forwarding results back to this helper.
     */
    private PermissionHelper permissionRequester = new PermissionHelper();
    /**
     * Text from the launching intent, passed unchanged to the map intent when present.
     */
    private Optional<String> messageToRider = Optional.empty();
    /**
     * Starts from the "is_login" extra, and startLoginSignUp also sets it so that method runs only
     * once. It blocks the startup permission request, the Play services resolution and the crash
     * tester.
     */
    protected boolean loginRequested = false;
    /**
     * One-shot flag that goToEducationScreen reads and clears. It is set in onCreate when login
     * was requested outside the logout flow, and by a heartbeat AuthError.
     */
    private boolean showAuthErrorDialog = false;
    /**
     * Taken from the intent and removed from it in onCreate, then cleared once handed to the
     * sign-up screen, so it is used at most once.
     */
    private ProfileDeeplink profileDeeplink;
    public EducationFragment educationFragment = new EducationFragment();
    private OnboardingFragment mainFragment = new OnboardingFragment();
    /**
     * Tracks which fragment occupies the container; the routing checks rely on its instanceof test
     * and isAdded().
     */
    private Fragment currentFragment;
    /**
     * Reference time for the minimum delays in startActivityWithDelay and startLoginSignUp; reset
     * in onCreate.
     */
    private long startTimestamp;

    /**
     * Kept only for an ACCEPTED ride from the heartbeat. openMapActivity uses it once to compute a
     * midpoint and then clears it.
     */
    protected RideInfo rideInfo = null;
    private boolean isAfterLogin = false;

    /**
     * Timer subscriptions from scheduleDelayedAction, disposed together when update() routes.
     */
    private List<Disposable> pendingDisposables;
    private boolean wasLoggedOut;
    private AlphaModeClickListener pendingAlphaModeListener;
    private AlphaModeClickListener crashlyticsTesterListener;
    private boolean useShortDelay;

    /**
     * Reads intent state in a set order and then starts either the login route or the permission
     * and city flow; with a saved state it stops after restoring the layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        // Counts taps on the hidden tester view and sends a test non-fatal exception only when
        // login was requested; onStop resets the count.
        crashlyticsTesterListener = new AlphaModeClickListener(this, 3) {
            @Override
            public void onUnlocked() {
                if (!loginRequested)
                    return;
                sendTestNonFatalCrash();
            }
        };
        findViewById(R.id.rlCrashlyticsTester).setOnClickListener(crashlyticsTesterListener);

        logger.debug("1CLICK_STEP2, onCreate() Splash");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        boolean isNewOnboardingEnabled = OnboardingToggles.isNewOnboardingEnabled();
        findViewById(R.id.llMain).setFitsSystemWindows(isNewOnboardingEnabled);

        pendingDisposables = new ArrayList<>();

        final TemplatesConfigs templatesConfigs = ConfigManager.getTemplatesConfigs();
        if (templatesConfigs != null && !TextUtils.isEmpty(templatesConfigs.getCommonConfigs().getBackgroundStartColor())) {
            // The new onboarding tints the status bar with the configured background start colour;
            // the old one keeps it transparent. Nothing changes when no colour is configured.
            getWindow().setStatusBarColor(isNewOnboardingEnabled ? Color.parseColor(templatesConfigs.getCommonConfigs().getBackgroundStartColor()) : ContextCompat.getColor(this, R.color.transparent));
        }

        final ViaRiderApplication application = ViaRiderApplication.getInstance();
        // Resets the shared ride state so this launch does not reuse state from an earlier one.
        application.getRideState().reset();
        userHelpInfoRepository = new UserHelpInfoRepository(this);

        logger.debug("INBOX_CHECK_BADGE, Hide for starters, HomeActivity");
        // Clears the launcher badge to zero at start; the inbox count is read again later from
        // feature toggles.
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);

        loginRequested = getIntent().getBooleanExtra("is_login", false);
        logger.debug("create login: " + loginRequested);

        // During a logout flow the auth error dialog is not armed; otherwise it is armed whenever
        // login was requested.
        if (mainActionsRepository.isInLogOutFlow()) {
            wasLoggedOut = true;
        } else {
            showAuthErrorDialog = loginRequested;
        }

        // The extra is removed after reading, so later reads of getIntent() do not see it again;
        // the field carries it from here on.
        if (getIntent().hasExtra("profile_deeplink_extra")) {
            profileDeeplink = getIntent().getParcelableExtra("profile_deeplink_extra");
            getIntent().removeExtra("profile_deeplink_extra");
        } else {
            profileDeeplink = null;
        }

        // Passes this launch's deep link data to the attribution library when that framework is
        // configured.
        if (ConfigManager.FrameworksConfig.hasAppsFlyer()) {
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
        }

        // The launch analytics record whether stored credentials already exist.
        final boolean isAuthenticated = credentialsRepository.getCredentials().isPresent();
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AppLaunchAnalyticsLog(isAuthenticated, getIntent()));

        if (AccessibilityUtils.isVoiceOverEnabled()) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new VoiceOverAnalyticsLog());
        }

        // With readAgain false, the default preference values are written only if they were never
        // applied before.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            messageToRider = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
        }

        if (getIntent().hasExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA")) {
            isAfterLogin = getIntent().getBooleanExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", false);
        }

        // When restored from saved state, onCreate returns here. The fragment manager restores the
        // fragment, and the routing, deep link dialog and permission steps below are skipped.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }

            if (!isFinishing()) {
                currentFragment = educationFragment;
                // Executing the pending transaction at once adds the education fragment
                // synchronously, so the isAdded() checks in routeAfterDelay and
                // goToEducationScreen already see it.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }

        // A launcher MAIN intent that lands on an activity which is not the task root closes this
        // copy. The rest of onCreate still runs, and later steps check isFinishing().
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                    logger.debug("CHECK_PLAYSTORE, finish activity");
                    finish();
                }
            }
        }

        // The deep link message is removed once read, so it is shown at most once; an empty
        // message shows no dialog.
        if (getIntent() != null && getIntent().hasExtra("via.rider.activities.HomeActivity.DEEPLINK_MESSAGE_EXTRA")) {
            final String deeplinkMessage = getIntent().getStringExtra("via.rider.activities.HomeActivity.DEEPLINK_MESSAGE_EXTRA");
            getIntent().removeExtra("via.rider.activities.HomeActivity.DEEPLINK_MESSAGE_EXTRA");
            if (!TextUtils.isEmpty(deeplinkMessage)) {
                DialogUtils.showMessageDialog(this, deeplinkMessage, null);
            }
        }

        new RadarBridge(this).setUserId(ContextHelper.getUserId(this));

        // Delays for the map and login routes are measured from here.
        resetStartTimestamp();

        // A requested login routes right away; resumeStartupFlow below then only loads the rider
        // configuration if it is still missing.
        if (loginRequested) {
            routeAfterDelay();
        }

        // A regular launch asks for permissions first and resumes whatever the result; after
        // login, or when login was requested, it resumes at once.
        if (shouldRequestPermissions()) {
            requestPermissionsThen(this::onStartupPermissionResult);
        } else {
            resumeStartupFlow();
        }
    }

    /**
     * True only for a regular app start, neither just after login nor with login requested.
     */
    private boolean shouldRequestPermissions() {
        return !isAfterLogin && !loginRequested;
    }

    /**
     * Chains two animations: when the splash animation ends, the exit animation plays, and either
     * its end or its cancellation opens the onboarding screen, so a cancelled animation still
     * moves on. onStop clears the first listener.
     */
    private void showEducationAfterAnimation() {
        logger.debug("showEducationScreenAfterViaAnimation()");

        educationFragment.setViaAnimationListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                educationFragment.playExitAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator exitAnimation) {
                        goToEducationScreen();
                    }

                    @Override
                    public void onAnimationCancel(Animator exitAnimation) {
                        goToEducationScreen();
                    }
                });
            }
        });
    }

    /**
     * Opens sign-up with the stored profile deep link, then clears it and still swaps in the
     * onboarding fragment underneath.
     */
    private void showEducationAfterDeeplink() {
        logger.debug("showEducationalScreenAfterDeeplink()");
        final Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("profile_deeplink_extra", profileDeeplink);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen);

        startSlideActivity(intent);
        profileDeeplink = null;
        goToEducationScreen();
    }

    /**
     * Enabled or disabled from the configuration callbacks; the null check covers a missing
     * fragment.
     */
    private void setEducationEnabled(boolean enabled) {
        if (educationFragment != null) {
            educationFragment.setEnabled(enabled);
        }
    }

    /**
     * Builds the map intent from fields set during startup. NEW_TASK with CLEAR_TASK replaces the
     * whole task, so this screen is not left behind it.
     */
    private void openMapActivity(RiderStatus status, RideSupplier rideSupplier, boolean hasInternet, final boolean isViaVanWaitingForDriver) {
        logger.debug("ViaRiderApplication, trying open MapActivity");
        final Intent intent = new Intent(this, SettingsManager.getInstance(this).getMapActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Status, ride status and launch-in-ride analytics are added only when a rider status was
        // given; a null status opens the map with none of them.
        if (Optional.ofNullable(status).isPresent()) {
            intent.putExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA", status.toString());
            intent.putExtra("isViaVanWaitingForDriver", isViaVanWaitingForDriver);

            if (rideStatus != null) {
                intent.putExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA", rideStatus.toString());
            }

            if (status.equals(RiderStatus.SEARCHING_FOR_DRIVER)) {
                intent.putExtra("startFromSplash", true);
            }

            if (status.equals(RiderStatus.ACCEPTED_RIDE)) {
                if (riderConfigurationRepository.isInboxEnabled()) {

                    int unreadMessagesCount = InboxBadgeManager.getUnreadCount();
                    // With the inbox enabled, the in-ride launch event records whether any unread
                    // messages exist; otherwise a plain event is logged.
                    AnalyticsLogger.logCustomProperty("Launched app during a ride", "is_unread_msgs", unreadMessagesCount > 0 ? "Yes" : "No", MParticle.EventType.Other);

                    logger.debug("INBOX_CHECK, EVENT_LAUNCH_IN_RIDE = " + unreadMessagesCount);
                } else {
                    AnalyticsLogger.logCustomEvent("Launched app during a ride");
                }
            }
        }

        if (messageToRider.isPresent()) {
            intent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", messageToRider.get());
        }

        if (!hasInternet) {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", true);
        }

        if (rideSupplier != null)
            intent.putExtra("rideSupplier", rideSupplier);

        if (heartBeatResponse != null)
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT", heartBeatResponse);

        // Always forwarded, defaulting to false when the launching intent lacks it.
        intent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));

        // Pass the midpoint between the pickup and the van's current location
        if (rideInfo != null && rideInfo.getOrigin() != null && rideInfo.getVanInfo().getCurrentLocation() != null &&
                rideInfo.getVanInfo().getCurrentLocation().getLatlng() != null) {
            final LatLng originLocation = LocationUtils2.toGoogleLatLng(rideInfo.getOrigin().getLatlng());
            final LatLng vanLocation = LocationUtils2.toGoogleLatLng(rideInfo.getVanInfo().getCurrentLocation().getLatlng());

            if (originLocation != null && vanLocation != null) {
                // A fraction of 0.5 gives the point halfway along the great-circle path between
                // pickup and van.
                final LatLng averageLocation = SphericalUtil.interpolate(originLocation, vanLocation, 0.5);

                intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", averageLocation.latitude);
                intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", averageLocation.longitude);

                logger.debug("CHECK_CURRENT_LOCATION, put extra location_1: " + averageLocation.latitude + ", " + averageLocation.longitude);
            }
        } else {
            // Without a usable ride origin and van location, the activity's current location is
            // sent instead.
            final via.rider.frontend.entity.location.LatLng currentLocation = getCurrentLatLng();

            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", currentLocation.getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", currentLocation.getLng());

            logger.debug("CHECK_CURRENT_LOCATION, put extra location_2: " + currentLocation.getLat() + ", " + currentLocation.getLng());
        }

        // A proposal deep link takes precedence over a page link. Within a page link, a promo code
        // takes precedence over a subscription id.
        if (getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (Parcelable) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        } else if (getIntent().hasExtra("page")) {
            intent.putExtra("page", getIntent().getStringExtra("page"));

            if (getIntent().hasExtra("promo_code")) {
                intent.putExtra("promo_code", getIntent().getStringExtra("promo_code"));
            } else if (getIntent().hasExtra("purchase_subscription_id")) {
                intent.putExtra("purchase_subscription_id", getIntent().getStringExtra("purchase_subscription_id"));
            }
        }

        if (getIntent().hasExtra("~campaign")) {
            intent.putExtra("~campaign", getIntent().getStringExtra("~campaign"));
        }

        // Cleared after use so a later map launch does not reuse a stale ride midpoint.
        rideInfo = null;

        if (profileDeeplink != null) {
            intent.putExtra("profile_deeplink_extra", profileDeeplink);
        }

        if (!isAfterLogin && !loginRequested) { // if regular start of app
            // Only a regular start logs an automatic login; the last value reports kiosk mode.
            AnalyticsTracker.getInstance().trackAnalyticsLog(new AuthenticationAnalyticsEvent(getSignUpTypeValue(), MParticleLoginType.AUTO.getValue(), ConfigManager.KioskModeConfig.isKioskModeEnabled() ? "kiosk" : "null"));
        }

        startActivityWithDelay(intent);
    }

    /**
     * Tells the education fragment that the city arrived, only when that fragment is the current
     * one and still added.
     */
    private void resetEducationFragment() {
        if (currentFragment != null && currentFragment instanceof EducationFragment) {
            if (currentFragment.isAdded()) {
                educationFragment.onCityReceived();
            }
        }
    }

    /**
     * Fallback of 5 seconds (5000 ms) after which the action is treated as complete even without a
     * response.
     */
    private void scheduleBulkAction(String actionKey) {
        long delay = TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS);
        scheduleDelayedAction(actionKey, delay);
    }

    /**
     * The timer emits once on the main thread after the delay and forces the action complete, so a
     * slow or failed request cannot hold up routing. The subscription is kept so update() can
     * cancel it.
     */
    private void scheduleDelayedAction(final String actionKey, long delay) {
        logger.debug("startTimerBulkAction for " + actionKey + " for " + (delay / 1000) + " seconds");

        pendingDisposables.add(
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(t -> {
                            runDelayedAction(actionKey, t);
                        })
        );
    }

    /**
     * Sends a test exception through the application's exception handler, without throwing it.
     */
    private void sendTestNonFatalCrash() {
        logger.debug("Sending test Non-Fatal to crashlytics for version 3.35.1(2073)");
        ViaRiderApplication.getInstance().getExceptionHandler().logException(new TestCrashlyticsNonFatalException());
    }

    /**
     * Disposes every timer still pending and empties the list; the null check covers calls made
     * before onCreate creates it.
     */
    private void disposeBulkActions() {
        if (pendingDisposables != null) {
            for (Disposable disposable : pendingDisposables) {
                if (!disposable.isDisposed()) disposable.dispose();
            }

            pendingDisposables.clear();
        }
    }

    /**
     * The minimum time between startTimestamp and the next screen: 500 ms normally, 1000 ms when
     * useShortDelay is set.
     */
    private long getDelayMillis() {
        if (useShortDelay) {
            return 1000;
        }

        return 500;
    }

    /**
     * Gives the variables request 5000 ms in total, counted from when it was sent. For example, a
     * request sent 1200 ms ago leaves 3800 ms, and a zero timestamp means none was recorded, so
     * the full 5000 ms is used. More than 5000 ms elapsed gives a negative delay, which RxJava's
     * timer treats as zero.
     */
    private long getLeanplumTimeout(long leanplumVariablesRequestTimestamp) {
        long timeoutMillis = 5000;
        if (leanplumVariablesRequestTimestamp == 0) {
            logger.debug("leanplum variables leanplumVariablesRequestTimestemp=0 - taking maximum time");
        } else {
            timeoutMillis = 5000 - (System.currentTimeMillis() - leanplumVariablesRequestTimestamp);
            logger.debug("leanplum variables - taking time difference between total time and time already passed: " + timeoutMillis + " millis");
        }

        return timeoutMillis;
    }

    /**
     * With credentials, first fetches and stores the service area for the city and then opens the
     * map; a service area error still opens the map. Without credentials the map opens directly.
     */
    private void loadServiceAreaThenOpenMap(final RiderStatus riderStatus, final RideSupplier rideSupplier, boolean hasInternet, final boolean isViaVanWaitingForDriver) {
        AuthCredentials credentials = getCredentialsOrPrompt(false);

        if (credentials != null) {
            LocaleChangeHandler.requestServiceArea(getCityId(), new ServiceAreaCallback() {
                @Override
                public void onServiceAreaReceived(ServiceAreaResponse serviceArea) {
                    super.onServiceAreaReceived(serviceArea);

                    AppRepositories.getInstance().getPolygonsRepository().updateServiceAreasResponse(serviceArea);

                    openMapActivity(riderStatus, rideSupplier, hasInternet, isViaVanWaitingForDriver);
                }
            }, credentials, getClientInfo(), (error) -> openMapAfterServiceAreaError(riderStatus, rideSupplier, hasInternet, isViaVanWaitingForDriver, error));
        } else {
            openMapActivity(riderStatus, rideSupplier, hasInternet, isViaVanWaitingForDriver);
        }
    }

    /**
     * Shows the pending auth error dialog once, leaves the logout flow, and replaces the
     * container's fragment with the onboarding fragment.
     */
    private void goToEducationScreen() {
        logger.debug("goToEducationalScreen()");

        if (showAuthErrorDialog) {
            showAuthErrorDialog = false;
            // Pressing OK drops the ride counter, credentials, ride details and ride id, so the
            // next start finds no session.
            DialogUtils.showMessageDialog(this, getResources().getString(R.string.auth_error_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    BaseRepository baseRepository = new RideCounterRepository(getBaseContext());
                    BaseRepository rideRepository = new RideRepository(getBaseContext());
                    baseRepository.drop();
                    credentialsRepository.drop();
                    rideDetailsRepository.drop();
                    rideRepository.drop();
                }
            });
        }

        mainActionsRepository.setInLogOutFlow(false);

        if (!isFinishing()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // Only the old onboarding animates a shared transition from the education fragment,
            // and only when that fragment is still added.
            if (!OnboardingToggles.isNewOnboardingEnabled()) {
                if (currentFragment != null && currentFragment instanceof EducationFragment) {
                    if (currentFragment.isAdded()) {
                        logger.debug("updateFragmentTransaction");
                        mainFragment.setupTransitions();
                        educationFragment.prepareTransaction(transaction);
                    }
                }
            }

            // currentFragment is updated inside the replace call, so later instanceof checks no
            // longer see the education fragment.
            transaction.replace(R.id.fragment_container, currentFragment = mainFragment);

            // Checks again before committing; commitAllowingStateLoss avoids the exception a
            // normal commit throws after state was saved.
            if (!isFinishing() && !isActivityDestroyed()) {
                transaction.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }
    }

    /**
     * Older platform versions are treated as never destroyed.
     */
    private boolean isActivityDestroyed() {
        if (Build.VERSION.SDK_INT >= 18) {
            return isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * The error is not inspected; the map opens without fresh service area data.
     */
    private void openMapAfterServiceAreaError(RiderStatus riderStatus, RideSupplier rideSupplier, boolean hasInternet, boolean isViaVanWaitingForDriver, APIError error) {
        openMapActivity(riderStatus, rideSupplier, hasInternet, isViaVanWaitingForDriver);
    }

    @Override
    public void onConfigError(APIError error) {
        super.onConfigError(error);
        setEducationEnabled(false);
    }

    /**
     * Picks the login-side route. A profile deep link goes to sign-up first. When the education
     * fragment is shown with the new onboarding, no credentials play the animation before
     * onboarding and existing credentials go through startLoginSignUp; every other case opens
     * onboarding directly.
     */
    public void routeAfterDelay() {
        if (profileDeeplink != null) {
            showEducationAfterDeeplink();
        } else {

            if (currentFragment != null && currentFragment instanceof EducationFragment) {
                if (currentFragment.isAdded()) {
                    if (OnboardingToggles.isNewOnboardingEnabled()) {

                        final Optional<AuthCredentials> creds = credentialsRepository.getCredentials();

                        if (!creds.isPresent()) {
                            showEducationAfterAnimation();
                        } else {
                            startLoginSignUp();
                        }

                    } else {
                        goToEducationScreen();
                    }
                } else {
                    goToEducationScreen();
                }
            } else {
                goToEducationScreen();
            }
        }
    }

    /**
     * Both permission callbacks ignore the result and resume startup.
     */
    private void onDeeplinkPermissionResult(Object result) {
        resumeStartupFlow();
    }

    private void onStartupPermissionResult(Object result) {
        resumeStartupFlow();
    }

    /**
     * Waits out the rest of the minimum delay. With a 500 ms delay and a start 200 ms ago,
     * timeLeft is 300 and the launch is posted; at 700 ms ago it is -200, so the map starts at
     * once with its transition suppressed. A timeLeft of exactly 0 takes the posted path.
     */
    protected void startActivityWithDelay(final Intent theIntent) {
        long currentTimestamp = System.currentTimeMillis();
        long delayGiven = getDelayMillis();
        long timeLeft = delayGiven - (currentTimestamp - startTimestamp);

        if (timeLeft < 0) {
            if (isFinishing()) {
                return;
            }
            logger.info("startActivityAfterDelayPassed startActivity, intent = " + theIntent.toString());
            // Dropping the manager here makes later action callbacks and timers do nothing.
            actionsManager = null;
            startActivity(theIntent);
            overridePendingTransition(0, 0);
        } else {
            logger.debug("MapActivity starting after " + timeLeft + "ms delay");

            (new Handler()).postDelayed(() -> startActivityAfterDelay(theIntent), timeLeft);
        }
    }

    /**
     * Runs from the posted handler; a screen already finishing starts nothing.
     */
    private void startActivityAfterDelay(final Intent theIntent) {
        if (isFinishing()) {
            logger.info("startActivityAfterDelayPassed not starting Activity, isFinishing=true");
            return;
        }

        logger.info("startActivityAfterDelayPassed startActivity, postDelayed. intent = " + theIntent.toString());
        actionsManager = null;

        startActivity(theIntent);
    }

    /**
     * Runs at most once, since the flag is set on entry. It waits out the same minimum delay as
     * startActivityWithDelay before calling routeAfterDelay.
     */
    public void startLoginSignUp() {
        if (loginRequested) {
            return;
        }

        loginRequested = true;

        long currentTimestamp = System.currentTimeMillis();
        long delayGiven = getDelayMillis();
        long timeLeft = delayGiven - (currentTimestamp - startTimestamp);

        if (timeLeft < 0) {
            logger.debug("startLoginSignUpActivity() - immediate");
            routeAfterDelay();
        } else {
            logger.debug("startLoginSignUpActivity() - delayed by " + timeLeft + "ms");
            (new Handler()).postDelayed(this::routeAfterDelay, timeLeft);
        }
    }

    /**
     * Forgets the stored ride id and opens the map with no rider status.
     */
    protected void dropRideAndStartMap() {
        logger.debug("BOOK_FLOW, startMapActivity, drop");
        rideRepository.drop();
        startMapActivity(null, false);
    }

    /**
     * Always opens with internet assumed and without a ride supplier.
     */
    protected void startMapActivity(final RiderStatus riderStatus, final boolean isViaVanWaitingForDriver) {
        loadServiceAreaThenOpenMap(riderStatus, null, true, isViaVanWaitingForDriver);
    }

    public boolean getWasLoggedOut() {
        return wasLoggedOut;
    }

    @Override
    public void onConfigLoaded(final GetRiderConfigurationResponse responseObject) {
        super.onConfigLoaded(responseObject);
        setEducationEnabled(true);
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        // Lets the base class handle the failure first; once login has been requested no
        // resolution screen is started.
        super.onApiClientConnectionFailed(connectionResult);

        logger.error("onConnectionFailed()");

        if (loginRequested) {
            return;
        }

        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the automatic deep link screen resumes startup the same way onCreate
        // does, including the permission request on a regular start.
        if (requestCode == getResources().getInteger(R.integer.AutoDeeplinkRequestCode)) {
            if (shouldRequestPermissions()) {
                requestPermissionsThen(this::onDeeplinkPermissionResult);
            } else {
                resumeStartupFlow();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the animation listener keeps a finishing animation from switching fragments
        // while stopped; the tap counters restart from zero.
        educationFragment.setViaAnimationListener(null);

        if (pendingAlphaModeListener != null)
            pendingAlphaModeListener.resetClicks();

        if (crashlyticsTesterListener != null)
            crashlyticsTesterListener.resetClicks();
    }

    /**
     * Handles heartbeat failures. The action is marked complete first so the startup does not wait
     * for it, and the error is then rethrown to dispatch on its type. Java rejects a catch placed
     * after one for its own supertype, so the final APIError branch receives every kind not
     * matched above.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            if (actionsManager != null) {
                actionsManager.completeAction("actionHeartbeat");
            }

            try {
                throw error;
            } catch (AuthError e) {
                // Arms the auth dialog for goToEducationScreen before handing the error to the
                // shared handler.
                showAuthErrorDialog = true;
                AuthErrorHandler.handle(HomeActivity.this, e);
            } catch (UnsupportedAppVersion e) {
                logger.error("HomeActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (CannotAcquireLockError e) {
                logger.error("HomeActivity.OnHeartBeatError CannotAcquireLockError: " + e.getClass().toString() + ": " + e.getMessage());
                dropRideAndStartMap();
            } catch (TException e) {
                logger.error("HomeActivity.OnHeartBeatError TException: " + e.getMessage());
                showErrorDialog(e, null);
            } catch (APIError e) {
                logger.error("HomeActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog(e, this::onDialogOkClicked);
            }
        }

        /**
         * OK on the generic error dialog drops the ride and opens the map.
         */
        private void onDialogOkClicked(DialogInterface dialog, int which) {
            dropRideAndStartMap();
        }
    }

    /**
     * Delivered on the main thread; marks the variables action complete if a manager exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeanplumVariablesLoaded(LeanplumVariablesLoadedEvent event) {
        if (actionsManager != null) {
            actionsManager.completeAction("actionLeanplumVariablesLoad");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The extra is removed before repeating the city lookup, so the same intent does not
        // trigger it twice.
        if (intent.getBooleanExtra("call_get_city_param", false)) {
            logger.debug("onNewIntent call get city");
            intent.removeExtra("call_get_city_param");
            sendGetCityRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, the one used by requestPermissionsThen, is forwarded to the helper.
        if (requestCode == 1) {
            permissionRequester.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * On failure, falls back to the default passenger count and still completes the action, so
     * routing need not wait for the 5-second timer.
     */
    private void onFeatureTogglesError(APIError error) {
        logger.error("Feature toggles onErrorResponse: " + error.getMessage());
        AnalyticsLogger.logCustomEvent("feature_toggle_api_failure");
        featureToggleRepository.setDefaultMaxPassengersCount();

        if (actionsManager != null) {
            actionsManager.completeAction("actionFetchFeatureToggles");
        }
    }

    /**
     * Stores the toggles, then sets the unread badge to zero when the inbox is disabled, before
     * completing the action.
     */
    private void onFeatureTogglesResponse(FeatureTogglesResponse response) {
        logger.debug("Feature toggles onResponse.");
        featureToggleRepository.save(response);

        if (!RiderConfigurationRepository.getInstance(getBaseContext()).isInboxEnabled()) {
            InboxBadgeManager.setUnreadCount(0);
        } else InboxBadgeManager.getUnreadCount();

        if (actionsManager != null) {
            actionsManager.completeAction("actionFetchFeatureToggles");
        }
    }

    /**
     * Saves the current ride id, opens the map at once for a pending search, keeps ride info and
     * status for an active ride, or drops the stored ride when there is none. It then stores the
     * response and completes the heartbeat action.
     */
    protected void onHeartBeatResponse(HeartBeatResponse theHeartBeatResponse) {
        logger.info("OnHeartBeatResponse.onResponse");

        RideDetails rideDetails = null;
        RideDetails rideDetailsResponse = theHeartBeatResponse.getCurrentRideDetails();

        if (rideDetailsResponse != null) {
            logger.debug("BOOK_FLOW, OnHeartBeatResponse, save rideId");
            rideDetails = rideDetailsResponse;
            Long rideId = rideDetailsResponse.getRideId();

            if (rideId != null) {
                rideRepository.save(rideId);
            }
        }

        // A pending SEARCHING_FOR_DRIVER ride opens the map straight away with the heartbeat's
        // ride supplier.
        if (theHeartBeatResponse.getPendingRideStatus() != null && theHeartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {
            loadServiceAreaThenOpenMap(RiderStatus.SEARCHING_FOR_DRIVER, theHeartBeatResponse.getRideSupplier(), true, false);
        } else if ((rideDetails != null) && (rideDetails.getRideStatus() != null)) {
            if (rideDetails.getRideStatus() == RideStatus.ACCEPTED && rideDetailsResponse != null) {
                rideInfo = rideDetailsResponse.getRideInfo();
            }

            if (null == rideRepository.getRideId().orElse(null)
                    && ((rideDetails.getRideStatus() == RideStatus.ACCEPTED) || (rideDetails.getRideStatus() == RideStatus.BOARDED))) {
                logger.debug("BOOK_FLOW, save rideId 1");
                rideRepository.save(rideDetails.getRideId());
            } else {
                final Optional<AuthCredentials> credentialsOptional = credentialsRepository.getCredentials();

                if (credentialsOptional.isPresent()) {
                    final long userId = credentialsOptional.get().getId();
                    final SerializableUserHelpInfo userInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
                    if (null != userInfo) {
                        // A last ride id of -1 marks "nothing to restore", which onGetCityResponse
                        // checks before reloading it.
                        userInfo.setLastRideId(-1L);
                        userHelpInfoRepository.updateUserHelpInfo(userId, userInfo);
                    }
                }
            }

            rideStatus = rideDetails.getRideStatus();
            theHeartBeatResponse.getCurrentRideDetails();

        } else {
            logger.debug("BOOK_FLOW, OnHeartBeatResponse, mRideRepository.drop()");
            rideRepository.drop();
        }

        heartBeatResponse = theHeartBeatResponse;

        if (actionsManager != null) {
            actionsManager.completeAction("actionHeartbeat");
        }
    }

    @Override
    public void update(java.util.Observable observable, Object data) {
        if (observable != null) {
            logger.debug("Observable update() was called");
        } else {
            logger.debug("Observable update() was called for null observer");
        }

        disposeBulkActions();

        if (rideStatus != null) {
            switch (rideStatus) {
                case ACCEPTED:
                case BOARDED:
                    startMapActivity(RiderStatus.ACCEPTED_RIDE, false);
                    break;
                default:
                    startMapActivity(RiderStatus.NONE, false);
                    break;
            }
        } else {
            if (!credentialsRepository.getCredentials().isPresent()) {
                startLoginSignUp();
            } else {
                startMapActivity(RiderStatus.NONE, false);
            }
        }
    }

    /**
     * Later minimum-delay calculations count from this moment.
     */
    public void resetStartTimestamp() {
        logger.debug("resetStartTimestamp()");
        startTimestamp = System.currentTimeMillis();
    }

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse theHeartBeatResponse) {
            onHeartBeatResponse(theHeartBeatResponse);
        }
    }

    /**
     * Continues startup after the city lookup. A failed lookup routes immediately through
     * update(). A successful one builds the pending actions and, depending on credentials and
     * connectivity, sends the heartbeat and toggles requests with fallback timers, or opens the
     * map offline.
     */
    private void onGetCityResponse(boolean success) {
        logger.debug("IGetCityResponse : " + success);

        loadRiderConfiguration();

        if (!success) {
            update(null, null);
            return;
        }

        final Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();

        resetEducationFragment();

        actionsManager = new ActionsManager();
        logger.debug("BOOK_FLOW, add observer");
        actionsManager.addObserver(this);

        // The list is built in an anonymous subclass initializer, so the variables fetch starts
        // while the list is built. The heartbeat is listed only with credentials; toggles are
        // always listed.
        ArrayList<String> actionsList = new ArrayList<String>() {{
            if (ConfigManager.FrameworksConfig.hasLeanplum()) {
                add("actionLeanplumVariablesLoad");
                LeanplumVariablesWorker.getInstance().fetchVariables();
            }

            if (credentials.isPresent()) {
                add("actionHeartbeat");
            }

            add("actionFetchFeatureToggles");
        }};

        // The pending keys are set before any request is sent or timer scheduled, so every
        // completion finds its key already registered.
        actionsManager.setPendingActions(actionsList);

        if (credentials.isPresent() && ConnectivityUtils.isConnected(getBaseContext())) {
            //fetch account only if needed
            if (!ObjectUtils.resolve(() -> ViaRiderApplication.getInstance().getSessionManager().getAccountResponse()).isPresent()) {
                new GetAccountRequest(credentials.get(), getCityId(), getClientInfo(), false,
                        response -> {
                            logger.debug("HomeActivity: account received.");
                            ViaRiderApplication.getInstance().getSessionManager().setAccountResponse(response);
                        },
                        error -> {
                            logger.error("HomeActivity: can't get account.", error);
                        }).send();
            }

            try {
                SeasonalConfigManager.getInstance().load(this);
            } catch (IllegalStateException e) {
                logger.error("Error while trying to load Seasonal config", e);
            }

            if (ConfigManager.FrameworksConfig.hasAppsFlyer()) {
                AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(credentials.get().getId()));
            }

            Long rideId = rideRepository.getRideId().orElse(null);
            logger.debug(String.format("ride ID: %s", rideId));
            // With no stored ride id, the user's last ride id is restored unless it is the -1
            // marker.
            if (rideId == null) {
                final SerializableUserHelpInfo userInfo = userHelpInfoRepository.getUserHelpInfoById(credentials.get().getId());
                if (null != userInfo) {
                    if (userInfo.getLastRideId() != -1L) {
                        rideRepository.save(userInfo.getLastRideId());
                    }
                }
            }

            logger.debug("1CLICK_STEP2, send Heartbeat");

            // The heartbeat has no fallback timer; its response and error listeners both complete
            // its action.
            HeartBeatManager.getInstance().sendHeartBeat(getBaseContext(), credentials.get(), true, getCityId(), null, null, false, new RequestFailureInvestigation(getClass(), "sendRequests"), 10000L,
                    RetryPolicy.newBuilder().withInitialDelay(0).withRetryMultiplier(1).withMaxRetries(3).build(), new HeartBeatResponseListener(), new HeartBeatErrorListener());
            fetchFeatureToggles();

            // Only toggles get the fixed 5-second fallback; the variables action gets the
            // remaining budget below.
            scheduleBulkAction("actionFetchFeatureToggles");

            if (ConfigManager.FrameworksConfig.hasLeanplum() && actionsManager != null) {
                long leanplumVariablesRequestTimestamp = LeanplumVariablesWorker.getInstance().getRequestTimestamp();
                logger.debug("leanplum variables request: " + (System.currentTimeMillis() - leanplumVariablesRequestTimestamp) + "ms ago");

                long leanplumTimeout = getLeanplumTimeout(leanplumVariablesRequestTimestamp);
                scheduleDelayedAction("actionLeanplumVariablesLoad", leanplumTimeout);

                // Already-loaded variables complete the action at once instead of waiting for the
                // event or the timer.
                if (LeanplumVariablesWorker.getInstance().isLoaded()) {
                    logger.debug("leanplum variables already loaded");
                    actionsManager.completeAction("actionLeanplumVariablesLoad");
                }
            }
        } else if (credentials.isPresent() && !ConnectivityUtils.isConnected(getBaseContext())) {
            // With credentials but no connection, the map opens offline without waiting for any
            // action.
            loadServiceAreaThenOpenMap(null, null, false, false);
        } else {
            if (ConnectivityUtils.isConnected(getBaseContext())) {
                scheduleBulkAction("actionFetchFeatureToggles");
                fetchFeatureToggles();

                if (ConfigManager.FrameworksConfig.hasLeanplum() && actionsManager != null) {
                    scheduleDelayedAction("actionLeanplumVariablesLoad", getLeanplumTimeout(LeanplumVariablesWorker.getInstance().getRequestTimestamp()));
                    if (LeanplumVariablesWorker.getInstance().isLoaded()) {
                        actionsManager.completeAction("actionLeanplumVariablesLoad");
                    }
                }
            }
        }
    }

    /**
     * Called when a fallback timer fires; it completes the action only if no response did so
     * first, so no action is completed twice.
     */
    private void runDelayedAction(String actionKey, Long elapsedTime) throws Exception {
        if (actionsManager != null) {
            logger.debug("Action " + actionKey + " is delayed, skipping it");

            if (!actionsManager.isActionCompleted(actionKey)) {
                actionsManager.completeAction(actionKey);
                logger.debug("Action " + actionKey + " finished");
            }
        }
    }

    private void fetchFeatureToggles() {
        final Optional<AuthCredentials> credentials = credentialsRepository.getCredentials();

        // Requested without credentials when none are stored.
        new FeatureTogglesRequest(credentials.isPresent() ? credentials.get() : null, getCityId(), getClientInfo(), RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS,
                response -> onFeatureTogglesResponse(response),
                error -> onFeatureTogglesError(error))
                .setFailureInvestigation(new RequestFailureInvestigation(getClass(), "requestFeatureToggles"))
                .send();
    }

    private void requestPermissionsThen(ActionCallback proceed) {
        logger.debug("HomeActivity : requestPermissions()");
        // The callback ignores the granted and denied lists and always proceeds.
        permissionRequester.requestPermissions(this, 1, (requestCode, granted, denied) -> proceed.call(null), PermissionHelper.DEFAULT_PERMISSIONS);
    }

    private void sendGetCityRequest() {
        requestLocationCity(success -> onGetCityResponse(success), new RequestFailureInvestigation(getClass(), "sendRequests"), false);
    }

    /**
     * When login was requested, only the rider configuration is loaded, and only if none arrived
     * this session; otherwise the city lookup starts the action flow.
     */
    private void resumeStartupFlow() {
        if (loginRequested) {
            if (!RiderConfigurationRepository.getInstance(this).wasResponseReceivedInCurrentSession()) {
                loadRiderConfiguration();
            }
        } else {
            sendGetCityRequest();
        }
    }

}
