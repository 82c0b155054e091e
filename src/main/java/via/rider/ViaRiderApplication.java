/*
 * Process-wide Application singleton that builds the app's services in onCreate: logging,
 * networking, chat, emoji, localization, analytics, attribution, crash handling and a
 * locale-change receiver. It also owns one GoogleApiClient shared by activities that implement
 * PlayServicesListener. Activity lifecycle callbacks add such an activity to a map on resume and
 * remove it on stop. The client connects when the first tracked activity appears and is
 * disconnected about five seconds after the map empties. Connection results are forwarded to every
 * tracked listener. Other screens set and read a handful of flags here, and backFromBackground is
 * raised by a memory-trim signal and consumed on the next activity resume.
 */
package via.rider;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.InboxChangedCallback;
import com.leanplum.callbacks.StartCallback;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseResources;
import com.mparticle.AttributionError;
import com.mparticle.AttributionListener;
import com.mparticle.AttributionResult;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.IdentityApiResult;
import com.mparticle.identity.IdentityHttpResponse;
import com.mparticle.identity.TaskFailureListener;
import com.mparticle.identity.TaskSuccessListener;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.widget.ChatWidgetService;

import hannover.rider.R;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;
import net.danlew.android.joda.JodaTimeAndroid;
import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HomeActivity;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.adapters.map.BindingComponent;
import via.rider.app.provider.AppRepositories;
import via.rider.bus.DefaultEventBus;
import via.rider.bus.EventBus;
import via.rider.components.CrashReportHandler;
import via.rider.eventbus.event.AttributionErrorEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.exception.ExceptionListener;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.frontend.deserializer.PaymentMethodTypeDeserializer;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.frontend.interceptors.TimeoutHeaderInterceptor;
import via.rider.frontend.response.RiderResponseMiddleware;
import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.logging.ViaLoggingModule;
import via.rider.infra.utils.ActivityUtil;
import via.rider.managers.ConfigManager;
import via.rider.managers.ResponseManager;
import via.rider.managers.SettingsManager;
import via.rider.model.MParticleDeeplink;
import via.rider.model.RideState;
import via.rider.callbacks.PlayServicesListener;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RepositoryManager;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.statemachine.AppStateMachine;
import via.rider.util.ComponentTrimListener;
import via.rider.util.ContextHelper;
import via.rider.util.CrashReporting;
import via.rider.util.InboxBadgeManager;
import via.rider.util.LeanplumCustomizer;
import via.rider.util.LocaleChangeHandler;
import via.rider.util.LocationServicesChecker;
import via.rider.util.NoOpUtils;
import via.rider.util.leanplum.LeanplumVariablesWorker;

/**
 * The class serves as its own activity lifecycle listener and its own GoogleApiClient listener.
 * Both roles are registered in onCreate.
 */
public class ViaRiderApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	static {
		// Runs once at class load, before any activity inflates a layout, so vector drawables can
		// be loaded from resources through the compat path.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Assigned as the first step of onCreate; getInstance returns null before that point.
	 */
	private static ViaRiderApplication instance = null;

	/**
	 * Becomes true only in onConnected. Disconnecting, a suspension, a connection failure or a new
	 * connect attempt all reset it to false.
	 */
	private boolean googleApiConnected = false;

	private ViaLogger logger;

	/**
	 * Maps an activity's simple class name to that activity. It stays null until onCreate builds
	 * it, which is why every use checks for null first.
	 */
	private Map<String, PlayServicesListener> connectedComponents;

	private EventBus eventBus;

	private FeatureToggleRepository featureToggleRepository;

	private GoogleApiClient googleApiClient;

	private RideState rideState;

	private boolean inboxCheckEnabled;

	private RepositoryManager repositoryManager;

	/**
	 * Set when the process receives TRIM_MEMORY_UI_HIDDEN. The next activity resume clears it, and
	 * so does destroying MapActivityNew.
	 */
	private boolean backFromBackground = false;

	private boolean promoCheckEnabled;
	private boolean ratingCheckEnabled;

	private boolean updateCheckEnabled;

	private boolean navigatedUp;

	private boolean backPressedFromLogin;

	/**
	 * Non-null only when Lokalise was initialised in onCreate.
	 */
	private Resources localizedResources = null;

	/**
	 * Disconnect the API client.
	 */
	private void disconnectApiClient() {
		logger.debug("GoogleApiClient: disconnectApiClient()");
		// Disconnects only a connected client, but clears the flag in every case.
		if (this.googleApiClient != null && this.googleApiClient.isConnected())
			this.googleApiClient.disconnect();

		this.googleApiConnected = false;
	}

