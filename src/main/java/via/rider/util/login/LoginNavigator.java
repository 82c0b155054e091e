/*
 * Static helpers that move a BaseRiderActivity into or out of the login flows. openLogin builds a
 * LoginConfig from the session's rider configuration, then either goes down the SSO path
 * (openSsoLogin, which for SAML first fetches a login URL from the server before startWebLogin
 * opens the web view) or opens LoginActivity with flags taken from the config. sendSmsVerification
 * stores the phone details in the caller's bundle, asks the server for an SMS code (or skips that
 * when fake verification is on), and opens EnterVerificationCodeActivity for a result. Several
 * entry points check connectivity first and show the no-connection dialog instead of navigating. A
 * processing view passed in by the caller acts as a spinner that these methods show and hide
 * around each asynchronous step.
 */
package via.rider.util.login;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.mparticle.MParticle;

import hannover.rider.R;

import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.LoginPhoneActivity;
import via.rider.activities.WebLoginActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.NewCodeRequestedAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.configurations.Country;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.request.SsoLoginUrlRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.TransitionListener;
import via.rider.callbacks.SsoLoginListener;
import via.rider.managers.SettingsManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProposalDeeplink;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.ContextHelper;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.DialogUtils;

/**
 * This is a helper class for use with {@link BaseRiderActivity}
 * sub-classes, to encapsulate all the code used to navigate to the Login- and Sign-Up
 * screens.
 */
