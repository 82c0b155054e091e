/*
 * Shared base for the rider screens, covering repositories, location and city lookup, start
 * gating, analytics identity and in-app updates. onCreate builds the update view model and the
 * repositories that every other method here reads. onResume and onPause register and unregister
 * the connectivity and location-provider receivers, toggle keep-screen-on and notify the kiosk
 * manager. A city lookup runs from a location through a connectivity check, a GetCityRequest and,
 * once a city arrives, LocaleChangeHandler, whose callbacks store share settings, the account,
 * feature toggles, configuration and service areas. Activity starts go through
 * activityStartAllowed, which is set in onStart and cleared in onStop. An UnsupportedAppVersion
 * error leads to a Play in-app update flow under request code 2020, with a store dialog when the
 * update is dismissed.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.leanplum.Leanplum;
import com.lokalise.sdk.LokaliseContextWrapper;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import hannover.rider.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.AppUpdateListener;
import via.rider.callbacks.BooleanListener;
import via.rider.callbacks.MapClickListener;
import via.rider.callbacks.PlayServicesListener;
import via.rider.callbacks.RiderConfigListener;
import via.rider.components.ActionBanner;
import via.rider.eventbus.event.AttributionErrorEvent;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.AccountInactiveError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.GetRiderConfigurationsRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.managers.PaymentMethodsCache;
import via.rider.managers.ResponseManager;
import via.rider.managers.SettingsManager;
import via.rider.model.RiderStatus;
import via.rider.model.viewModel.AppUpdateViewModel;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.analytics.logs.ServiceFailureLog;
import via.rider.util.ContentViewHelper;
import via.rider.util.ContextHelper;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.KioskModeUserManager;
import via.rider.util.LocaleChangeHandler;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.rider.util.login.LoginNavigator;
import via.rider.util.MParticleUtils;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Implements PlayServicesListener and RiderConfigListener itself, so fetchRiderConfiguration can
 * feed its own onConfigLoaded and onConfigError before or after a caller's listener, and
 * subclasses inherit the Google API client logging.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseRiderActivity extends AppCompatActivity implements PlayServicesListener, RiderConfigListener {

    private static final ViaLogger logger = ViaLogger.getLogger(BaseRiderActivity.class);

    /**
     * Handed out live by getPendingActions; nothing in this class adds to it or drains it.
     * LinkedBlockingQueue lets it be touched from more than one thread without external locking.
     */
    private final Queue<ActionBanner> pendingActions = new LinkedBlockingQueue<>();

    // Activities are only started while this is true; it is set while the activity is started.
    protected boolean activityStartAllowed = false;
    // When false, the next startActivityForResult runs even if starts are not allowed.
    protected boolean activityStartRetryAllowed = true;

    /**
     * Set from the SettingsManager singleton in onCreate; null until then.
     */
    protected SettingsManager appStateManager;

    /**
     * Static, so a bitmap stored by one activity instance can be read by any other instance of any
     * subclass until it is replaced.
     */
    private static Bitmap sharedBitmap;

    /**
     * The cost of the rider's last ride as the last heartbeat told it; null when it had none.
     */
    private static Double lastRideCost;

    /**
     * Static, so it needs no activity. It combines the LocationProvider singleton with the city
     * saved in the app-wide CityRepository and may return null, which getInitialMapLocation and
     * updateMParticleUser check for.
     */
    public static LatLng getCurrentLatLng() {
        return LocationUtils2.getLastKnownLatLng(LocationProvider.getInstance(),
                AppRepositories.getInstance().getCityRepository().getCity());
    }

    /**
     * The repositories are assigned in onCreate and are null before it. Most are new per activity;
     * the rider configuration and main actions repositories come from getInstance.
     */
    protected CityRepository cityRepository;
    protected CredentialsRepository credentialsRepository;
    protected RideRepository rideRepository;
    protected LoginEmailRepository loginEmailRepository;
    protected NewViaPassRepository newViaPassRepository;
    protected FeatureToggleRepository featureToggleRepository;
    /**
     * Private because it backs the isUserInfoChanged check that gates the Leanplum, mParticle and
     * save paths below.
     */
    private UserInfoRepository userInfoRepository;
    protected RideDetailsRepository rideDetailsRepository;
    protected RiderConfigurationRepository riderConfigurationRepository;
    protected MainActionsRepository mainActionsRepository;
    protected ShareConfigurationRepository shareConfigurationRepository;
    protected UserPhotoRepository userPhotoRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;

    /**
     * Filled lazily by getAppsFlyerUid and then reused.
     */
    private String appsFlyerUid;

    /**
     * Read by saveCityAndUser; it is never assigned in this class.
     */
    protected RiderStatus riderStatus;

    /**
     * Registered in onResume and unregistered in onPause, so it only reports while the activity is
     * in the foreground.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore the initial sticky broadcast
            if (!isInitialStickyBroadcast()) {
                // CONNECTIVITY_ACTION is sticky, so registering in each onResume redelivers the
                // last state at once. Skipping that delivery keeps onNetworkConnected for real
                // changes after resume.
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                // A connected active network or a connected mobile network is treated as
                // connected.
                if ((activeNetwork != null && activeNetwork.isConnected()) || (mobile != null && mobile.isConnected())) {
                    logger.debug("connected to internet");
                    onNetworkConnected();
                }
            }
        }
    };

    /**
     * Also limited to onResume through onPause. It reads the current location-services state
     * rather than the intent extras and calls one of two hooks, which are empty here.
     */
    private BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits this receiver to the providers-changed action; this check
            // also rules out a null or empty action before matches is called.
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (isLocationEnabled()) {
                    onLocationProvidersEnabled();
                } else {
                    onLocationProvidersDisabled();
                }
            }
        }
    };

    /**
     * Scoped to this activity through ViewModelProvider and created first in onCreate, because
     * onResume and handleAppUpdateError both call it.
     */
    private AppUpdateViewModel viewModel;

    /**
     * Static and shared by every instance; passing null clears it.
     */
    public static void setLastRideCost(@Nullable Double rideCost) {
        lastRideCost = rideCost;
    }

    protected static Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    protected static void setSharedBitmap(Bitmap bitmap) {
        BaseRiderActivity.sharedBitmap = bitmap;
    }

    /**
     * Goes through getCity and the cityRepository field, so it is usable only after onCreate.
     */
    @SuppressWarnings("unused")
    @Nullable
    public Long getCityId() {
        return getCity().getCityId();
    }

    /**
     * The city is stored only when no ride id is saved and the rider is not in REQUESTED_RIDE, so
     * a lookup during a ride does not replace the saved city. The mParticle city attribute is
     * updated in every case.
     */
    public void saveCityAndUser(City city) {
        if (!rideRepository.getRideId().isPresent() && riderStatus != RiderStatus.REQUESTED_RIDE) {
            logger.debug("Saving city id (assume ride id is not exists - user is not on the ride");
            cityRepository.saveCity(city);
        }
        updateMParticleCity(city);
    }

    private void updateMParticleCity(City city) {
        // resolveOrNull yields null instead of failing when the MParticle instance or its current
        // user is not available.
        MParticleUser mParticleUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        // Does nothing when there is no current user or no city.
        if (mParticleUser != null && city != null && mParticleUser.getUserAttributes().get("city_id") != city.getCityId()) {
            mParticleUser.setUserAttribute("city_id", city.getCityId());
        }
    }

    @SuppressWarnings("unused")
    public City getCity() {
        return cityRepository.getCity();
    }

    /**
     * A new ContextHelper is built from the base context on every call, so each request gets
     * freshly computed client info.
     */
    public ClientInfo getClientInfo() {
        return new ContextHelper(getBaseContext()).getClientInfo();
    }

    /**
     * When no credentials are stored this opens the login screen and returns null, so each call
     * can navigate and callers must handle null.
     */
    public AuthCredentials getCredentialsOrLogin() {
        Optional<AuthCredentials> credentialsOptional = credentialsRepository.getCredentials();

        if (!credentialsOptional.isPresent()) {
            LoginNavigator.navigateToLogin(this);
            return null;
        }
        return credentialsOptional.get();
    }

    /**
     * The change check compares the profile together with the city id and AppsFlyer uid.
     * updateLeanplumUser and updateMParticleUser run the same isUserInfoChanged check with the
     * same three values.
     */
    protected void saveUserInfoIfChanged(RiderProfile riderContact) {
        if ((riderContact != null) &&
                userInfoRepository.isUserInfoChanged(riderContact, getCityId(), getAppsFlyerUid())) {
            userInfoRepository.saveUserInfo(riderContact, getCityId(), getAppsFlyerUid());
        }
    }

    /**
     * Like getCredentialsOrLogin, but login opens only when showLoginPage is true; null is
     * returned either way when nothing is stored. onCityReceived passes false so a city lookup
     * never opens login.
     */
    public AuthCredentials getCredentialsOrPrompt(boolean showLoginPage) {
        Optional<AuthCredentials> credentialsOptional = credentialsRepository.getCredentials();
        if (!credentialsOptional.isPresent()) {
            if (showLoginPage) {
                LoginNavigator.navigateToLogin(this);
            }
            return null;
        }

        return credentialsOptional.get();
    }

    /**
     * Builds a fresh attribute map only when isUserInfoChanged reports a change for this profile,
     * city id and AppsFlyer uid; otherwise Leanplum is not called.
     */
    protected void updateLeanplumUser(RiderProfile riderProfile) {

        Long cityId = getCityId();
        String appsFlyerUid = getAppsFlyerUid();

        if (riderProfile != null && userInfoRepository.isUserInfoChanged(riderProfile, cityId, appsFlyerUid)) {

            Map<String, Object> attrs = new HashMap<>();
            attrs.put("email", riderProfile.getContact().getEmail());
            attrs.put("first_name", riderProfile.getName().getFirstName());
            attrs.put("last_name", riderProfile.getName().getLastName());
            attrs.put("phone", riderProfile.getContact().getPhone());
            // "city_id".toLowerCase() is still "city_id", the same key that mParticle gets.
            attrs.put("city_id".toLowerCase(), cityId);
            attrs.put("appsflyer_uid", appsFlyerUid);

            Optional<AuthCredentials> credentialsOptional = credentialsRepository.getCredentials();
            // Presence is checked first because getCredentialsOrLogin opens the login screen when no
            // credentials are stored.
            if (credentialsOptional.isPresent()) {
                attrs.put("rider_id", getCredentialsOrLogin().getId());
            }

            Leanplum.setUserAttributes(attrs);
        }
    }

    /**
     * Intent extras win only when both latitude and longitude are present. Otherwise the last
     * known location is used, and with none at all the result is (0.0, 0.0); an intent carrying
     * only the latitude extra still falls back to the last known point.
     */
    protected com.google.android.gms.maps.model.LatLng getInitialMapLocation() {

        LatLng lastKnownCurrentLocation = getCurrentLatLng();
        // Each coordinate falls back to 0 separately, and both fallbacks depend on the same null
        // check, so they are always set together.
        double latitude = (lastKnownCurrentLocation != null) ? lastKnownCurrentLocation.getLat() : 0;
        double longitude = (lastKnownCurrentLocation != null) ? lastKnownCurrentLocation.getLng() : 0;
        logger.debug("CHECK_CURRENT_LOCATION, getCurrentLocationForMapStart(), lastKnown: "
                + latitude + ", " + longitude);

        // Each extra read below also uses the last known coordinate as its default.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT") &&
                getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG")) {
            logger.debug("CHECK_CURRENT_LOCATION, return Extra current location: "
                    + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", latitude) + ", "
                    + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", longitude));

            return new com.google.android.gms.maps.model.LatLng(
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", latitude),
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", longitude));
        }

        // return most recent known location
        return new com.google.android.gms.maps.model.LatLng(latitude, longitude);

    }

    /**
     * Retries the AppsFlyer lookup on every call while the cached value is null or empty. When
     * AppsFlyer is not configured it keeps returning whatever is cached, which is null if nothing
     * was ever stored.
     */
    private String getAppsFlyerUid() {
        if (TextUtils.isEmpty(appsFlyerUid) && ConfigManager.FrameworksConfig.hasAppsFlyer()) {
            appsFlyerUid =
                    AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        }
        return appsFlyerUid;
    }

    /**
     * MParticleUtils.updateUserAttributes runs on every call. The per-profile attributes are
     * written only when the profile, city id or AppsFlyer uid changed, and only if mParticle has a
     * current user.
     */
    protected void updateMParticleUser(@Nullable RiderProfile riderProfile) {
        Long cityId = getCityId();
        String appsFlyerUid = getAppsFlyerUid();
        MParticleUtils.updateUserAttributes();
        MParticleUser mParticleUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());

        if (riderProfile != null && userInfoRepository.isUserInfoChanged(riderProfile, cityId, appsFlyerUid)) {
            // Identity request
            if (mParticleUser != null) {

                // An identity modify request is sent only when the stored email attribute is
                // missing or differs from the profile email, and the attribute is then updated to
                // match.
                if (mParticleUser.getUserAttributes().get("email") == null || !mParticleUser.getUserAttributes().get("email").equals(riderProfile.getContact().getEmail())) {
                    // The request keeps the user's current CustomerId identity, converted with
                    // String.valueOf, and only changes the email.
                    IdentityApiRequest request = IdentityApiRequest.withUser(mParticleUser)
                            .email(riderProfile.getContact().getEmail())
                            .customerId(String.valueOf(mParticleUser.getUserIdentities().get(MParticle.IdentityType.CustomerId)))
                            .build();
                    MParticle.getInstance().Identity().modify(request);
                    mParticleUser.setUserAttribute("email", riderProfile.getContact().getEmail());
                }

                mParticleUser.setUserAttribute("first_name", riderProfile.getName().getFirstName());
                mParticleUser.setUserAttribute("last_name", riderProfile.getName().getLastName());
                mParticleUser.setUserAttribute("phone", riderProfile.getContact().getPhone());
                mParticleUser.setUserAttribute("city_id", cityId);
                mParticleUser.setUserAttribute("appsflyer_uid", appsFlyerUid);
                // The account comes from the response cache. resolve turns a missing account,
                // rider account or subscription into an empty Optional, so active_viapass_name is
                // then left unset.
                final GetAccountResponse getAccountResponse = new ResponseManager(getApplicationContext()).getAccountResponse();

                Optional<Subscription> subscriptionOptional = ObjectUtils.resolve(() -> getAccountResponse.getRiderAccount().getActiveSubscription());

                if (subscriptionOptional.isPresent()) {
                    mParticleUser.setUserAttribute("active_viapass_name", subscriptionOptional.get().getTitle());
                }

                // Uses the same static lookup as getCurrentLatLng above; with no known point the
                // location attribute is skipped.
                LatLng currentLatLng = BaseRiderActivity.getCurrentLatLng();
                if (currentLatLng != null) {
                    // Builds a Location under the GPS provider name that carries only the last
                    // known latitude and longitude; it is passed both to MParticle.setLocation and
                    // to the location attribute.
                    Location dummyLocation = new Location(LocationManager.GPS_PROVIDER);
                    dummyLocation.setLatitude(currentLatLng.getLat());
                    dummyLocation.setLongitude(currentLatLng.getLng());

                    MParticle.getInstance().setLocation(dummyLocation);
                    mParticleUser.setUserAttribute("location", dummyLocation);
                }

                // getCredentialsOrLogin opens the login screen and returns null when no credentials are
                // stored, so this check can start login.
                if (getCredentialsOrLogin() != null) {
                    mParticleUser.setUserAttribute("rider_id", getCredentialsOrLogin().getId());
                }
            } else {
                // A missing mParticle user is reported to the exception handler and the log; no
                // attribute is written.
                ViaRiderApplication.getInstance().getExceptionHandler().logMessage("MParticleUser is null while saving user info");
                logger.error("MParticleUser is null");
            }
        }
    }

    /**
     * Returns the live queue, not a copy, so changes made by callers are seen by every other
     * holder.
     */
    public Queue<ActionBanner> getPendingActions() {
        return pendingActions;
    }

    /**
     * Defaults to false when the intent has no such extra.
     */
    public boolean isStartedInRide() {
        return getIntent().getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false);
    }

    /**
     * Callers must be ready to catch Throwable: any error other than UnsupportedAppVersion is
     * rethrown unchanged.
     */
    public void handleError(Throwable err, AccessFromScreenEnum accessFrom) throws Throwable {
        handleAppUpdateError(err, accessFrom, null);
    }

    /**
     * Only UnsupportedAppVersion is handled; everything else is thrown back. The view model
     * decides between starting a Play update and reporting a dismissal, and a dismissal shows the
     * store dialog carrying the error's message.
     */
    public void handleAppUpdateError(Throwable err, AccessFromScreenEnum accessFrom, DialogInterface.OnClickListener cancelUpdateListener) throws Throwable {
        if (!(err instanceof UnsupportedAppVersion)) {
            throw err;
        }

        logger.debug("UnsupportedAppVersion error, accessFrom " + accessFrom.getValue());

        // A fresh AppUpdateManager is made for each error; the same instance must be passed to
        // startImmediateUpdate so the flow runs on the manager that produced the update info.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        viewModel.handleUnsupportedVersion(appUpdateManager, accessFrom, cancelUpdateListener, new AppUpdateListener() {
            @Override
            public void onUpdateAvailable(@NonNull AppUpdateInfo appUpdateInfo, int updateType) {
                // Request the update.
                startImmediateUpdate(appUpdateManager, appUpdateInfo, updateType);
            }

            // Unlike the check in onResume, a dismissal here falls back to the manual update
            // dialog.
            @Override
            public void onUpdateDismissed() {
                showUpdateErrorDialog(err, accessFrom, cancelUpdateListener);
            }
        });
    }

    /**
     * accessFrom is set on the view model before the shown event is tracked, and both dialog
     * buttons report back to the view model with the caller's cancel listener.
     */
    private void showUpdateErrorDialog(Throwable err, AccessFromScreenEnum accessFrom, DialogInterface.OnClickListener cancelUpdateListener) {
        viewModel.setAccessFrom(accessFrom);
        viewModel.trackUpdateDialogShown();
        DialogUtils.showDialog(this, null, err.getMessage(),
                getString(R.string.update),
                (dialog, which) -> onUpdateDialogConfirm(cancelUpdateListener, dialog, which),
                getString(R.string.cancel),
                (dialog, which) -> onUpdateDialogCancel(cancelUpdateListener, dialog, which),
                false);
    }

    /**
     * The message falls back to R.string.error_server when the throwable is null or has an empty
     * message. AccountInactiveError gets a second button that leads to support; every other error
     * gets a plain message dialog.
     */
    public ActionBanner showErrorDialog(Throwable throwable, DialogInterface.OnClickListener cancelListener) {
        String errorMessage = (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) ?
                throwable.getMessage() :
                getString(R.string.error_server);
        logger.error("showErrorDialog: message = " + errorMessage);

        if (throwable instanceof AccountInactiveError) {
            return DialogUtils.showDialog(this, null,
                    errorMessage,
                    getString(R.string.contact_via),
                    (dialog, which) -> onInactiveAccountSupport(cancelListener, dialog, which),
                    getString(R.string.cancel),
                    cancelListener,
                    false);
        }

        return DialogUtils.showMessageDialog(this,
                errorMessage,
                cancelListener);
    }

    /**
     * The view model is told first, then the store is opened through EmailUtils.openStore.
     */
    private void onUpdateDialogConfirm(DialogInterface.OnClickListener cancelUpdateListener, DialogInterface dialog, int which) {
        viewModel.onUpdateConfirmed(cancelUpdateListener);
        EmailUtils.openStore(this);
    }

    private void onUpdateDialogCancel(DialogInterface.OnClickListener cancelUpdateListener, DialogInterface dialog, int which) {
        viewModel.onUpdateCancelled(cancelUpdateListener);
    }

    /**
     * super.onCreate runs first, then the view model and repositories; subclasses must call super
     * before using any repository field. AppsFlyer tracking starts on each onCreate when it is
     * configured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViewModel();

        rideRepository = new RideRepository(this);
        appStateManager = SettingsManager.getInstance(this);
        cityRepository = new CityRepository(this);
        credentialsRepository = new CredentialsRepository(this);
        loginEmailRepository = new LoginEmailRepository(this);
        newViaPassRepository = new NewViaPassRepository(this);
        featureToggleRepository = new FeatureToggleRepository(this);
        userInfoRepository = new UserInfoRepository(this);
        rideDetailsRepository = new RideDetailsRepository(this);
        // These two come from getInstance, so their state is shared across activities; the others
        // are new per activity.
        riderConfigurationRepository = RiderConfigurationRepository.getInstance(this);
        mainActionsRepository = MainActionsRepository.getInstance(this);
        shareConfigurationRepository = new ShareConfigurationRepository(this);
        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);

        if (ConfigManager.FrameworksConfig.hasAppsFlyer()) {
            AppsFlyerLib.getInstance().startTracking(this.getApplication(),
                    this.getString(R.string.appsflyer_dev_key));
        }

    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AppUpdateViewModel.class);
    }

    /**
     * Runs before onCreate. With Lokalise enabled the base context is wrapped by Lokalise before
     * the activity uses it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (ViaRiderApplication.getInstance().isLokaliseEnabled()) {
            super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Subclasses change the exit animation by overriding getFinishEnterAnim and
        // getFinishExitAnim.
        overridePendingTransition(getFinishEnterAnim(), getFinishExitAnim());
    }

    protected int getFinishEnterAnim() {
        return R.anim.finish_activity_slide_enter;
    }

    protected int getFinishExitAnim() {
        return R.anim.finish_activity_slide_exit;
    }

    /**
     * Calls super.finish directly, so the overridden finish above and its slide transition are
     * skipped.
     */
    public void finishActivity() {
        super.finish();
    }

    protected Long getLastKnownRideId() {
        return rideDetailsRepository.getLastKnownRideId();
    }

    public FeatureToggleRepository getFeatureToggleRepository() {
        return featureToggleRepository;
    }

    protected void setLastKnownRideId(long rideId) {
        rideDetailsRepository.setLastKnownRideId(rideId);
    }

    /**
     * The kiosk manager is told before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        KioskModeUserManager.getInstance().onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.error("onLowMemory()");
    }

    /**
     * Mirrors onResume: keep-screen-on is cleared, the kiosk manager is told, and both receivers
     * are unregistered before super.onPause.
     */
    @Override
    protected void onPause() {
        if (SettingsManager.getInstance(this).isKeepScreenOnEnabled()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        KioskModeUserManager.getInstance().onActivityPause(this);

        // Each unregister has its own try, so an IllegalArgumentException for one receiver that is
        // not registered does not keep the other registered.
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("receiver already unregistered");
        }

        try {
            unregisterReceiver(locationProvidersReceiver);
        } catch (IllegalArgumentException e) {
            logger.error("receiver already unregistered");
        }


        super.onPause();
    }

    /**
     * Registers both receivers on every resume, logs a sticky attribution failure if one is on the
     * bus, then asks the view model whether an update is pending.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (SettingsManager.getInstance(this).isKeepScreenOnEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        KioskModeUserManager.getInstance().onActivityResume(this);

        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // getStickyEvent reads the event; nothing here removes it from the bus.
        AttributionErrorEvent failureEvent =
                ViaRiderApplication.getInstance().getEventBus().getStickyEvent(AttributionErrorEvent.class);
        if (null != failureEvent) {
            logger.debug("Deeplink: log service failure");
            AnalyticsTracker.getInstance()
                    .trackAnalyticsLog(new ServiceFailureLog(failureEvent.getSource(), failureEvent.getErrorCode(), failureEvent.getErrorMessage()));
        }

        // A new manager is created for each resume and captured by the listener so the update flow
        // uses the same instance.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        viewModel.checkUpdateOnResume(appUpdateManager, new AppUpdateListener() {
            @Override
            public void onUpdateAvailable(@NonNull AppUpdateInfo appUpdateInfo, int updateType) {
                startImmediateUpdate(appUpdateManager, appUpdateInfo, updateType);
            }

            // A dismissed update found on resume shows nothing, unlike handleAppUpdateError.
            @Override
            public void onUpdateDismissed() {
                // Nothing to do
            }
        });
    }

    /**
     * Request code 2020 is the same value onActivityResult checks; a SendIntentException is only
     * logged and the update flow simply does not start.
     */
    private void startImmediateUpdate(AppUpdateManager appUpdateManager,
                                      AppUpdateInfo appUpdateInfo,
                                      int updateType) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, this, 2020);
        } catch (IntentSender.SendIntentException e) {
            logger.error("IMMEDIATE update SendIntentException: " + e);
        }
    }

    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository;
    }

    /**
     * Also used by locationProvidersReceiver to pick which hook to call.
     */
    protected boolean isLocationEnabled() {
        return LocationUtils.isLocationServicesEnabled(this);
    }

    /**
     * Empty hooks for subclasses; they are called only while locationProvidersReceiver is
     * registered, between onResume and onPause.
     */
    public void onLocationProvidersEnabled() {
    }

    public void onLocationProvidersDisabled() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart; from here until onStop the gated start methods below go
        // through.
        activityStartAllowed = true;

    }

    @Override
    protected void onStop() {
        // Dialogs are dismissed and starts are blocked before super.onStop runs.
        DialogUtils.dismissDialogs(this);
        activityStartAllowed = false;
        super.onStop();

    }

    /**
     * Every touch or key event resets the kiosk idle timer.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        KioskModeUserManager.getInstance().resetIdle();
    }

    /**
     * The callback gets exactly one result: a location, or null on timeout, whichever comes first.
     * Example: with 5000 ms and a fix at 1200 ms, the fix is delivered and the timer does nothing
     * at 5000 ms; with a fix at 6000 ms, null went out at 5000 ms and the late fix is dropped.
     */
    protected void requestAsyncLocation(@NonNull final MapClickListener callback, long timeoutMillis) {
        // Both names point to the same RequestState, so the timer and the location listener read
        // and set one shared pair of flags.
        final LocationProvider.RequestState listenerGuard = new LocationProvider.RequestState();
        final LocationProvider.RequestState timerGuard = listenerGuard;
        // Ticks every 500 ms only log; the decision is made in onFinish.
        new CountDownTimer(timeoutMillis, 500) {
            @Override
            public void onTick(long l) {
                logger.debug("Async location: timer tick. until finished: " + l);
            }

            @Override
            public void onFinish() {
                logger.debug("Async location: timer finished");
                // Null is sent only when no location was received, and the state is then marked
                // timed out so a later location is ignored.
                if (!timerGuard.isLocationReceived()) {
                    callback.onMapClick(null);
                    timerGuard.setTimedOut();
                }
            }
        }.start();
        LocationProvider.getInstance().requestCurrentLocation(new LocationProvider.GoogleLatLngListener() {
            @Override
            public void onLatLng(com.google.android.gms.maps.model.LatLng currentLatLng) {
                // Skipped once the timer has fired, so the callback is not called a second time.
                if (!listenerGuard.isTimedOut()) {
                    callback.onMapClick(currentLatLng);
                    listenerGuard.setLocationReceived();
                }
            }
        });
    }

    /**
     * Loads configuration with no caller listener and true as the request's last flag; results go
     * only to this activity's own handlers.
     */
    public void loadRiderConfiguration() {
        fetchRiderConfiguration(null, true);
    }

    /**
     * Credentials are optional here: when none are stored the request is built with null and login
     * is not opened.
     */
    public void fetchRiderConfiguration(RiderConfigListener callbackListener, boolean useMockResponse) {
        Optional<AuthCredentials> optionalCredentials = credentialsRepository.getCredentials();
        BaseRequest getRiderConfigurationsRequest = new GetRiderConfigurationsRequest(
                optionalCredentials.isPresent() ? optionalCredentials.get() : null,
                getCityId(),
                getClientInfo(),
                (response) -> {
                    handleConfigurationResponse(callbackListener, response);
                },
                (errorResponse) -> {
                    handleConfigurationError(callbackListener, errorResponse);
                }, useMockResponse);

        getRiderConfigurationsRequest.send();
    }

    /**
     * This activity's onConfigLoaded stores the response before the caller's listener runs, so the
     * listener already sees the updated repository; the payment-methods cache is updated last.
     */
    private void handleConfigurationResponse(RiderConfigListener callbackListener, GetRiderConfigurationResponse response) {
        onConfigLoaded(response);

        if (callbackListener != null) {
            callbackListener.onConfigLoaded(response);
        }

        PaymentMethodsCache.getInstance().update(response);
    }

    /**
     * On error the order is the reverse of success: the caller's listener runs first, then this
     * activity's onConfigError.
     */
    private void handleConfigurationError(RiderConfigListener callbackListener, APIError errorResponse) {
        if (callbackListener != null) {
            callbackListener.onConfigError(errorResponse);
        }

        onConfigError(errorResponse);
    }


    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        logger.debug("GoogleApiClient: onApiClientConnected(" + connectionHint + ")");
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        logger.debug("GoogleApiClient: onApiClientConnectionFailed(" + connectionResult + ")");
    }

    /**
     * Saves to the configuration repository, signals that a configuration arrived, and stores it
     * in the app-wide repository manager; an override that skips super skips all three.
     */
    @Override
    public void onConfigLoaded(GetRiderConfigurationResponse response) {
        riderConfigurationRepository.save(response);
        riderConfigurationRepository.onConfigurationReceived();
        ViaRiderApplication.getInstance().getRepositoryManager().saveRiderConfiguration(response);
    }

    /**
     * AuthError goes to AuthErrorHandler. Other errors reach onAllRetriesFailed only once the
     * request reports its retries finished; earlier failures are only logged.
     */
    @Override
    public void onConfigError(APIError errorResponse) {
        logger.error("getRiderConfiguration onErrorResponse: " + errorResponse.getMessage());
        if (errorResponse instanceof AuthError) {
            AuthErrorHandler.handle(this, (AuthError) errorResponse);
        } else if (errorResponse.isFinishedRetries()) {
            riderConfigurationRepository.onAllRetriesFailed();
        }
    }

    /**
     * showActivity true turns on activityStartAllowed and leaves it on until the next onStop. The
     * transition is applied only when the start is allowed.
     */
    protected void startActivityIfAllowed(Intent intent, int startActivityAnimation, int finishActivityAnimation, boolean showActivity) {
        if (showActivity) {
            activityStartAllowed = true;
        }

        if (activityStartAllowed) {
            startActivity(intent);
            overridePendingTransition(startActivityAnimation, finishActivityAnimation);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the in-app update request is handled. A cancel is tracked as "cancel"; other non-OK
        // results are only logged.
        if (requestCode == 2020) {
            if (resultCode != RESULT_OK) {
                logger.debug("in app update is failed/cancelled");
                if (resultCode == RESULT_CANCELED) {
                    viewModel.trackUpdateResult("cancel");
                }
            }
        }
    }

    public static void ignoreInteger(Integer value) {
    }

    /**
     * Setting the flag first lets the gated startActivityForResult below go through; with
     * showActivity false it still depends on the current flags.
     */
    public void startActivityForResultIfAllowed(Intent intent, int requestCode, boolean showActivity) {
        if (showActivity) {
            activityStartAllowed = true;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Only this overload notifies ContentViewHelper, and only after the layout is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ContentViewHelper.onContentViewSet(this);
    }

    /**
     * When starts are not allowed the intent is dropped without a log; every start here, including
     * startActivityIfAllowed and the support button, passes through this gate.
     */
    @Override
    public void startActivity(Intent intent) {
        if (activityStartAllowed) {
            super.startActivity(intent);
        }
    }

    /**
     * Allowed while started, or once while activityStartRetryAllowed is false. Example: retry flag
     * false and the activity stopped, so the start runs and resets the flag to true, and the next
     * call while stopped is dropped.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (activityStartAllowed || !activityStartRetryAllowed) {
            try {
                super.startActivityForResult(intent, requestCode);
                // Reset only after a successful start; a missing activity leaves the flag as it
                // was.
                activityStartRetryAllowed = true;
            } catch (ActivityNotFoundException ex) {
                // A missing target is logged and swallowed, so callers never see
                // ActivityNotFoundException from this method.
                logger.error("Can find activity to start", ex);
            }
        }
    }

    /**
     * Starts at once, outside the start gating above; an ActivityNotFoundException reaches the
     * caller.
     */
    public void launchActivity(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * Starts for a result at once, outside the start gating above; an ActivityNotFoundException
     * reaches the caller.
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Checks activityStartAllowed itself, so the retry exception in startActivityForResult does
     * not apply on this path.
     */
    protected void startActivityForResultWithTransition(Intent intent, int requestCode, int animIn, int animOut) {
        if (activityStartAllowed) {
            startActivityForResult(intent, requestCode);
            overridePendingTransition(animIn, animOut);
        }
    }

    /**
     * Never forces the start; it goes through only while activityStartAllowed is already true.
     */
    public void startSlideActivity(Intent intent) {
        startSlideActivityIfAllowed(intent, false);
    }

    /**
     * Same as startActivityIfAllowed with the slide-in animation pair.
     */
    public void startSlideActivityIfAllowed(Intent intent, boolean showActivity) {
        startActivityIfAllowed(intent, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit, showActivity);
    }

    public void startSlideActivityForResult(Intent intent, int requestCode) {
        startActivityForResultWithTransition(intent, requestCode, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit);
    }

    /**
     * Falls back to "email_password" when the sign-up type from the configuration can't be
     * resolved.
     */
    protected String getSignUpTypeOrDefault() {
        return ObjectUtils.resolveOrElse(this::getSignUpType, "email_password");
    }

    /**
     * "otp" only when the configured type is exactly "otp"; any other or unresolved type gives
     * "email_password".
     */
    protected String getSignUpTypeValue() {
        return ObjectUtils.resolveOrElse(this::isOtpSignUp, Boolean.FALSE) ? "otp" : "email_password";
    }

    /**
     * Both wrappers skip fetching configuration; they differ only in whether a callback is
     * notified.
     */
    protected void getCityWithoutCallback(LatLng latLng, @Nullable RequestFailureInvestigation failureInvestigation) {
        getCityIfConnected(latLng, null, failureInvestigation, false);
    }

    protected void getCityWithCallback(LatLng latLng, BooleanListener cityCallback, @Nullable RequestFailureInvestigation failureInvestigation) {
        getCityIfConnected(latLng, cityCallback, failureInvestigation, false);
    }

    /**
     * Without a connection no request is sent and the callback, if any, gets false at once.
     */
    protected void getCityIfConnected(LatLng latLng, final BooleanListener cityCallback, @Nullable RequestFailureInvestigation failureInvestigation, final boolean shouldFetchConfig) {
        if (ConnectivityUtils.isConnected(this)) {
            fetchCity(latLng, cityCallback, failureInvestigation, shouldFetchConfig);
        } else {
            logger.error("ViaRiderActivity.getCity.onErrorResponse: no internet");
            // A null callback is allowed on every path of the city lookup.
            if (cityCallback != null) {
                cityCallback.onValueChanged(false);
            }
        }
    }

    /**
     * Lookup starting from the device location instead of a given point.
     */
    protected void requestCity(final BooleanListener cityCallback, @Nullable RequestFailureInvestigation failureInvestigation) {
        requestLocationCity(cityCallback, failureInvestigation, false);
    }

    /**
     * Asks LocationProvider for the current location and then runs the connectivity check and
     * request with that point.
     */
    protected void requestLocationCity(final BooleanListener cityCallback, @Nullable RequestFailureInvestigation failureInvestigation, final boolean shouldFetchConfig) {
        LocationProvider.getInstance().requestCurrentLocation((LocationProvider.CurrentLocationListener) latLng -> retryGetCity(cityCallback, failureInvestigation, shouldFetchConfig, latLng));
    }

    /**
     * The city id saved before this request is captured and passed on, so onCityReceived can hand
     * LocaleChangeHandler both the old and the new city id.
     */
    private void fetchCity(LatLng latLng, BooleanListener cityCallback, @Nullable RequestFailureInvestigation failureInvestigation, final boolean shouldFetchConfiguration) {
        Long cityId = getCityId();
        // Credentials are optional; with none stored the request carries null and login is not
        // opened.
        GetCityRequest getCityRequest = new GetCityRequest(latLng, cityId,
                getClientInfo(),
                credentialsRepository.getCredentials().orElse(null),
                response -> onCityReceived(cityCallback, cityId, shouldFetchConfiguration, latLng, response),
                error -> onCityError(cityCallback, error));

        getCityRequest
                .setFailureInvestigation(failureInvestigation)
                .send();
    }

    /**
     * Only forwards to getCityIfConnected with the arguments reordered, so the location callback
     * can use a plain lambda.
     */
    private void retryGetCity(BooleanListener cityCallback, RequestFailureInvestigation failureInvestigation, boolean shouldFetchConfig, LatLng latLng) {
        getCityIfConnected(latLng, cityCallback, failureInvestigation, shouldFetchConfig);
    }

    /**
     * The callback gets true for any successful response, even when the response has no city. City
     * data is fetched only when a city is present.
     */
    private void onCityReceived(BooleanListener cityCallback, Long fetchedCityId, boolean shouldFetchConfiguration,
                                LatLng latLng, GetCityResponse response) {
        City city = response.getCityInfo();
        // Subject to the ride check in saveCityAndUser, so during a ride the saved city can stay
        // unchanged while the callback still reports success.
        saveCityAndUser(city);
        if (cityCallback != null) {
            cityCallback.onValueChanged(true);
        }
        if (city != null) {
            // getCredentialsOrPrompt(false) passes null instead of opening login, and the
            // menu-exists and fetch-configuration flags decide which extra data
            // LocaleChangeHandler requests.
            LocaleChangeHandler.fetchCityData(getCredentialsOrPrompt(false), getClientInfo(),
                    fetchedCityId,
                    city.getCityId(),
                    new LocaleChangeHandler.CityDataListener() {
                        @Override
                        public void onShareConfigurationsReceived(GetShareConfigurationsResponse response) {
                            shareConfigurationRepository.save(response);
                        }

                        @Override
                        public void onAccountReceived(GetAccountResponse response) {
                            ViaRiderApplication.getInstance().getRepositoryManager().saveAccountResponse(response);
                            ViaRiderApplication.getInstance().getEventBus().post(response);
                        }

                        // Applied only when this activity is a MapActivity; elsewhere the service
                        // area response is ignored.
                        @Override
                        public void onServiceAreaReceived(ServiceAreaResponse response) {
                            if (BaseRiderActivity.this instanceof MapActivity) {
                                MapActivity mapActivity = (MapActivity) BaseRiderActivity.this;
                                mapActivity.handleServiceAreaResponse(response);

                                // Each pending listener gets the polygon list once and the list is
                                // then cleared, so later responses do not reach them again.
                                if (mapActivity.getPendingServiceBoundsListeners() != null) {
                                    for (BaseMapActivity.ServiceBoundsListener listener : mapActivity.getPendingServiceBoundsListeners()) {
                                        if (listener != null) {
                                            listener.onServiceBoundsReceived(response.getPolygonList());
                                        }
                                    }

                                    mapActivity.getPendingServiceBoundsListeners().clear();
                                }
                            }
                        }

                        @Override
                        public void onFeatureTogglesReceived(FeatureTogglesResponse response) {
                            featureToggleRepository.save(response);
                        }

                        // Goes through this activity's own onConfigLoaded, so configuration from a
                        // city change is persisted the same way as from fetchRiderConfiguration.
                        @Override
                        public void onRiderConfigurationReceived(GetRiderConfigurationResponse response) {
                            onConfigLoaded(response);
                        }

                        // Errors from any part of the city data fetch go to the configuration
                        // error handling, including AuthError handling.
                        @Override
                        public void onError(APIError errorResponse) {
                            onConfigError(errorResponse);
                        }
                    },
                    riderConfigurationRepository.isMenuExists(), shouldFetchConfiguration, latLng);
        }
    }

    /**
     * An AuthError goes to AuthErrorHandler and the callback is not notified; any other error
     * gives false to the callback when there is one.
     */
    private void onCityError(BooleanListener cityCallback, APIError errorResponse) {
        logger.error("ViaRiderActivity.getCity.onErrorResponse: " + errorResponse.getMessage());
        if (errorResponse instanceof AuthError) {
            AuthErrorHandler.handle(this, (AuthError) errorResponse);
        } else if (cityCallback != null) {
            cityCallback.onValueChanged(false);
        }
    }

    /**
     * Reconnects the API client and posts InternetConnectedEvent; runs only from networkReceiver
     * while resumed. Overrides should call super to keep both.
     */
    protected void onNetworkConnected() {
        ViaRiderApplication.getInstance().connectApiClient();
        ViaRiderApplication.getInstance().getEventBus().post(new InternetConnectedEvent());
    }

    /**
     * Sets an anonymous Zendesk identity from the rider's full name and email; riderContact must
     * not be null.
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    protected void setZendeskIdentity(RiderProfile riderContact) {
        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                .withNameIdentifier(riderContact.getName().getFullName())
                .withEmailIdentifier(riderContact.getContact().getEmail())
                .build());
    }

    /**
     * All four must hold: non-null credentials, a non-empty token, an account type and a non-zero
     * id. Example: token "abc" with a type but id 0 is invalid.
     */
    protected boolean isCredentialsValid(AuthCredentials authCredentials) {
        return authCredentials != null && !TextUtils.isEmpty(authCredentials.getAuthToken()) &&
                authCredentials.getAccountType() != null && authCredentials.getId() != 0;
    }

    /**
     * With free rides enabled the promo code falls back to "" when it can't be resolved; when they
     * are disabled null is passed. The start is gated by activityStartAllowed.
     */
    protected void openSpreadTheLove() {
        boolean isFreeShareEnabled = riderConfigurationRepository.isFreeRidesEnabled();
        String promoCode = isFreeShareEnabled ? ObjectUtils.resolve(this::getPromoCode).orElse("") : null;
        startSlideActivity(SpreadTheLoveActivity.createIntent(BaseRiderActivity.this, promoCode, isFreeShareEnabled));
    }

    private String getPromoCode() {
        return shareConfigurationRepository.getSharingResponse().getPromoCode();
    }

    /**
     * Reads the shared configuration singleton; it is called only through the ObjectUtils wrappers
     * above, which supply the fallback.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations().getSignUpType().equals("otp");
    }

    /**
     * Same source as isOtpSignUp; the raw type string is returned for getSignUpTypeOrDefault.
     */
    private String getSignUpType() {
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations().getSignUpType();
    }

    /**
     * The credentials come from getCredentialsOrLogin, which opens the login screen and passes null when
     * none are stored.
     */
    public void fetchAccount(ResponseListener<GetAccountResponse> listener,
                             ErrorListener errorListener,
                             RequestFailureInvestigation failureInvestigation) {
        GetAccountRequest request = new GetAccountRequest(getCredentialsOrLogin(), getCityId(),
                getClientInfo(), false, listener, errorListener);

        // The failure investigation is attached before send so it applies to this request.
        request.setFailureInvestigation(failureInvestigation);
        request.send();
    }

    /**
     * The caller's cancel listener runs first, when there is one, then the support center opens
     * with the inactive-account origin, through the gated startActivity.
     */
    private void onInactiveAccountSupport(DialogInterface.OnClickListener cancelListener, DialogInterface dialog, int which) {
        if (cancelListener != null) {
            cancelListener.onClick(dialog, which);
        }
        startActivity(SupportCenterActivity.createOriginIntent(this, "inactive_account_error"));
    }

    /**
     * Sent only when Forter is configured; a null account id is sent as an empty string.
     */
    protected void setForterAccountId(Long accountId) {
        if (ConfigManager.FrameworksConfig.hasForter()) {
            com.forter.mobile.fortersdk.ForterSDK.getInstance().setAccountIdentifier(ForterAccountIDType.MERCHANT_ACCOUNT_ID, accountId != null ? String.valueOf(accountId) : "");
        }
    }
}