	public static ViaRiderApplication getInstance() {
		return instance;
	}

	/**
	 * Looks up a string resource by its name.
	 *
	 * @param resourceName name of resource
	 * @return value of string resource with name `resourceName` or null otherwise.
	 */
	@Nullable
	private String getStringResourceByName(@Nullable String resourceName) {
		// getIdentifier returns 0 when no string resource has this name, and that case is mapped
		// to null.
		int resourceId = getResources().getIdentifier(resourceName, "string", getPackageName());

		return resourceId == 0 ? null : getString(resourceId);
	}

	/**
	 * Disconnects ApiClient if there no more connected activities.
	 */
	private void disconnectIfNoActivities() {
		// A null map means onCreate has not yet built it, so nothing happens. A non-empty map
		// means some listener still needs the client.
		if (this.connectedComponents != null && connectedComponents.isEmpty()) {
			disconnectApiClient();
		}
	}

	public void setInboxCheckEnabled(boolean inboxCheckEnabled) {
		this.inboxCheckEnabled = inboxCheckEnabled;
	}

	public void setRatingCheckEnabled(boolean ratingCheckEnabled) {
		this.ratingCheckEnabled = ratingCheckEnabled;
	}

	public void setUpdateCheckEnabled(boolean updateCheckEnabled) {
		this.updateCheckEnabled = updateCheckEnabled;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	public void trackConnectedActivity(ContextWrapper contextWrapper) {
		// Entries are keyed by simple class name. A second instance of the same class replaces the
		// first, and untracking removes the entry only for the instance it holds.
		if (contextWrapper instanceof PlayServicesListener && connectedComponents != null) {
			// A second instance of the same class overwrites the first under the same key.
			connectedComponents.put(contextWrapper.getClass().getSimpleName(), (PlayServicesListener) contextWrapper);
		}
		// Connects only when the client is not already connected and at least one listener is
		// tracked. An activity that is not a listener can still trigger the connect if earlier
		// listeners remain in the map.
		if (!isLocationClientConnected())
			if ((connectedComponents != null && !connectedComponents.isEmpty()))
				connectApiClient();

	}

	protected void initTracking() {
		CrashReporting.getInstance().init();
	}

	/**
	 * Connect the API client.
	 */
	public void connectApiClient() {
		this.logger.debug("GoogleApiClient: connectApiClient()");
		// Skips the call while a connection is already in progress. The flag stays false until
		// onConnected reports success.
		if (this.googleApiClient != null && !this.googleApiClient.isConnected() && !this.googleApiClient.isConnecting()) {
			this.googleApiClient.connect();
			this.googleApiConnected = false;
		}
	}

	public EventBus getEventBus() {
		// Created on the first call and reused afterwards.
		if (this.eventBus == null)
			this.eventBus = new DefaultEventBus();

		return this.eventBus;
	}

	public ExceptionHandlerWrapper getExceptionHandler() {
		return ExceptionHandlerWrapper.getInstance();
	}

	public Resources getLocalizedResources() {
		// Without Lokalise this falls back to the ordinary application resources.
		if (localizedResources != null) return localizedResources;

		return super.getResources();
	}

	@Deprecated
	public RepositoryManager getRepositoryManager() {
		return this.repositoryManager;
	}


	public ResponseManager getSessionManager() {
		return AppRepositories.getInstance().getSessionManager();
	}

	/**
	 * Get RideState singleton
	 *
	 * @return Application singleton instance of Ride state
	 */
	public RideState getRideState() {
		// Created lazily on the first call; every later caller shares the same RideState.
		if (this.rideState == null)
			this.rideState = new RideState();
		return this.rideState;
	}

	/**
	 * Resumes the application state machine if the settings require it.
	 */
	public void resumeStateMachineIfNeeded() {
		SettingsManager settingsManager = SettingsManager.getInstance(this);
		if (settingsManager.shouldResumeStateMachine())
			AppStateMachine.resume();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		this.logger.debug("ActivityLifecycle: onActivityCreated(): " + activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Destroying the map screen drops a pending background flag, so a later resume does not
		// log a return from background.
		if (activity instanceof MapActivityNew) backFromBackground = false;
		this.logger.debug("ActivityLifecycle: onActivityDestroyed(): " + activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		this.logger.debug("ActivityLifecycle: onActivityPaused(): " + activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		this.logger.debug("ActivityLifecycle: onActivityResumed(): " + activity.getClass().getSimpleName());
		// Runs once for each return from background: it logs the event, clears the flag and forces
		// a Leanplum content refresh. Only after that is the resumed activity tracked, which may
		// connect the client.
		if (backFromBackground) {
			AnalyticsLogger.logCustomEvent("back_from_background", MParticle.EventType.Other);
			backFromBackground = false;
			logger.debug("INBOX_CHECK, from background");
			Leanplum.forceContentUpdate();
		}
		trackConnectedActivity(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		this.logger.debug("ActivityLifecycle: onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityStarted(Activity activity) {

		this.logger.debug("ActivityLifecycle: onActivityStarted(): " + activity.getClass().getSimpleName());

		// Counts activities started but not yet stopped; onActivityStopped decrements it.
		++this.startedActivityCount;

		// onActivityStarted comes before onActivityResumed, so this activity is not tracked yet
		// and would miss the earlier onConnected. A connected client is therefore reported to it
		// directly, with a null bundle.
		if (this.isLocationClientConnected()) {

			if (activity instanceof PlayServicesListener)
				((PlayServicesListener) activity).onApiClientConnected(null);

		}

	}

	private int startedActivityCount;

	@Override
	public void onActivityStopped(Activity activity) {
		this.logger.debug("ActivityLifecycle: onActivityStopped(): " + activity.getClass().getSimpleName());
		--this.startedActivityCount;

		// Stopping removes the activity from the map and schedules the delayed disconnect check.
		this.untrackConnectedActivity(activity);

	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		this.logger.debug("GoogleApiClient: onConnected()");
		// Every listener tracked at this moment receives the connection bundle.
		this.googleApiConnected = true;
		if (this.connectedComponents != null && !this.connectedComponents.isEmpty()) {
			for (PlayServicesListener currConnectedComponent : this.connectedComponents.values())
				currConnectedComponent.onApiClientConnected(bundle);
		}
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		this.logger.error("GoogleApiClient: onConnectionFailed()");
		// Listeners tracked at this moment receive the failure result. The client itself is left
		// as it is.
		this.googleApiConnected = false;

		if (this.connectedComponents != null && !this.connectedComponents.isEmpty()) {
			for (PlayServicesListener currConnectedComponent : this.connectedComponents.values())
				currConnectedComponent.onApiClientConnectionFailed(connectionResult);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
		this.logger.debug("GoogleApiClient: onConnectionSuspended()");
		// A suspension only clears the flag; listeners are not notified.
		this.googleApiConnected = false;
	}

	@Override
	public void onCreate() {

		// Must come first, because code further down reaches the application through getInstance,
		// such as the CredentialsRepository construction.
		instance = this;

		// With readAgain set to false, the preference defaults are written only on the first run
		// and never override stored values.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		AppRepositories.getInstance().initRepositories(this);

		// The logging module starts before the logger is fetched on the next lines; every later
		// log call depends on that order.
		ViaInfra.start(this, new ViaLoggingModule(ViaLogger.FileLogger.class, "RiderLogger "));

		this.logger = ViaLogger.getLogger(ViaRiderApplication.class);
		this.repositoryManager = new RepositoryManager(this);
		ConfigManager.getPlatformConfigurations();
		// This Jackson module teaches the mapper to deserialize PaymentMethodType, and the network
		// module below receives it through withSimpleModule.
		SimpleModule module = new SimpleModule();
		module.addDeserializer(PaymentMethodType.class, new PaymentMethodTypeDeserializer());

		// The API base URL comes from settings. Requests to the two Google API hosts are
		// redirected to the Google APIs URL that settings provide.
		ViaInfra.start(this, new NetworkModule
				.Builder(SettingsManager.getInstance(this).getBaseUrl(), ViaApi.class, GoogleApi.class)
				.withDefaultTimeoutInMillis(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS)
				.withNetworkResponseMiddleware(new RiderResponseMiddleware(getBaseContext()))
				.withInterceptor(new TimeoutHeaderInterceptor(this))
				.withLoggingInterceptorConfig(new RiderLoggingInterceptorConfig())
				.withSimpleModule(module)
				.withHostRedirect("maps.googleapis.com", SettingsManager.getInstance(this).getGoogleApisUrl())
				.withHostRedirect("roads.googleapis.com", SettingsManager.getInstance(this).getGoogleApisUrl())
				.build());

		CredentialsRepository credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());
		// Chat starts only when an account key is stored; the chat widget service is disabled in
		// either case.
		if (!TextUtils.isEmpty(credentialsRepository.getZopimChatAccountKey())) {
			ZopimChat.init(credentialsRepository.getZopimChatAccountKey())
					.emailTranscript(EmailTranscript.PROMPT)
					.fileSending(true);
		}
		ChatWidgetService.disable();

		// EmojiCompat replaces every emoji it can render and draws no span indicator.
		EmojiCompat.Config config = new BundledEmojiCompatConfig(this);
		EmojiCompat.init(config
				.setReplaceAll(true)
				.setEmojiSpanIndicatorEnabled(false));

		ConfigManager.getPlatformConfigurations();

		// The token and project id are read by resource name. Setting localizedResources makes
		// getLocalizedResources return Lokalise-backed resources from then on.
		if (isLokaliseEnabled()) {
			Lokalise.init(
					this,
					getStringResourceByName("string_lokalize_sdk_token"),
					getStringResourceByName("string_lokalize_project_id")
			);
			Lokalise.updateTranslations();
			localizedResources = new LokaliseResources(instance);
		}

		// The UI-hidden trim level is taken as the signal that the app went to the background;
		// onActivityResumed acts on it.
		registerComponentCallbacks(new ComponentTrimListener() {
			@Override
			public void onTrimMemory(int level) {
				if (level == TRIM_MEMORY_UI_HIDDEN) backFromBackground = true;
			}
		});

		this.initTracking();

		// Registered after the logger exists, because every lifecycle callback logs.
		registerActivityLifecycleCallbacks(this);

		// Leanplum is configured only when the frameworks config includes it. In-app messages are
		// held back on the four listed activities.
		if (ConfigManager.FrameworksConfig.hasLeanplum()) {
			Leanplum.setApplicationContext(this);
			Parser.parseVariables(this);
			LeanplumActivityHelper.enableLifecycleCallbacks(this);
			LeanplumActivityHelper.deferMessagesForActivities(
					HomeActivity.class,
					DeeplinkingActivity.class,
					CardIOActivity.class,
					DataEntryActivity.class
			);
		}


		super.onCreate();
		DataBindingUtil.setDefaultComponent(new BindingComponent());

		JodaTimeAndroid.init(this);

		// Application.onCreate finishes before any activity is created, so the map exists before
		// the first lifecycle callback can use it.
		this.connectedComponents = new HashMap<>();

		// The client is only built here and routes its callbacks back to this class. It connects
		// later, when a listener is tracked.
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this);
		this.googleApiClient = builder.build();

		featureToggleRepository = new FeatureToggleRepository(this);
		// The Forter SDK starts only when its feature toggle is on. It registers its own lifecycle
		// callbacks and then reports the app as active.
		if (featureToggleRepository.isFortedSdkEnabled()) {
			com.forter.mobile.fortersdk.interfaces.IForterSDK fortBuilder = com.forter.mobile.fortersdk.ForterSDK.getInstance();

			fortBuilder.init(
					this,
					this.getString(R.string.string_forter_site_id_live),
					ContextHelper.getDeviceId(this)
			);

			this.registerActivityLifecycleCallbacks(fortBuilder.getActivityLifecycleCallbacks());

			fortBuilder.trackAction(TrackType.APP_ACTIVE);
		}

		if (ConfigManager.FrameworksConfig.hasLeanplum()) {
			LeanplumPushService.setCustomizer(new LeanplumCustomizer());

			LeanplumVariablesWorker.getInstance().start();
			Leanplum.enableVerboseLoggingInDevelopmentMode();
			Leanplum.addStartResponseHandler(new StartCallback() {
				@Override
				public void onResponse(boolean success) {
					logger.debug("Leanplum Started: " + success);
				}
			});
		}

		// With no stored credentials, the launcher badge is cleared to zero.
		if (!credentialsRepository.getCredentials().isPresent()) {
			logger.debug("INBOX_CHECK, APPLICATION unread remove");
			ShortcutBadger.applyCount(getInstance(), 0);
		}

		Parser.parseVariablesForClasses(getClass());

		LoginEmailRepository loginEmailRepository = new LoginEmailRepository(this);
		String email = loginEmailRepository.getLastLoginEmail();
		Long riderId = credentialsRepository.getRiderId();

		IdentityApiRequest request = null;
		// An identify request is built only when both a last login email and a rider id exist.
		// Only the rider id is sent, as a string customer id.
		if (!TextUtils.isEmpty(email) && riderId != null) {
			request = IdentityApiRequest.withEmptyUser()
					.customerId(String.valueOf(riderId))
					.build();
		}

		// The mParticle session timeout is SESSION_TIMEOUT_MINUTES, which is 2 * 60 = 120 minutes.
		MParticleOptions.Builder mParticleBuilder = MParticleOptions.builder(this)
				.credentials(
						this.getString(R.string.string_mp_key),
						this.getString(R.string.string_mp_secret)
				)
				.logLevel(MParticle.LogLevel.NONE)
				.attributionListener(new MParticleAttributionListener())
				.identifyTask(new BaseIdentityTask()
						.addFailureListener(new MParticleTaskFailureListener())
						.addSuccessListener(new MParticleTaskSuccessListener())
				)
				.sessionTimeout(RiderConsts.SESSION_TIMEOUT_MINUTES);

		if (request != null) {
			mParticleBuilder.identify(request);
		}

		MParticle.start(mParticleBuilder.build());

		if (ConfigManager.FrameworksConfig.hasLeanplum()) {
			// On each inbox change the unread count is forced to 0 if the inbox is disabled.
			// Listeners are told through an event, and the launcher badge is set to that count.
			Leanplum.getInbox().addChangedHandler(
					new InboxChangedCallback() {
						@Override
						public void inboxChanged() {
							int unread = InboxBadgeManager.getUnreadCount();
							if (!RiderConfigurationRepository
									.getInstance(getBaseContext())
									.isInboxEnabled())
								unread = 0;
							logger.debug("INBOX_CHECK, unread APPLICATION = " + unread);
							ViaRiderApplication.getInstance()
									.getEventBus()
									.post(new InboxCountChangeEvent());
							InboxBadgeManager.setBadgeCount(unread);
						}
					}
			);
		}

		// The conversion listener only logs results and failures.
		if (ConfigManager.FrameworksConfig.hasAppsFlyer())
			AppsFlyerLib.getInstance().registerConversionListener(instance, new AppsFlyerConversionListener() {
				@Override
				public void onAppOpenAttribution(Map<String, String> data) {
					logger.info("onAppOpenAttribution: " + data.toString());
				}

				@Override
				public void onAttributionFailure(String failReason) {
					logger.error("onAttributionFailure: " + failReason);
				}

				@Override
				public void onConversionDataFail(String failReason) {
					logger.error("onInstallConversionFailure: " + failReason);
				}

				@Override
				public void onConversionDataSuccess(Map<String, Object> data) {
					logger.info("onInstallConversionDataLoaded: " + data.toString());
				}
			});

		// The wrapper's listener is added before initHandler runs. The default uncaught-exception
		// handler is then set to CrashReportHandler, replacing any default handler set earlier.
		ExceptionHandlerWrapper exceptionHandler = ExceptionHandlerWrapper.getInstance();
		exceptionHandler.addListener(new ExceptionListener());
		exceptionHandler.initHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		// Registered on the application context, so the receiver lives as long as the process.
		// Each locale change is passed to LocaleChangeHandler.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String newCountry = Locale.getDefault().getCountry();
				logger.info("Locale changed to: " + newCountry);
				LocaleChangeHandler.onLocaleChanged(context);
			}
		}, intentFilter);

		NoOpUtils.doNothing();

		// Resumes the app state machine only when SettingsManager asks for it.
		resumeStateMachineIfNeeded();

		if (ConfigManager.FrameworksConfig.hasFirebaseMpKit()) {
			FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		}
	}

	public boolean isBackFromBackground() {
		return backFromBackground;
	}

	public boolean isPromoCheckEnabled() {
		return promoCheckEnabled;
	}

	public boolean isInboxCheckEnabled() {
		return inboxCheckEnabled;
	}

	public boolean isRatingCheckEnabled() {
		return ratingCheckEnabled;
	}

	/**
	 * Check if the google api client is connected.
	 *
	 * @return True if connected.
	 */
	public boolean isLocationClientConnected() {
		this.logger.debug("double dropoff pin investigation: isLocationClientConnected: mIsLocationClientConnected=" + googleApiConnected +
				" (mGoogleApiClient != null)=" + (this.googleApiClient != null) +
				" GoogleApiAvailability..getInstance().isGooglePlayServicesAvailable(this) = " +
				(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)));

		// All three conditions must hold: the connected flag, a built client, and location
		// services available. The Play services check in the log line above does not affect the
		// result.
		return this.googleApiConnected && this.googleApiClient != null &&
				LocationServicesChecker.isAvailable(ViaRiderApplication.this);

	}

	/**
	 * Checks if Lokalise is enabled and returned token and project id not empty.
	 *
	 * @return <code>true</code> if lokalise is enabled, <code>false</code>
	 * if lokalise is disabled or token and project id are empty.
	 */
	public boolean isLokaliseEnabled() {
		// A missing resource yields null, and TextUtils.isEmpty treats null as empty, so Lokalise
		// counts as enabled only when the config allows it and both strings have text.
		return ConfigManager.FrameworksConfig.hasLokalise() &&
				!TextUtils.isEmpty(getStringResourceByName("string_lokalize_sdk_token")) &&
				!TextUtils.isEmpty(getStringResourceByName("string_lokalize_project_id"));
	}

	public boolean isUpdateCheckEnabled() {
		return updateCheckEnabled;
	}

	public boolean isNavigatedUp() {
		return navigatedUp;
	}

	public void setNavigatedUp(boolean navigatedUp) {
		this.navigatedUp = navigatedUp;
	}

	public boolean isBackPressedFromLogin() {
		return backPressedFromLogin;
	}

	public void setBackPressedFromLogin(boolean backPressedFromLogin) {
		this.backPressedFromLogin = backPressedFromLogin;
	}

	public void untrackConnectedActivity(ContextWrapper contextWrapper) {
		if (contextWrapper instanceof PlayServicesListener) {
			String key = contextWrapper.getClass().getSimpleName();
			// The entry is removed only if it holds this exact instance. Example: stopping an
			// older instance of the same class after a newer one has replaced its entry leaves the
			// newer entry in place.
			if (connectedComponents != null && connectedComponents.get(key) == contextWrapper) {
				connectedComponents.remove(key);
			}
		}

		// The check runs 5000 ms later on the main thread. When one screen stops and another
		// resumes, the resume usually re-tracks a listener first, so the client stays connected.
		// The check is scheduled on every stop, including for activities that are not listeners.
		ActivityUtil.scheduleOnMainThread(
				this::disconnectIfNoActivities,
				5000L);
	}

	public void setPromoCheckEnabled(boolean promoCheckEnabled) {
		this.promoCheckEnabled = promoCheckEnabled;
	}

	private class MParticleAttributionListener implements AttributionListener {

		@Override
		public void onError(AttributionError attributionError) {
			logger.error("MPAttributionListener.onError: " + attributionError.getMessage());
			// Only service provider id 80 gets this handling: an error event with code "2",
			// followed by a deeplink event holding a null result and a false flag.
			if (attributionError.getServiceProviderId() == 80) {
				getEventBus().postError(new AttributionErrorEvent(ViaRiderApplication.class.getName(), "2", attributionError.getMessage()));
				getEventBus().post(new MParticleDeeplink(null, false));
			}
		}

		@Override
		public void onResult(AttributionResult attributionResult) {
			logger.debug("MPAttributionListener.onResult: " + attributionResult);
			// For provider id 80, missing parameters post an error event with code "1". A deeplink
			// event is posted in every case, with a flag read by optBoolean that is false when the
			// key or the parameters are absent.
			if (attributionResult != null && attributionResult.getServiceProviderId() == 80) {
				if (attributionResult.getParameters() == null)
					getEventBus().postError(new AttributionErrorEvent(ViaRiderApplication.class.getName(), "1", "No data"));
				getEventBus().post(new MParticleDeeplink(attributionResult, attributionResult.getParameters() != null && attributionResult.getParameters().optBoolean("+clicked_branch_link")));
			}
		}
	}

	private class MParticleTaskSuccessListener implements TaskSuccessListener {

		@Override
		public void onSuccess(IdentityApiResult identityApiResult) {
			// Successful identify results are only logged.
			logger.debug("MPTaskSuccessListener.onSuccess: " + identityApiResult);
		}
	}

	private class MParticleTaskFailureListener implements TaskFailureListener {

		@Override
		public void onFailure(IdentityHttpResponse identityHttpResponse) {
			// Failed identify requests are only logged, with their HTTP code, errors and mParticle
			// id.
			logger.error("MPTaskFailureListener.onFailure" +
					" httpCode: " + identityHttpResponse.getHttpCode() +
					" errors:" + identityHttpResponse.getErrors() +
					" MpId: " + identityHttpResponse.getMpId());
		}

	}

}
