/*
 * Runs the rider login screen, which offers up to three login routes chosen by intent extras: an
 * email/password form, a native Google sign-in button and a web SSO button. onCreate reads those
 * extras into the show flags, drops stored credentials and ride details, then builds each section
 * and hides those whose flag is off. A manual login validates the two fields, waits for a location
 * fix, sends a LoginRequest and, on success, saves credentials, passes the user id to the
 * configured analytics frameworks and opens HomeActivity. Google sign-in comes back through
 * onActivityResult with request code 17, and its ID token is sent to the server, which sends
 * existing riders home and new riders to sign-up. setLoginFormLoading and resetLoginButtons switch
 * the views and buttons around each request.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leanplum.Leanplum;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mparticle.MParticle;

import java.util.UUID;

import hannover.rider.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.weblogin.NewUserAccount;
import via.rider.frontend.entity.weblogin.WhosAskingResponse;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ExternalLoginValidateRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.AnnouncementHelper;
import via.rider.util.DialogUtils;
import via.rider.util.LocationProvider;
import via.rider.util.MParticleUtils;
import via.rider.util.login.LoginNavigator;

/**
 * Acts as the Saripaar validation listener for the annotated fields and as the focus listener for
 * both text fields.
 */
public class LoginActivity extends BaseLoginActivity
        implements Validator.ValidationListener,  View.OnFocusChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginActivity.class);

    /**
     * Saripaar reads this annotation when validate() runs; order 1 checks the email before the
     * password rule.
     */
    @Required(messageResId = R.string.error_field_required, order = 1)
    private CustomEditText emailField;
    /**
     * The password rule uses the same "field required" message and runs after the email rule
     * because its order is higher.
     */
    @Password(messageResId = R.string.error_field_required, order = 3)
    private CustomEditText passwordField;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    /**
     * Created only in initForm when showLegacy is set, so it stays null when the form is hidden.
     */
    private Validator validator;
    private View forgotPasswordLink;
    private View dontHaveAccountLink;
    private CustomButton loginButton;
    private CustomTextView toolbarButton;
    private TextView loginStatusMessage;
    private View loginForm;
    private LoginScreenEntryPoint entryPoint;
    private UserHelpInfoRepository userHelpInfoRepository;
    private EmailVerificationRepository emailVerificationRepository;
    /**
     * The four flags stay false unless readIntentExtras finds the matching extra; together they
     * choose which login sections are built.
     */
    private boolean showLegacy;
    private boolean showNativeSso;
    private boolean showWebSso;
    private boolean disableSignUp;
    private LinearLayout webLoginContainer;
    private LinearLayout googleSignInContainer;
    private LinearLayout webLoginButton;
    private GoogleSignInViewModel viewModel;

    /**
     * Attached to both fields. On every edit it recomputes whether login is possible and updates
     * the toolbar button and the extra login button.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Falls back to false when the focus check cannot be resolved.
            Boolean emailHasFocus = ObjectUtils.resolveOrElse(() -> emailField.hasFocus(), false);

            if (emailHasFocus) {
                // While the email field has focus, the soft keyboard on focus is turned off
                // exactly when shouldRequestEmailHint holds, which requires the field to be empty.
                setShowSoftInputOnFocus(!shouldRequestEmailHint(), emailField);
            }

            // Both fields must hold text. For example, email "a@b" with an empty password gives
            // false, which disables both buttons and switches their spoken descriptions to the
            // disabled text.
            boolean hasText = emailField != null && passwordField != null && emailField.length() > 0
                    && passwordField.length() > 0;
            toolbarButton.setContentDescription(getString(hasText ? R.string.next
                    : R.string.talkback_login_btn_login_disabled));
            setContinueEnabled(hasText);
            loginButton.setEnabled(hasText);
            loginButton.setContentDescription(getString(hasText ? R.string.talkback_login_btn_login_enabled
                    : R.string.talkback_login_btn_login_disabled));

        }
    };

    private void initDontHaveAccountLink() {
        dontHaveAccountLink = findViewById(R.id.dont_have_account_link);
        dontHaveAccountLink.setOnClickListener(view -> onDontHaveAccountClick(view));
        // Hidden when sign-up is disabled by the extra or when the configured sign-up type is
        // "otp".
        dontHaveAccountLink.setVisibility(isSignUpEnabled() ? View.VISIBLE : View.GONE);
    }

    private void initToolbarButton() {
        toolbarButton = findViewById(R.id.toolbar_button);
        // INVISIBLE keeps the button's space in the toolbar, where GONE would not.
        toolbarButton.setVisibility(showLegacy ? View.VISIBLE : View.INVISIBLE);
        toolbarButton.setText(getString(R.string.next));
        // Starts disabled. The text watcher enables it once both fields have text.
        setContinueEnabled(false);

        if (showLegacy) {
            // Only legacy mode connects the toolbar button to validation, so without the form it
            // never starts a login.
            toolbarButton.setOnClickListener(loginClickListener);
            toolbarButton.setClickable(true);
        }
    }

    private void initWebLoginSection() {
        webLoginContainer = findViewById(R.id.llWebLoginContainer);
        // The web container is shown only when the login config has an integration. With no
        // integration its visibility is left as the layout set it.
        if (showWebSso) {
            LoginNavigator.LoginConfig loginConfig = LoginNavigator.newLoginConfig();
            Integration webIntegration = loginConfig.getIntegration();
            // The integration name is what gets passed as the locale argument to openSsoLogin.
            String locale = loginConfig.getIntegrationName();
            if (webIntegration != null) {
                webLoginContainer.setVisibility(View.VISIBLE);
                webLoginButton = findViewById(R.id.llWebLoginBtn);
                webLoginButton.setOnClickListener(view -> onWebLoginClick(webIntegration, locale, view));
            }

        } else {
            webLoginContainer.setVisibility(View.GONE);
        }
    }

    private boolean isEmailEmpty() {
        return TextUtils.isEmpty(getInputText(emailField));
    }
    /**
     * The Google button is pinned to the top only when it shares the screen with the form and web
     * SSO is off.
     */
    private boolean shouldAlignGoogleSignIn() {
        return showLegacy && showNativeSso && !showWebSso;
    }
    private boolean wasSmsSent() {
        // This extra is written into the activity's own intent by onActivityResult after
        // ForgotPasswordActivity returns RESULT_OK.
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }
    /**
     * disableSignUp overrides the config. Otherwise sign-up is allowed unless the type is "otp",
     * and it defaults to allowed when that check cannot be resolved.
     */
    private boolean isSignUpEnabled() {
        if (disableSignUp) {
            return false;
        }

        Boolean isSignUpTypeNotOtp = ObjectUtils.resolveOrElse(() -> isSignUpTypeNotOtp(), true);
        return isSignUpTypeNotOtp;
    }

    private void handleExternalLoginResponse(ExternalLoginValidateResponse response) {
        logger.info("Login Activity: externalLoginValidateResponse: " + response);
        // A null response first restores the form. It is still passed on, and
        // handleExternalLoginValidate then treats null as a failure.
        if (response == null) {
            setLoginFormLoading(false);
        }
        handleExternalLoginValidate(response);
    }

    private void handleExternalLoginError(APIError e) {
        logger.error("Login Activity: ExternalLoginValidateRequest error", e);
        setLoginFormLoading(false);
        showErrorDialog(e, null);
    }

    private boolean onPasswordEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Both the form's own IME action and IME_NULL, which the Enter key sends, trigger
        // validation. Returning true consumes the event.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            validator.validate();
            return true;
        }
        return false;
    }
    private void onForgotPasswordClick(View view) { openForgotPassword(); }
    private void onDontHaveAccountClick(View view) {
        // Connectivity is checked before leaving for sign-up. When offline, the dialog gets no
        // callback because no button was disabled.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }
        openSignUp();
    }
    private void onWebLoginClick(Integration integration, String locale, View view) {
        LoginNavigator.openSsoLogin(this, findViewById(R.id.login_progress), integration, locale);
    }

    private Boolean isSignUpTypeNotOtp() {
        // The comparison is exact and case-sensitive, so only the value "otp" turns sign-up off.
        return !RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }
    /**
     * Runs after an AuthError message. It re-enables the buttons, clears the password and puts the
     * focus and keyboard back on that field for another try.
     */
    private void onClearPasswordDialog(DialogInterface dialog, int which) {
        resetLoginButtons();
        passwordField.getText().clear();
        passwordField.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }
    private void onLoginErrorDialog(DialogInterface dialog, int which) { resetLoginButtons(); }
    private void onAccessErrorDialog(DialogInterface dialog, int which) { resetLoginButtons(); }

    /**
     * With true, it hides every shown input section and the sign-up link and shows the
     * login_status progress view. With false, it reverses those changes and re-applies the sign-up
     * rule.
     */
    private void setLoginFormLoading(final boolean show) {
        if (showLegacy) {
            findViewById(R.id.login_form).setVisibility(show ? View.GONE : View.VISIBLE);
        }
        // The web container is switched only while btnExtraLogin is visible.
        if (showWebSso && findViewById(R.id.btnExtraLogin).getVisibility() == View.VISIBLE) {
            webLoginContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        // googleSignInContainer is assigned in initGoogleSignIn, which initViews runs before any
        // request can start.
        if (showNativeSso) {
            googleSignInContainer.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (show) {
            dontHaveAccountLink.setVisibility(View.GONE);
        } else {
            dontHaveAccountLink.setVisibility(isSignUpEnabled() ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.login_status).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void onConnectionErrorDialog(DialogInterface dialog, int which) { resetLoginButtons();}

    /**
     * The form is restored first. handleAppUpdateError is expected to throw the error it does not
     * handle, and the catch clauses below pick the dialog.
     */
    private void handleLoginError(APIError e) {
        setLoginFormLoading(false);
        try {
            handleAppUpdateError(e, AccessFromScreenEnum.Login, (dialogInterface, i) -> onAccessErrorDialog(dialogInterface, i));
        } catch (AuthError authError) {
            // Shows the server message for an AuthError. Confirming it clears the password through
            // onClearPasswordDialog.
            DialogUtils.showMessageDialog(this, e.getMessage(), (dialog, which) -> onClearPasswordDialog(dialog, which));
        } catch (APIError apiError) {
            logger.error("LoginActivity.requestLogin.onErrorResponse APIError: " + apiError.getClass().toString() + " + e.getMessage(): " + apiError.getMessage());

            // When the error carries an announcement and it is shown, it replaces the error
            // dialog. Both of its buttons re-enable the login buttons.
            if (AnnouncementHelper.showAnnouncement(this, apiError.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementListener() {
                @Override
                public void onConfirm() { resetLoginButtons(); }

                @Override
                public void onCancel() { resetLoginButtons(); }
            }, null, null)) {
                return;
            }
            showErrorDialog(apiError, (dialog, which) -> onLoginErrorDialog(dialog, which));
        } catch (Throwable throwable) {
            // Any other failure re-enables the buttons without showing a message.
            resetLoginButtons();
        }
    }

    private void handleLoginResponse(final String email, LoginResponse response) {

        // A missing response or a missing whoAmI is reported as a generic server error, and the
        // form is restored.
        if (response == null || response.getWhoAmI() == null) {
            logger.error("LoginActivity.requestLogin.onErrorResponse response.getWhoAmI() is null ");
            setLoginFormLoading(false);
            DialogUtils.showMessageDialog(LoginActivity.this,
                    getString(R.string.error_server), (dialog, which) -> onLoginErrorDialog(dialog, which));
            return;
        }
        // The numeric user id is turned into a string for mParticle. The email is the one captured
        // when the request was sent.
        MParticleUtils.loginToMParticle(this, MParticleLoginType.SIGNIN, email, response.getWhoAmI().getId().toString(), "login_screen");
        if (ConfigManager.FrameworksConfig.hasAppsFlyer()) {
            AppsFlyerLib.getInstance().setCustomerUserId(response.getWhoAmI().getId() + "");
        }

        // Runs only the first time this user id is seen in the local help-info store. It creates a
        // record with the waive-surcharge notice marked as not shown.
        if (userHelpInfoRepository.getUserHelpInfoById(response.getWhoAmI().getId()) == null) {
            //setting default false for NEW user
            SerializableUserHelpInfo userHelpInfo = new SerializableUserHelpInfo(response.getWhoAmI().getId());
            userHelpInfo.setWaiveSurchargeThresholdShown(false);
            userHelpInfoRepository.add(userHelpInfo);
        }

        // Credentials are saved before openHome starts HomeActivity.
        credentialsRepository.saveCredentials(response.getWhoAmI().getId(),
                response.getWhoAmI().getAuthToken());

        // Marks this as a non-IDM login and stores the email that initForm uses to prefill the
        // field next time.
        loginEmailRepository.setIsIdmLogin(false);
        loginEmailRepository.save(email);

        // The Leanplum and Firebase updates below run after HomeActivity is started. This activity
        // is not finished here, because the CLEAR_TASK flag on the intent clears it.
        openHome(response.getMessage());

        if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            Leanplum.setUserId(String.valueOf(response.getWhoAmI().getId()));
            logger.debug("requestLogin() Leanplum.setUserId(" + response.getWhoAmI().getId() + ")");
            Leanplum.forceContentUpdate();
        }

        if (ConfigManager.FrameworksConfig.hasFirebaseMpKit()) {
            FirebaseAnalytics.getInstance(this).setUserId(String.valueOf(response.getWhoAmI().getId()));
            logger.debug("requestLogin() FirebaseAnalytics.setUserId(" + response.getWhoAmI().getId() + ")");
        }
    }

    private void openSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        intent.putExtra("is_idm_login_extra", false);
        // The entry point is passed as a serializable enum value so the sign-up screen knows it
        // came from login.
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenEntryPoint.LoginScreen);

        startSlideActivity(intent);
    }
    private void openForgotPassword() {
        AnalyticsLogger.logCustomEvent("signup_forgot_password_click", MParticle.EventType.Other);

        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        // Request code 1 is matched in onActivityResult to copy back the SMS-sent flag.
        startSlideActivityForResult(intent, 1);
    }

    /**
     * Order matters. toolbarButton must exist before initForm attaches the text watcher that
     * updates it, and googleSignInContainer must exist before setLoginFormLoading runs.
     */
    private void initViews() {
        initToolbarButton();
        initForm();
        initGoogleSignIn();
        initWebLoginSection();
        initDontHaveAccountLink();
    }

    /** Google SSO Sign in */
    private void handleExternalLoginFailure(@Nullable via.rider.frontend.entity.ride.Error error) {
        // A null error is passed on as is for the view model to handle.
        viewModel.onError(error, this, null);
    }

    private void handleExistingUser(WhosAskingResponse existingRiderAccount) {
        logger.debug("LoginActivity: onExistingUser " + existingRiderAccount);
        // Gives the account and both repositories to the view model before HomeActivity is
        // launched. The success log records false for a new user.
        viewModel.onExistingUser(this, existingRiderAccount, credentialsRepository, loginEmailRepository);
        viewModel.logWebLoginSuccess(false, "manual", "IDM_GOOGLE", getSignUpTypeOrDefault());

        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from home does not
        // return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A pending proposal deeplink from the login intent is forwarded so home can still open
        // it.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);

        startActivity(intent);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);

    }

    private void handleNewUser(NewUserAccount response) {
        logger.debug("LoginActivity: onNewUser " + response);
        // Logged with true for a new user, unlike the existing-user path, and with "sso" as the
        // extra marker.
        viewModel.logSignInSuccess(true, "manual", "IDM_GOOGLE", getSignUpTypeOrDefault(), "sso");
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("external_login_details_extra", response.getExternalLoginDetails());
        intent.putExtra("missing_details_message", response.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenEntryPoint.LoginScreen);
        intent.putExtra("overrideBlockSignup", response.getOverrideBlockSignup());
        // Prefills sign-up with the Google profile data. A fresh random UUID and an empty string
        // fill the remaining ProfileDeeplink arguments.
        intent.putExtra("profile_deeplink_extra", new ProfileDeeplink(response.getFirstName(),
                response.getLastName(), response.getPhoneNumber(), response.getEmail(),
                UUID.randomUUID().toString(), "", response.getCountryCode()));

        startSlideActivity(intent);
        // The login screen is finished after handing off to sign-up, unlike openSignUp, which
        // keeps it on the stack.
        finish();
    }


    /** Manual Login */
    private void sendManualLogin(LatLng loc) {
        // The fields are read when the location callback fires, not when the button was clicked.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        AnalyticsLogger.logCustomEvent("manual_login_attempt_click");
        // The email is captured in the success callback so handleLoginResponse saves the exact
        // value that was sent.
        new LoginRequest(email, password, getCityId(),
                getClientInfo(), loc,
                response -> handleLoginResponse(email, response),
                error -> handleLoginError(error)).send();
    }

    private void showKeyboardForEmail(@NonNull View view) {
        // Only the email field asks for a hint, and only while it is empty and soft input on focus
        // is still enabled.
        if (view.getId() == R.id.etEmail) {
            if (isEmailEmpty() && view instanceof EditText) {
                if (((EditText) view).getShowSoftInputOnFocus()) {
                    requestEmailHint();
                }
            }
        }
    }

    private void setContinueEnabled(boolean enabled) {
        toolbarButton.setEnabled(enabled);
        // Enabled uses grey100 and disabled uses grey60, so the state is visible as well as
        // functional.
        toolbarButton.setTextColor(ContextCompat.getColor(this, enabled ? R.color.color_grey100
                : R.color.color_grey60));
    }

    private void showGooglePlayServicesError() {
        // The message text comes from the login config, not from the exception.
        String error = LoginNavigator.newLoginConfig().getLoginErrorMessage();
        DialogUtils.showMessageDialog(this, error, null);
    }

    private void openHome(String message) {
        final Intent homeActivityIntent = new Intent(LoginActivity.this,
                HomeActivity.class);
        homeActivityIntent
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The rider message extra is added only when the server returned one.
        if (message != null) {
            homeActivityIntent.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", message);
        }

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            homeActivityIntent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        // Forwards whether ForgotPasswordActivity reported a sent SMS, read back from this
        // activity's intent.
        homeActivityIntent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", wasSmsSent());
        homeActivityIntent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);
        startActivity(homeActivityIntent);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }


    private void updateFieldLabels() {
        // A floating label is shown while its field has text or focus. Each hint is cleared on
        // focus, so the label takes its place.
        emailLabel.setVisibility((emailField.getText().length() > 0 || emailField.hasFocus())
                ? View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility((passwordField.getText().length() > 0 || passwordField
                .hasFocus()) ? View.VISIBLE : View.INVISIBLE);
        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" : getString(R.string.prompt_password));
    }

    /**
     * This sets the toolbar button to enabled even when the fields are empty. The text watcher
     * corrects that on the next edit.
     */
    private void resetLoginButtons() {
        toolbarButton.setClickable(true);
        setContinueEnabled(true);
        loginButton.setClickable(true);
    }

    /**
     * Each flag is overwritten only when its key is present. Otherwise the field keeps its default
     * of false.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (null != extras && extras.containsKey("via.rider.activities.access_from")) {
                entryPoint = (LoginScreenEntryPoint) getIntent()
                        .getSerializableExtra("via.rider.activities.access_from");
            }
            if (null != extras && extras.containsKey("via.rider.activities.show_legacy")) {
                showLegacy = getIntent().getBooleanExtra("via.rider.activities.show_legacy", false);
            }
            if (null != extras && extras.containsKey("via.rider.activities.show_web_sso")) {
                showWebSso = getIntent().getBooleanExtra("via.rider.activities.show_web_sso", false);
            }
            if (null != extras && extras.containsKey("via.rider.activities.show_native_sso")) {
                showNativeSso = getIntent().getBooleanExtra("via.rider.activities.show_native_sso", false);
            }

            if (null != extras && extras.containsKey("via.rider.activities.disable_sign_up")) {
                disableSignUp = getIntent().getBooleanExtra("via.rider.activities.disable_sign_up", false);
            }
        }
    }

    /**
     * Writes all five keys that readIntentExtras looks for, so callers should build the login
     * intent here.
     */
    public static Intent createIntent(Context context,
                                       LoginScreenEntryPoint loginScreenEntryPoint,
                                       boolean showLegacy,
                                       boolean showWebSso,
                                       boolean showNativeSso,
                                       boolean disableSignUp) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("via.rider.activities.access_from", loginScreenEntryPoint);
        intent.putExtra("via.rider.activities.show_legacy", showLegacy);
        intent.putExtra("via.rider.activities.show_web_sso", showWebSso);
        intent.putExtra("via.rider.activities.show_native_sso", showNativeSso);
        intent.putExtra("via.rider.activities.disable_sign_up", disableSignUp);
        return intent;
    }



    /** Google SSO Sign in */
    private void handleExternalLoginValidate(ExternalLoginValidateResponse externalLoginValidateResponse) {
        // An existing account takes precedence. A response with neither account, or no response at
        // all, is routed to the failure handler.
        if (externalLoginValidateResponse != null) {
            if (externalLoginValidateResponse.getExistingRiderAccount() != null) {
                handleExistingUser(externalLoginValidateResponse.getExistingRiderAccount());
            } else if (externalLoginValidateResponse.getNewRiderAccount() != null) {
                handleNewUser(externalLoginValidateResponse.getNewRiderAccount());
            } else {
                handleExternalLoginFailure(externalLoginValidateResponse.getError());
            }
        } else {
            handleExternalLoginFailure(null);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in did not succeed, which sends control to
            // the catch below.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            // Signed in successfully, validate the ID token
            if (!TextUtils.isEmpty(account.getIdToken())) {
                logger.info("Login Activity: signInResult:idToken length: " + account.getIdToken().length());
                // The form is hidden before the request. handleExternalLoginError, or a null
                // response, restores it.
                setLoginFormLoading(true);

                // The first argument is null, and "IDM_GOOGLE" names the provider whose ID token
                // is being validated.
                new ExternalLoginValidateRequest(null, getCityId(), getClientInfo(),
                        "IDM_GOOGLE",
                        account.getIdToken(),
                        response -> handleExternalLoginResponse(response),
                        e -> handleExternalLoginError(e))
                        .send();
            } else {
                // An empty token is only logged. No dialog is shown and the form stays visible.
                logger.error("Login Activity: signInResult:idToken is empty");
            }
        } catch (ApiException e) {
            logger.info("Login Activity: signInResult:failed code=" + e.getStatusCode());
            // Only SIGN_IN_FAILED shows the configured error dialog. Other status codes are just
            // logged.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                showGooglePlayServicesError();
            }
        }
    }

    private void initGoogleSignIn() {
        googleSignInContainer = findViewById(R.id.googleSignInContainer);
        if (!showNativeSso) {
            googleSignInContainer.setVisibility(View.GONE);
        } else {
            if (shouldAlignGoogleSignIn()) {
                googleSignInContainer.setGravity(Gravity.TOP);
            }
            findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginNavigator.LoginConfig config = LoginNavigator.newLoginConfig();
                    String webClientKey = config.getGoogleIntegration().getWebClientKey();
                    // Request code 17 must match the case in onActivityResult that reads the
                    // sign-in result.
                    viewModel.startSignIn(LoginActivity.this, webClientKey, 17);
                }
            });

            googleSignInContainer.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both buttons stay unclickable until a validation failure or an error or dialog
            // callback calls resetLoginButtons, which blocks double submits.
            toolbarButton.setClickable(false);
            loginButton.setClickable(false);
            validator.validate();
        }
    };

    private void initForm() {
        loginForm = findViewById(R.id.login_form);
        // The email/password form and its subtitle appear only in legacy mode. All the field
        // wiring below is skipped otherwise, leaving those fields null.
        loginForm.setVisibility(showLegacy ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvScreenSubTitle).setVisibility(showLegacy ? View.VISIBLE : View.GONE);
        if (showLegacy) {
            RelativeLayout loginContainer = findViewById(R.id.loginTypesContainer);
            loginContainer.setGravity(Gravity.TOP);
            loginForm.setVisibility(View.VISIBLE);

            emailLabel = findViewById(R.id.tvLabelEmail);
            passwordLabel = findViewById(R.id.tvLabelPassword);
            emailField = findViewById(R.id.etEmail);
            passwordField = findViewById(R.id.etPassword);
            emailField.setOnFocusChangeListener(this);
            passwordField.setOnFocusChangeListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Autofill is turned off for the email field on API 26 and higher, where this call
                // exists.
                emailField.setAutoFillType(View.AUTOFILL_TYPE_NONE);
            }

            // The email is prefilled from the explicit extra first and falls back to the last
            // saved login email when that is empty.
            emailField.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));
            if (emailField.getText().toString().isEmpty()) {
                emailField.setText(loginEmailRepository.getLastLoginEmail());
            }

            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            // The password field's editor action submits the form through onPasswordEditorAction.
            passwordField.setOnEditorActionListener((view, id, keyEvent) -> onPasswordEditorAction(view, id, keyEvent));

            // Explicit spoken descriptions for the fields are set only on Jelly Bean and older.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                emailField.setContentDescription(getResources().getString(R.string.talkback_login_email));
                passwordField.setContentDescription(getResources().getString(R.string.talkback_login_password));
            }

            loginStatusMessage = findViewById(R.id.login_status_message);
            validator = new Validator(this);
            validator.setValidationListener(this);

            loginButton = findViewById(R.id.btnExtraLogin);
            loginButton.setOnClickListener(loginClickListener);
            // The extra login button appears only next to an SSO option. In form-only mode the
            // toolbar button is the login control.
            loginButton.setVisibility((showNativeSso || showWebSso) ? View.VISIBLE : View.GONE);

            forgotPasswordLink = findViewById(R.id.forgot_password_link);
            forgotPasswordLink.setOnClickListener(view -> onForgotPasswordClick(view));

            // The watchers are attached after the prefill, so a prefilled email does not enable
            // the buttons until the next edit.
            emailField.addTextChangedListener(textWatcher);
            passwordField.addTextChangedListener(textWatcher);
        }
    }

    private void initRepositories() {
        userHelpInfoRepository = new UserHelpInfoRepository(this);
        emailVerificationRepository = new EmailVerificationRepository(this);

        // Each creation of the screen discards any saved credentials and ride details, so the user
        // starts logged out.
        credentialsRepository.drop();
        rideDetailsRepository.drop();
        emailVerificationRepository.setEmailResent(false);
    }

    /** Requests an email hint only while the email field is still empty. */
    @Override
    protected boolean shouldRequestEmailHint() {
        return super.shouldRequestEmailHint() && isEmailEmpty();
    }

    @Override
    public void onApiClientConnected(Bundle savedInstanceState) {
        super.onApiClientConnected(savedInstanceState);
        // Once the API client connects, a location fix is taken to resolve the city with
        // getCityIfConnected, passing a failure tag that names this callback.
        LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback3() {
            @Override
            public void onLocationReceived(LatLng loc) {
                getCityIfConnected(
                        loc,
                        null,
                        new RequestFailureInvestigation(getClass(), "onApiClientConnected"),
                        true);
            }
        });
    }

    @Override
    protected void onCredentialRetrieved(final @Nullable Credential credential) {
        super.onCredentialRetrieved(credential);
        // A retrieved credential's id replaces the email only when it is non-empty.
        if (null != credential) {
            if (!TextUtils.isEmpty(credential.getId())) {
                emailField.setText(credential.getId());
            }
        }
    }



    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);
        logger.error("onConnectionFailed()");
        // Could not connect to Google Play Services.
        if (result.hasResolution()) {
            try {
                // The connection result has a resolution; prompt the user to resolve it.
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                // Unable to resolve
                logger.error("connection failed: " + e);
            }
        } else {
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The flag is copied into this activity's own intent so wasSmsSent can read it
                    // when home is opened later.
                    getIntent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                            data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
                }
                break;
            case 17:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleGoogleSignInResult(task);
                break;
            default:
                break;
        }
        // super runs for every request code after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created before initViews because the Google button's click handler
        // uses it.
        viewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        // The flags must be read before the views are built, because every init step depends on
        // them.
        readIntentExtras();
        initRepositories();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showKeyboardForEmail(v);
        }
        updateFieldLabels();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The typed email is saved on every pause. The null checks cover screens where the form
        // was never built.
        if ((loginEmailRepository != null) && (emailField != null)) {
            loginEmailRepository.save(emailField.getText().toString());
        }
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the entry point is restored here. The flags are read again from the intent in
        // onCreate.
        entryPoint = (LoginScreenEntryPoint) savedInstanceState
                .getSerializable("via.rider.activities.access_from");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the entry point and two of the flags before super writes the view state.
        outState.putSerializable("via.rider.activities.access_from", entryPoint);
        outState.putBoolean("via.rider.activities.show_native_sso", showNativeSso);
        outState.putBoolean("via.rider.activities.show_legacy", showLegacy);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An impression is logged on every start, with the sign-up type and the entry point.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(getSignUpTypeValue(), entryPoint));
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule) {
        // A failure re-enables the buttons. An EditText gets focus and an inline error, and any
        // other view gets a toast.
        resetLoginButtons();
        String message = failedRule.getFailureMessage();
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onValidationSucceeded() {
        // When offline, the connection dialog's callback re-enables the buttons that the click
        // disabled.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> onConnectionErrorDialog(dialog, which));
            return;
        }
        KeyboardUtils.hideKeyboard(this);
        loginStatusMessage.setText(R.string.login_progress_logging_in);

        // The form is hidden before the location request. sendManualLogin runs only when a
        // location arrives.
        setLoginFormLoading(true);

        LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback3() {
            @Override
            public void onLocationReceived(LatLng loc) {
                sendManualLogin(loc);
            }
        });
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationDescriptionRes() {
        return R.string.talkback_back_to_login_signup;
    }
}