public final class LoginNavigator {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginNavigator.class);

    // Functions
    private static void showServerError(BaseRiderActivity activityReference) {

        // The click listener is empty, so the dialog only informs and leaves the user on the
        // current screen.
        DialogUtils.showMessageDialog(activityReference, activityReference.getString(R.string.error_server), (dialogInterface, i) -> {

        });

    }

    /**
     * A null view is ignored; hiding uses GONE, so the view also gives up its layout space.
     */
    private static void setViewVisible(View view, boolean show) {

        if (view != null) {
            if (show)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }
    }

    /**
     * The message is formatted from the phone number, app version, OS version name and city id.
     * The transition listener hides the keyboard and shows the view while the dialog transition
     * runs, then hides the view at its end. A null positive listener makes the button do nothing
     * extra. The APIError is cast to PhoneVerificationGeneralError, so callers must pass that
     * type.
     */
    private static void showPhoneVerificationError(LoginPhoneActivity activity, APIError e, View view, String phoneNumber, final DialogInterface.OnClickListener onPositiveListener) {

        DialogUtils.showPhoneVerificationErrorDialog(activity,
                activity.getString(R.string.verify_phone_enter_verification_code,
                        phoneNumber, ContextHelper.getAppVersion(activity), ContextHelper.getOsVersionName(activity), activity.getCityId()),
                (PhoneVerificationGeneralError) e,
                new TransitionListener() {
                    @Override
                    public void onStart() {
                        KeyboardUtils.hideKeyboard(activity);
                        setViewVisible(view, true);
                    }

                    @Override
                    public void onFinish() {
                        setViewVisible(view, false);
                    }
                }
                , ((dialogInterface, i) -> {
                    if (onPositiveListener != null) {
                        onPositiveListener.onClick(dialogInterface, i);
                    }
                }));
    }


    /**
     * Starts over from the home screen, which leads to login: the back stack is cleared so that
     * no screen of the logged-out session stays under it.
     */
    public static void navigateToLogin(Activity activity) {
        navigateToLogin(activity, true);
    }

    /**
     * @param isLoginRequested whether the home screen goes straight to the login (true when the
     *                         session's credentials were found missing or refused); false after a
     *                         logout, which shows the welcome screen
     */
    public static void navigateToLogin(Activity activity, boolean isLoginRequested) {
        if (activity.isFinishing()) {
            // already on its way to the home screen (a logout's refresh, then the side menu's resume finding no credentials)
            return;
        }
        if (!isLoginRequested) {
            // A logout ends the session here: without stored credentials the home screen shows the welcome screen.
            new CredentialsRepository(activity).drop();
        }
        Intent intent = new Intent(activity, HomeActivity.class);
        // HomeActivity reads isLoginRequested back from the "is_login" extra.
        intent.putExtra("is_login", isLoginRequested);
        // NEW_TASK together with CLEAR_TASK replaces the whole task with HomeActivity, and
        // finish() then ends this activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Uses the configuration held by the session manager, the same way openLogin builds its own
     * config.
     */
    public static LoginConfig newLoginConfig() {
        LoginConfig config = new LoginConfig();
        config.loadConfiguration();
        return config;
    }


    /**
     * The local number is appended to the country's phone code before E.164 formatting, so phone
     * must not already carry the country code. For example, code "44" and phone "7700900123" give
     * formatE164 the string "447700900123".
     */
    public static PhoneDetails buildPhoneDetails(Country selectedCountry, String phone) {
        return new PhoneDetails(selectedCountry.getIso(),
                PhoneNumberUtils.formatE164(selectedCountry.getPhoneCode() + phone),
                selectedCountry.getPhoneCode());

    }

    /**
     * Both callbacks forward to the listener, and a null listener turns them into no-ops. The
     * request runs only once send() is called.
     */
    private static void requestSsoLoginUrl(BaseRiderActivity activity, String integrationName, final SsoLoginListener listener) {

        SsoLoginUrlRequest request = new SsoLoginUrlRequest(
                activity.getCityId(),
                activity.getClientInfo(),
                integrationName,
                (getSSOLoginUrlResponse) -> {
                    if (listener != null) {
                        listener.onSsoUrlLoaded(getSSOLoginUrlResponse);
                    }
                },
                (apiError) -> {
                    if (listener != null) {
                        listener.onSsoError(apiError);
                    }
                });
        request.send();
    }

    private static void logWebpageLinkClick(String integrationName) {
        // Records the integration name as the third-party name on a custom Transaction event.
        AnalyticsLogger.logCustomProperty("login_button_webpage_link", "3rd_party_name", integrationName, MParticle.EventType.Transaction);
    }

    /**
     * The spinner is hidden first, so it does not keep running behind the error dialog.
     */
    private static void showSsoError(View processingView, BaseRiderActivity activity) {
        setViewVisible(processingView, false);
        showServerError(activity);
    }


    /**
     * Every screen flag comes from the config. A proposal deeplink on the current intent is copied
     * over so that it is still there after login.
     */
    private static void openLoginScreen(BaseRiderActivity activity, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint, LoginConfig config) {

        Intent loginScreenIntent = LoginActivity.createIntent(activity,
                entryPoint, config.isViaLoginEnabled(),
                config.hasIntegration(), config.hasGoogleIntegration(),
                config.isSignUpDisabled());

        if (activity.getIntent() != null && activity.getIntent().hasExtra("proposal_deeplink_extra")) {
            loginScreenIntent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activity.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        activity.startSlideActivity(loginScreenIntent);
    }

    /**
     * When custom login is on, only the SSO path is tried, and it runs only if a non-Google
     * integration was found. Otherwise the regular login screen opens, with entryPoint passed on
     * for its impression analytics.
     */
    public static void openLogin(BaseRiderActivity activity, View processingView, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {

        logger.debug("openLoginPage");

        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showNoConnectionDialog(activity, null);
        } else {

            LoginConfig config = new LoginConfig();
            config.loadConfiguration();

            if (config.isCustomLoginEnabled()) {

                Integration integration = config.getIntegration();
                String integrationName = config.getIntegrationName();
                if (integration != null) {
                    openSsoLogin(activity, processingView, integration, integrationName);
                }

            } else {

                openLoginScreen(activity, entryPoint, config);

            }
        }
    }


    /**
     * Checks connectivity again itself before sliding in LoginPhoneActivity, so it does not rely
     * on its caller's check.
     */
    private static void startPhoneLogin(BaseRiderActivity activity) {
        logger.debug("openLoginPage");

        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showNoConnectionDialog(activity, null);
            return;
        }

        Intent phoneLoginIntent = LoginPhoneActivity.createIntent(activity);
        activity.startSlideActivity(phoneLoginIntent);
    }

    public static void openPhoneLoginPage(BaseRiderActivity activity) {

        logger.debug("openPhoneLoginPage");

        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showNoConnectionDialog(activity, null);
        } else {
            startPhoneLogin(activity);
        }
    }


    /**
     * For SAML integrations the login URL is not known in advance: it is requested from the server
     * while the spinner shows, and a missing URL or a request error ends in the server error
     * dialog. Other integration types open the web login directly with the URL the integration
     * already holds.
     */
    public static void openSsoLogin(BaseRiderActivity activity, View processingView, Integration integration, String integrationName) {

        logger.debug("openSSOLogin");


        if ("SAML".equals(integration.getWebIntegrationType())) {

            // start spinner
            setViewVisible(processingView, true);

            requestSsoLoginUrl(activity, integrationName, new SsoLoginListener() {
                @Override
                public void onSsoUrlLoaded(@NonNull GetSSOLoginUrlResponse response) {

                    // stop spinner
                    setViewVisible(processingView, false);

                    String loginUrl = response.getUrl();

                    // TextUtils.isEmpty treats both null and "" as a missing URL.
                    if (!TextUtils.isEmpty(loginUrl)) {
                        // Stored on the integration because launchWebLoginActivity reads the URL
                        // back through getLoginUrl. This changes the Integration object that the
                        // config also holds.
                        integration.setLoginUrl(loginUrl);
                        startWebLogin(activity, integration, integrationName);
                    } else {
                        showSsoError(processingView, activity);
                    }
                }

                @Override
                public void onSsoError(APIError apiError) {
                    showSsoError(processingView, activity);
                }
            });

        } else {

            // stop spinner
            setViewVisible(processingView, false);

            startWebLogin(activity, integration, integrationName);
        }
    }


    // Classes

    public static class LoginConfig {


        // Properties
        private Integration integration;
        /**
         * Together with integration, holds the last non-"IDM_GOOGLE" entry seen while iterating
         * the integrations map. With several such entries, the map's iteration order decides which
         * one is kept.
         */
        private String integrationName;
        /**
         * The integration stored under the "IDM_GOOGLE" key, or null when the configuration has
         * none.
         */
        private Integration googleIntegration;

        // Data Members
        private GetRiderConfigurationResponse configuration;

        public Integration getGoogleIntegration() {
            return googleIntegration;
        }

        /**
         * fetchLoginErrorMessage reads googleIntegration without a null check, so the call is
         * routed through ObjectUtils.resolveOrNull.
         */
        public String getLoginErrorMessage() {
            return ObjectUtils.resolveOrNull(() -> fetchLoginErrorMessage());
        }


        private String fetchLoginErrorMessage() {
            return googleIntegration.getLoginErrorMessage();
        }


        public Integration getIntegration() {
            return integration;
        }

        public String getIntegrationName() {
            return integrationName;
        }

        /**
         * Equivalent to applyConfiguration(null), that is, it reads the session's current rider
         * configuration.
         */
        LoginConfig loadConfiguration() {
            return applyConfiguration(null);
        }

        /**
         * A null argument falls back to the session manager's configuration. If that is null too,
         * the integration fields keep their current values and the flag getters fall back to their
         * defaults. Returns this, so calls can be chained.
         */
        LoginConfig applyConfiguration(GetRiderConfigurationResponse configuration) {
            if (configuration == null) {
                configuration = ViaRiderApplication.getInstance().getSessionManager().getRiderConfiguration();
            }

            this.configuration = configuration;

            if (configuration != null) {
                Map<String, Integration> integrations = configuration.getIntegrations();
                if (integrations != null && integrations.size() > 0) {

                    for (Map.Entry<String, Integration> entry : integrations.entrySet()) {
                        // Keys are compared exactly, so only "IDM_GOOGLE" goes to
                        // googleIntegration and every other key overwrites integration.
                        if (entry.getKey().equals("IDM_GOOGLE")) {
                            googleIntegration = integrations.get(entry.getKey());
                        } else {
                            this.integrationName = entry.getKey();
                            this.integration = integrations.get(this.integrationName);
                        }
                    }
                }
            }

            return this;
        }


        /**
         * The value comes from the configuration's login configurations, and false is the fallback
         * handed to ObjectUtils.resolveOrElse for when that chain gives no value.
         */
        public boolean isCustomLoginEnabled() {

            return ObjectUtils.resolveOrElse(() -> isAutomaticCustomLogin(), false);
        }


        private Boolean isAutomaticCustomLogin() {
            return configuration.getLoginConfigurations().isAutomaticCustomLogin();
        }


        /**
         * Uses the same fallback pattern: without login configurations, sign-up counts as enabled.
         */
        public boolean isSignUpDisabled() {
            return ObjectUtils.resolveOrElse(() -> isDisableViaSignUp(), false);
        }


        private Boolean isDisableViaSignUp() {
            return configuration.getLoginConfigurations().isDisableViaSignUp();
        }


        /**
         * Inverts the disable flag, so the false fallback becomes true: without login
         * configurations, the regular login counts as enabled.
         */
        public boolean isViaLoginEnabled() {
            return !ObjectUtils.resolveOrElse(() -> isDisableViaLogin(), false);
        }


        private Boolean isDisableViaLogin() {
            return configuration.getLoginConfigurations().isDisableViaLogin();
        }


        public boolean hasGoogleIntegration() {
            return googleIntegration != null;
        }

        public boolean hasIntegration() {
            return integration != null;
        }
    }


    /**
     * The caller's bundle, which already holds the phone details, is copied into the intent.
     * "triggered_by_rider" receives resendCode, and both callers here pass false. The result comes
     * back to the activity under request code 376.
     */
    private static void openEnterVerificationCode(LoginPhoneActivity aActivityReference, Bundle bundle, boolean resendCode) {

        Intent enterVerificationCodeIntent = new Intent(aActivityReference, EnterVerificationCodeActivity.class);

        enterVerificationCodeIntent.putExtras(bundle);

        enterVerificationCodeIntent.putExtra("triggered_by_rider", resendCode);

        enterVerificationCodeIntent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.PHONE_NUMBER_SCREEN);

        aActivityReference.startSlideActivityForResult(enterVerificationCodeIntent, 376);

    }

    /**
     * Offline, nothing is logged or launched, and only the no-connection dialog appears.
     */
    public static void startWebLogin(BaseRiderActivity activity, Integration integration, String integrationName) {
        if (ConnectivityUtils.isConnected(activity)) {

            logWebpageLinkClick(integrationName);

            launchWebLoginActivity(activity, integration, integrationName);

        } else {
            DialogUtils.showNoConnectionDialog(activity, null);
        }
    }

    private static void launchWebLoginActivity(BaseRiderActivity activityReference, Integration integration, String integrationName) {

        logger.debug("WebLogin: login with IDM click");

        Intent intent = new Intent(activityReference, WebLoginActivity.class);

        // The proposal deeplink is passed on to the web login, as openLoginScreen does for the
        // login screen.
        if (activityReference.getIntent() != null && activityReference.getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) activityReference.getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", activityReference.getString(R.string.log_in_title));
        // In response-code mode, "response_mode=form_post" is cut out of the URL. For example,
        // "…?a=1&response_mode=form_post" becomes "…?a=1&".
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", integration.isResponseCode() ? integration.getLoginUrl().replace("response_mode=form_post", "") : integration.getLoginUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", integration.getRedirectUrl());
        // Passes the same response-code flag on, so the web view knows which mode the URL was
        // prepared for.
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_RESPONSE_MODE", integration.isResponseCode());
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME", integrationName);
        intent.putExtra("via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE", integration.getWebIntegrationType());

        activityReference.startSlideActivityIfAllowed(intent, true);
    }


    /**
     * The spinner is shown first and then hidden again, and the button re-enabled, on every
     * outcome: fake verification, success, unsuccessful response or error. This method does not
     * check connectivity itself.
     */
    public static void sendSmsVerification(LoginPhoneActivity aActivityReference, Bundle bundle, SettingsManager settingsManager, View view, String phone, Country editPhoneCountry, CustomTextView button) {

        setViewVisible(view, true);


        bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", buildPhoneDetails(editPhoneCountry, phone));

        // With fake verification on, no request is sent and the code screen opens straight away.
        if (settingsManager.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");

            openEnterVerificationCode(aActivityReference, bundle, false);

            setViewVisible(view, false);

            button.setEnabled(true);

        } else {

            // The server receives the phone code plus the local number without E.164 formatting,
            // unlike buildPhoneDetails. The last argument is the configured sign-up type, with
            // "email_password" as its fallback.
            new StartVerificationRequest(
                    null,
                    editPhoneCountry.getPhoneCode() + phone,
                    editPhoneCountry.getPhoneCode(),
                    VerificationType.SMS,
                    aActivityReference.getCityId(),
                    aActivityReference.getClientInfo(),
                    response -> {
                        logger.debug("SMSVerification: response received");
                        if (response.isSuccess()) {
                            // "otp" only when the configured sign-up type equals "otp"; a missing
                            // configuration or any other type logs "email_password".
                            String signMethod = ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(aActivityReference).getSignUpConfigurations().getSignUpType().equals("otp"), false) ? "otp" : "email_password";
                            AnalyticsTracker.getInstance().trackAnalyticsLog(new NewCodeRequestedAnalyticsLog(false, VerificationType.SMS, PhoneVerificationFlow.PHONE_NUMBER_SCREEN, signMethod));
                            setViewVisible(view, false);

                            button.setEnabled(true);

                            openEnterVerificationCode(aActivityReference, bundle, false);
                        } else {
                            // A response that is not successful gets the same server error dialog
                            // as showServerError shows elsewhere.
                            setViewVisible(view, false);
                            button.setEnabled(true);
                            showServerError(aActivityReference);
                        }

                    },
                    error -> {
                        logger.debug("SMSVerification: error received");
                        setViewVisible(view, false);
                        button.setEnabled(true);

                        // handleError sees the error first. A PhoneVerificationGeneralError thrown
                        // from it gets the phone-specific dialog, and any other throwable gets the
                        // generic error dialog. Both dialogs bring the keyboard back on the
                        // positive button so the number can be edited.
                        try {
                            aActivityReference.handleError(error, AccessFromScreenEnum.Login);
                        } catch (PhoneVerificationGeneralError e) {
                            showPhoneVerificationError(aActivityReference, error, view, editPhoneCountry.getPhoneCode() + phone,  (dialog, i) -> {

                                KeyboardUtils.showKeyboard(aActivityReference);
                            });
                        } catch (Throwable ex) {
                            aActivityReference.showErrorDialog(error, (dialog, i) -> {

                                KeyboardUtils.showKeyboard(aActivityReference);
                            });
                        }

                    }, ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(aActivityReference).getSignUpConfigurations().getSignUpType(), "email_password")
            ).send();

        }
    }


}
