/*
 * Runs the screen where a rider types a phone verification code. The code is checked either by the
 * server or, in fake-verification mode, locally. The rider is then routed into sign-up, account
 * creation, payment setup, existing-user login or a profile update. A server check runs from
 * verifyEnteredCode through onCodeVerificationResult to onCodeVerified, and may detour through a
 * web verification page whose result comes back as a broadcast to the receiver field.
 * continueAfterVerification picks the next step from the intent's verification flow and billing
 * type extras. A bottom support sheet offers resend by SMS or call, support email or cancel, and a
 * 30-second countdown gates resending; in the server path the visible progress overlay marks a
 * request in flight.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.analytics.logs.authentication.PhoneVerifiedAnalyticsLog;
import via.rider.analytics.logs.authentication.NewCodeRequestedAnalyticsLog;
import via.rider.analytics.logs.authentication.CodeActionAnalyticsLog;
import via.rider.analytics.logs.authentication.CodeVerificationAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.support.EnterVerificationBottomSupportSheet;
import via.rider.components.verification.InputCodeView;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.weblogin.WhosAskingResponse;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.request.CheckVerificationRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.intents.PaymentFlowBuilder;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.callbacks.SearchResultListener;
import via.rider.callbacks.TransitionListener;
import via.rider.managers.ConfigManager;
import via.rider.managers.SettingsManager;
import via.rider.managers.PaymentMethodManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.model.viewModel.SignupViewModel;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.LocationUtils2;
import via.rider.util.RtlUtils;
import via.rider.util.IdFormatter;
import via.rider.util.ContextHelper;
import via.rider.util.PermissionHelper;
import via.rider.util.LocationProvider;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.TypefaceUtils;
import via.rider.util.login.LoginNavigator;

/**
 * The activity is its own click listener and code-entry listener, so the toolbar button, the
 * resend row, the password login link and the resend, call, support and cancel actions are all
 * dispatched by view id in onClick.
 */
public class EnterVerificationCodeActivity extends ToolbarActivity implements View.OnClickListener, InputCodeView.CodeEnteredListener {

    private static final ViaLogger logger = ViaLogger.getLogger(EnterVerificationCodeActivity.class);

    /**
     * Public extras read from the launching intent: the flow picks the post-verification branch,
     * the billing type decides between payment setup and direct account creation, and the two
     * rider extras feed account creation and the profile update.
     */
    public static final String EXTRA_VERIFICATION_FLOW = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW";
    public static final String EXTRA_BILLING_TYPE = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE";
    public static final String EXTRA_RIDER_INFO_FOR_INIT = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT";
    public static final String EXTRA_UPDATED_RIDER_INFO = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO";

    /**
     * Stage value sent with the web verification request that fetches the web payment page in
     * continueAfterVerification.
     */
    private static final String WEB_PAYMENT_REQUEST = "add_payment_method";

    /**
     * Saved-state key that keeps verificationType across activity recreation.
     */
    private static final String EXTRA_VERIFICATION_TYPE = "verification_type";

    /**
     * Intent extra that seeds triggeredByRider when the screen is created.
     */
    private static final String EXTRA_TRIGGERED_BY_RIDER = "triggered_by_rider";

    private UserPhotoRepository userPhotoRepository;

    private UserHelpInfoRepository userHelpInfoRepository;

    /**
     * Request code used for the WebVerificationActivity started in openWebVerification; when that
     * activity returns, onActivityResult unregisters the broadcast receiver.
     */
    private static final int REQUEST_PAYMENT_ADDED = 50;
    /**
     * Receives the permission results forwarded from onRequestPermissionsResult.
     */
    private PermissionHelper permissionHandler = new PermissionHelper();

    private LinearLayout resendCodeLayout;

    /**
     * At most one countdown runs at a time: startResendCountdown cancels the previous timer before
     * creating a new one, and onDestroy cancels the last one.
     */
    private CountDownTimer resendTimer;

    private InputCodeView inputCodeView;
    private RelativeLayout progressLayout;

    private CustomTextView loginWithPasswordText;

    /**
     * Listens for the result broadcast of WebVerificationActivity; it is registered in
     * openWebVerification and unregistered when that activity returns.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both the verification response and the phone details extras must be present,
                // otherwise the broadcast is ignored.
                if (intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE") && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
                    // Sets the inherited activityStartAllowed flag before resuming the flow in
                    // onCodeVerified, which may go on to start the next screen.
                    activityStartAllowed = true;
                    onCodeVerified((VerificationResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"), (PhoneDetails) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
                }
            }
        }
    };


    private EnterVerificationBottomSupportSheet bottomSupportSheet;
    /**
     * Channel of the latest code request, SMS by default; requestNewCode overwrites it and the
     * code-verification analytics report it.
     */
    private VerificationType verificationType = VerificationType.SMS;

    /**
     * True if rider requested a new code
     */
    private boolean triggeredByRider;


    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_verification_code;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * The overlay's visibility also acts as the busy flag that verifyEnteredCode checks before it
     * sends a server request.
     */
    public void setProgressVisible(boolean isVisible) {
        progressLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCodeEntered(String code, boolean isNewCodeReceived) {
        if (isNewCodeReceived) {
            verifyEnteredCode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // This request code belongs to the web verification page, so its return always drops the
        // receiver; if the page was cancelled, this screen closes too.
        if (requestCode == REQUEST_PAYMENT_ADDED) {
            WebVerificationActivity.unregisterResultReceiver(this, receiver);

            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded support sheet, and only leaves the screen when the
        // sheet is already collapsed.
        if (bottomSupportSheet.isExpanded()) {
            bottomSupportSheet.collapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Each support-sheet action is tracked by name and collapses the sheet before acting;
        // cancel does nothing beyond that.
        switch (v.getId()) {
            case R.id.toolbar_button:
                logger.debug("SMSVerification: click next btn");
                verifyEnteredCode();
                break;
            case R.id.resendCode:
                logger.debug("SMSVerification: click on resend code btn");
                trackResendAction("resend_code");
                bottomSupportSheet.collapse();
                // Asks for a new SMS code; requestNewCode records the channel before anything
                // else.
                requestNewCode(VerificationType.SMS);

                break;
            case R.id.callMe:
                logger.debug("SMSVerification: click on give a call btn");
                trackResendAction("call_me");
                bottomSupportSheet.collapse();
                // Same request as resend but on the CALL channel, so verificationType becomes CALL
                // for later verification analytics.
                requestNewCode(VerificationType.CALL);
                break;
            case R.id.contactSupport:
                logger.debug("SMSVerification: click contact support btn");
                trackResendAction("contact_support");
                bottomSupportSheet.collapse();
                contactSupport();
                break;
            case R.id.cancelButton:
                logger.debug("SMSVerification: click on cancel btn ");
                trackResendAction("cancel");
                bottomSupportSheet.collapse();

                break;
            case R.id.tvLoginWithPassword:
                logger.debug("SMSVerification: click on login");
                // Opens the password login flow with the progress overlay and the SMS verification
                // entry point.
                LoginNavigator.openLogin(this, progressLayout, LoginScreenEntryPoint.SmsVerification);
                break;
            case R.id.llResendCode:
                KeyboardUtils.hideKeyboard(this);
                logger.debug("SMSVerification: show resend bottom popup");
                // The keyboard is hidden first and the sheet expands 200 ms later, posted on a
                // Handler bound to the current thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomSupportSheet.expand();
                    }
                }, 200);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the overlay must be bound before the code input can trigger
        // verifyEnteredCode, and the sheet must be bound before startResendCountdown touches it.
        initRepositories();

        initProgressLayout();

        initCodeInput();

        // Binding the sheet also starts the first 30-second resend countdown.
        initBottomSupportSheet();

        setupLoginWithPasswordOption();

        readTriggeredByRider();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not reach the sheet after the activity is
        // destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * triggeredByRider stays false when the intent or its extras are missing, or when the extra is
     * absent.
     */
    private void readTriggeredByRider() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                triggeredByRider = extras.getBoolean(EXTRA_TRIGGERED_BY_RIDER, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The channel is restored only when the key was saved; otherwise the SMS default stays.
        if (savedInstanceState.containsKey(EXTRA_VERIFICATION_TYPE)) {
            verificationType = (VerificationType) savedInstanceState.getSerializable(EXTRA_VERIFICATION_TYPE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved on every state save, so a CALL request survives rotation and is still reported by
        // the verification analytics.
        outState.putSerializable(EXTRA_VERIFICATION_TYPE, verificationType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Init repository objects
     */
    private void initRepositories() {
        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);
    }

    private void setupLoginWithPasswordOption() {
        loginWithPasswordText = findViewById(R.id.tvLoginWithPassword);

        // The password option appears only when username login is enabled and no credentials are
        // stored; the config lookup has true as its fallback.
        if (ObjectUtils.resolveOrElse(() -> isLoginByUsernameEnabled(), true) && !credentialsRepository.getCredentials().isPresent()) {
            String start = getResources().getString(R.string.unable_login_with_phone) + "\n";
            String end = getResources().getString(R.string.sign_in_with_password);

            SpannableString content = new SpannableString(start + end);
            // Only the second line is underlined, because the span starts at start.length(), which
            // already includes the newline, and runs to the end.
            content.setSpan(new UnderlineSpan(), start.length(), content.length(), 0);

            loginWithPasswordText.setText(content);
            loginWithPasswordText.setVisibility(View.VISIBLE);
            loginWithPasswordText.setOnClickListener(this);
        } else {
            loginWithPasswordText.setVisibility(View.GONE);
        }

    }

    private void initProgressLayout() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    private void initBottomSupportSheet() {

        bottomSupportSheet = findViewById(R.id.bottomSupportSheetContainer);
        bottomSupportSheet.setOnClickListener(this);

        // The resend actions stay disabled until this first 30 000 ms countdown ends.
        startResendCountdown(30000L);
    }

    /**
     * Init the verification code input field
     */
    private void initCodeInput() {
        inputCodeView = findViewById(R.id.inputCodeView);
        inputCodeView.setCodeEnteredListener(this);
        // The code length comes from getCodeLength, and the numeric-only flag has true as its
        // fallback.
        inputCodeView.configure(getCodeLength(), ObjectUtils.resolveOrElse(() -> isNumericCode(), true));
        inputCodeView.requestInputFocus();

        resendCodeLayout = findViewById(R.id.llResendCode);
        resendCodeLayout.setOnClickListener(this);
        // The subtitle shows the E.164 number taken from the phone details extra.
        setPhoneNumberSubtitle(getPhoneNumberE164());
    }

    private int getCodeLength() {
        // 4 is both the config lookup's fallback and the replacement for a configured 0, so the
        // input is never configured with zero digits.
        int rv = ObjectUtils.resolveOrElse(() -> getCodeLengthConfig(), 4);
        return rv != 0 ? rv : 4;
    }

    /**
     * Attempts to verify the code inserted by rider. If the application is running a fake setup one, the process is simulated, otherwise the server is called.
     */
    private void verifyEnteredCode() {

        // Offline, only a no-connection dialog appears and the entered code stays in place.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        PhoneDetails phoneDetails = getPhoneDetailsExtra();

        // In fake mode the code is compared with a fixed value. A match stores the verified
        // number, tracks success and goes straight to continueAfterVerification, skipping the OTP
        // branch of onCodeVerified; a mismatch shows a dialog that clears the input when
        // dismissed.
        if (appStateManager.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            if (phoneDetails != null) {
                boolean isSuccess = inputCodeView.getCode().equals("1234");
                if (isSuccess) {
                    ViaRiderApplication.getInstance().getRideState().setVerifiedPhoneNumber(phoneDetails.getE164Format());
                    trackCodeVerification(true, verificationType, true);
                    trackPhoneVerified(true);
                    continueAfterVerification();
                } else {
                    DialogUtils.showMessageDialog(this, getString(R.string.verify_phone_fake_error_msg), (dialogInterface, i) -> onFakeCodeErrorDismissed(dialogInterface, i));
                }
            }
        } else {
            // A visible overlay means a check is already in flight, so a second submission, such
            // as auto-entry followed by a toolbar click, is dropped.
            if (progressLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            // Without phone details no request is sent and no feedback is shown.
            if (phoneDetails != null) {
                setProgressVisible(true);
                // Stored credentials are optional here: null is sent when the rider has none, as
                // during sign-up.
                CheckVerificationRequest aReq = new CheckVerificationRequest(credentialsRepository.getCredentials().orElse(null), phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(), inputCodeView.getCode(), getCityId(),
                        getClientInfo(),
                        response -> onCodeVerificationResult(phoneDetails, response),
                        error -> onCodeVerificationFailed(phoneDetails, error), getSignUpTypeOrDefault());
                aReq.send();
            }
        }
    }

    /**
     * Check if the result from verification should allow the flow to continue, or if the web verification needs to be opened.
     *
     * @param phoneDetails corresponding phone details
     * @param response     the verification response
     */
    private void onCodeVerificationResult(PhoneDetails phoneDetails, VerificationResponse response) {

        // Success is tracked together with whether whoAmI holds valid credentials, and the
        // verified number is stored in ride state before either branch.
        if (response.isSuccess()) {
            trackPhoneVerified(isCredentialsValid(response.getWhoAmI()));
            trackCodeVerification(true, verificationType, isCredentialsValid(response.getWhoAmI()));

            ViaRiderApplication.getInstance().getRideState().setVerifiedPhoneNumber(phoneDetails.getE164Format());

            // A web view state whose env and stage are both non-empty needs an extra web step;
            // onCodeVerified then runs later from the receiver instead of here.
            if (response.getWebViewState() != null && !TextUtils.isEmpty(response.getWebViewState().getEnv()) && !TextUtils.isEmpty(response.getWebViewState().getStage())) {
                openWebViewVerification(response, phoneDetails);
            } else {
                onCodeVerified(response, phoneDetails);
            }
        } else {
            // On a rejected code the overlay is hidden, and dismissing the dialog clears the input
            // for another try.
            trackCodeVerification(false, verificationType, isCredentialsValid(response.getWhoAmI()));
            setProgressVisible(false);
            DialogUtils.showMessageDialog(this, getString(R.string.enter_code_default_error), (dialogInterface, i) -> onDefaultErrorDismissed(dialogInterface, i));
        }
    }

    /**
     * Continues after the code was verified: either proceeds with the current credentials, logs in an existing user or opens the sign up screen.
     *
     * @param response     the verification response
     * @param phoneDetails corresponding phone details
     */
    private void onCodeVerified(@NonNull VerificationResponse response, @NonNull PhoneDetails phoneDetails) {
        logger.debug("SMSVerification: code verified");
        if (response.isSuccess()) {
            // In OTP sign-up, stored credentials mean the rider is already signed in. Otherwise a
            // whoAmI carrying both an account type and an auth token logs into the existing
            // account, and anything less opens sign-up. Other sign-up types, or an unresolvable
            // lookup, go to continueAfterVerification.
            if (ObjectUtils.resolveOrElse(() -> isOtpSignUp2(), Boolean.FALSE)) {
                if (credentialsRepository.getCredentials().isPresent()) {
                    continueAfterVerification();
                } else if (response.getWhoAmI() != null && response.getWhoAmI().getAccountType() != null
                        && response.getWhoAmI().getAuthToken() != null) {
                    onExistingUserLogin(new WhosAskingResponse(response.getWhoAmI()));
                } else {
                    navigateToSignUp();
                }
            } else {
                continueAfterVerification();
            }
        } else {
            // Reached through the web verification broadcast when the response it carries is not a
            // success.
            setProgressVisible(false);
            DialogUtils.showMessageDialog(this, getString(R.string.enter_code_default_error), (dialogInterface, i) -> onVerifyErrorDismissed(dialogInterface, i));
        }
    }

    /**
     * Requests the web verification page for the given verification state
     *
     * @param response     the verification response
     * @param phoneDetails corresponding phone details
     */
    private void openWebViewVerification(@NonNull VerificationResponse response, @NonNull PhoneDetails phoneDetails) {
        // The overlay stays on from the code check until openWebVerification or
        // onWebViewVerificationError hides it.
        InfraWebVerificationState webViewState = response.getWebViewState();
        new WebVerificationRequest(getClientInfo(), webViewState.getEnv(), getCityId(), webViewState.getStage(), LocaleUtils.getLocale(this), null,
                error -> onWebViewVerificationError(error), webVerification -> openWebVerification(response, phoneDetails, webVerification)).send();
    }

    private void onWebViewVerificationError(APIError error) {
        setProgressVisible(false);
        showErrorDialog(error, (dialog, which) -> onSendErrorDismissed(dialog, which));
    }

    private void contactSupport() {
        // Builds a support email from the stored credentials, the configured support address and
        // the last ride id, then passes the intent to startEmailApp.
        EmailUtils.composeSupportEmail(credentialsRepository.getCredentials(), ObjectUtils.resolveOrElse(() -> getSupportEmail(), ""), getLastKnownRideId(),
                emailIntent -> startEmailApp(emailIntent));
    }

    private String getSupportEmail() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getSupportMail();
    }

    /**
     * Launches the web payment flow
     *
     * @param response is the response of the web verification request with WEB_PAYMENT_REQUEST request type
     */
    private void launchPaymentFlow(WebVerificationResponse response) {

        // Set on the PaymentMethodManager singleton; when the payment screen reports a choice,
        // account creation runs with that screen's activity and overlay rather than this one's.
        SearchResultListener searchResultListener = new SearchResultListener() {
            @Override
            public void onResultSelected(BaseRiderActivity baseRiderActivity, String paymentType, String paymentMethodForInit, boolean isClickedFromPaymentPicker, View progressLayout, String voucherCode) {
                // Rider info is read from the reporting activity's intent, so that activity has to
                // carry EXTRA_RIDER_INFO_FOR_INIT.
                RiderInfo riderInfo = getRiderInfo(baseRiderActivity);
                // When the method was not picked from the picker, the selection is attached as the
                // payment method to set up with the new account.
                if (!isClickedFromPaymentPicker) {
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(paymentMethodForInit), paymentType));
                }
                // Account creation waits for a location fix and sends it as LatLng coordinates.
                LocationProvider.getInstance().requestLocation(
                        (LocationProvider.LocationCallback) locationFromProvider -> continueWithLocation(baseRiderActivity, riderInfo, progressLayout, voucherCode, isClickedFromPaymentPicker, locationFromProvider));
            }

            private void continueWithLocation(BaseRiderActivity baseRiderActivity, RiderInfo riderInfo, View progressLayout, String voucherCode, boolean isClickedFromPaymentPicker, Location locationFromProvider) {
                // isWebRedirect is true on this path, and it is passed through to the billing
                // analytics.
                createAccount(baseRiderActivity, riderInfo, LocationUtils2.toLatLng(locationFromProvider), progressLayout, voucherCode, isClickedFromPaymentPicker, true);
            }

            @Override
            public void onCleared() {
            }

        };
        PaymentMethodManager.getInstance().setListener(searchResultListener);

        // The payment flow gets the web response, billing type and rider info, and is marked as
        // sign-up reached from the sign-up screen.
        PaymentFlowBuilder intentBuilder = new PaymentFlowBuilder();
        intentBuilder.setActivity(this);
        intentBuilder.setWebVerificationResponse(response);
        intentBuilder.setBillingType(getBillingType());
        intentBuilder.setRiderInfo(getRiderInfoForInit());
        intentBuilder.setSignUpFlow(true);
        intentBuilder.setAccessFromScreen(AccessFromScreenEnum.SignUp);

        // This screen stays open here, unlike in openAddPaymentMethod, which finishes it.
        startSlideActivity(intentBuilder.build());
    }

    private RiderInfo getRiderInfo(BaseRiderActivity baseRiderActivity) {
        // Reads from the given activity's intent, which need not be this one, and returns null
        // when the extra is absent.
        if (baseRiderActivity.getIntent().hasExtra(EXTRA_RIDER_INFO_FOR_INIT)) {
            return (RiderInfo) baseRiderActivity.getIntent().getSerializableExtra(EXTRA_RIDER_INFO_FOR_INIT);
        }
        return null;
    }

    /**
     * Sends the create account request, if connected
     */
    private void createAccount(BaseRiderActivity baseRiderActivity, RiderInfo riderInfo, LatLng latLng, View progressLayout, String voucherCode, boolean isClickedFromPaymentPicker, boolean isWebRedirect) {
        // Connectivity and error dialogs use baseRiderActivity, because this may run on behalf of
        // the payment screen.
        if (!ConnectivityUtils.isConnected(baseRiderActivity)) {
            DialogUtils.showNoConnectionDialog(baseRiderActivity, null);
            return;
        }
        // Response and error go to onAccountCreated or onAccountCreateFailed with the same
        // activity, overlay and flags; the failure investigation tags this request.
        new CreateAccountRequest(riderInfo, baseRiderActivity.getClientInfo(), baseRiderActivity.getCityId(), latLng,
                response -> onAccountCreateResponse(baseRiderActivity, progressLayout, voucherCode, isClickedFromPaymentPicker, isWebRedirect, response),
                error -> onAccountCreateError(baseRiderActivity, progressLayout, isClickedFromPaymentPicker, isWebRedirect, error), getSignUpTypeOrDefault())
                .setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable")).send();
    }

    private void onAccountCreateResponse(BaseRiderActivity baseRiderActivity, View progressLayout, String voucherCode, boolean isClickedFromPaymentPicker, boolean isWebRedirect, CreateAccountResponse response) {
        onAccountCreated(baseRiderActivity, response, progressLayout, voucherCode, isClickedFromPaymentPicker, isWebRedirect);
    }

    private void onAccountCreateError(BaseRiderActivity baseRiderActivity, View progressLayout, boolean isClickedFromPaymentPicker, boolean isWebRedirect, APIError error) {
        onAccountCreateFailed(baseRiderActivity, error, progressLayout, isClickedFromPaymentPicker, isWebRedirect);
    }

    private void onAccountCreateFailed(BaseRiderActivity baseRiderActivity, APIError error, View progressLayout, boolean isClickedFromPaymentPicker, boolean isWebRedirect) {
        // Billing analytics run only when the rider info holds a payment method; the voucher and
        // commuter-benefit values are read from it through fallbacks.
        String voucherCode = ObjectUtils.resolveOrElse(() -> getVoucherCode(baseRiderActivity), "");
        if (getRiderInfo(baseRiderActivity) != null && getRiderInfo(baseRiderActivity).getPaymentMethodForInit() != null) {
            trackBillingAnalytics(isClickedFromPaymentPicker, !TextUtils.isEmpty(voucherCode) ? voucherCode : "",
                    getRiderInfo(baseRiderActivity).getPaymentMethodForInit().getCreditCardDetails() != null
                            && getRiderInfo(baseRiderActivity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null
                            && getRiderInfo(baseRiderActivity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),
                    "Success", ObjectUtils.resolveOrElse(() -> getPaymentMethodForInit(baseRiderActivity), null), "onError",
                    "server", error.getFrontendError(), isWebRedirect);
        }
        // The error message is logged as a custom property, then the caller's overlay is hidden
        // and the error is shown on that activity.
        AnalyticsLogger.logCustomProperty("Sign up failed", "error", error.getMessage());
        progressLayout.setVisibility(View.GONE);
        baseRiderActivity.showErrorDialog(error, null);
    }

    private void onAccountCreated(BaseRiderActivity baseRiderActivity, CreateAccountResponse response, View progressLayout, String voucherCode, boolean isClickedFromPaymentPicker, boolean isWebRedirect) {
        RiderInfo riderInfo = getRiderInfo(baseRiderActivity);
        // Commuter benefit is true only when the card details, their viewable details and the flag
        // all exist; otherwise FALSE is the fallback.
        Boolean isCommuterBenefit = ObjectUtils.resolveOrElse(() -> riderInfo.getPaymentMethodForInit().getCreditCardDetails() != null
                && riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null
                && riderInfo.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), Boolean.FALSE);

        // A voucher passed from the payment screen selects trackBillingSuccess; otherwise billing
        // is tracked only when a payment method was attached, using that method's own voucher.
        if (!TextUtils.isEmpty(voucherCode)) {
            trackBillingSuccess(isClickedFromPaymentPicker, isCommuterBenefit, "Success", "onSuccess", "", "", isWebRedirect, voucherCode,
                    ObjectUtils.resolveOrNull((riderInfo::getPaymentMethodForInit)));
        } else {
            if (riderInfo != null && riderInfo.getPaymentMethodForInit() != null) {
                trackBillingAnalytics(isClickedFromPaymentPicker, ObjectUtils.resolveOrNull(() -> riderInfo.getPaymentMethodForInit().getVoucherCode() != null && !TextUtils.isEmpty(riderInfo.getPaymentMethodForInit().getVoucherCode()) ? riderInfo.getPaymentMethodForInit().getVoucherCode() : ""),
                        isCommuterBenefit, "Success",
                        ObjectUtils.resolveOrElse((riderInfo::getPaymentMethodForInit), null), "onSuccess", "", "", isWebRedirect);
            }
        }

        // The view model is scoped to this activity and receives the response together with the
        // repositories, the intent and the logger.
        SignupViewModel signupViewModel = new ViewModelProvider(this).get(SignupViewModel.class);
        signupViewModel.onCreateAccountResponse(this, response, credentialsRepository, userHelpInfoRepository, loginEmailRepository, getIntent(), logger, userPhotoRepository);

        // After the account and service areas load, the callback ignores its Pair argument and
        // finishes sign-up with the response's messages.
        signupViewModel.loadAccountAndServiceAreas(getCredentialsOrLogin(), getCityId(), getClientInfo(), logger, (nulllllll) ->
                finishSignUpWithMessages(response, baseRiderActivity, progressLayout, nulllllll));
    }

    /**
     * The billing zip's presence and value are read through the card details; when that chain
     * cannot resolve, false and the text null are sent.
     */
    private void trackBillingAnalytics(boolean isClickedFromPaymentPicker, String voucherCode, boolean isCommbenefit, String status,
                                       PaymentMethodForInit paymentMethodForInit, String isPrimaryAction, String errorType,
                                       String errorMessage, boolean isWebRedirect) {

        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(isClickedFromPaymentPicker, isCommbenefit, status, isPrimaryAction,
                errorType, errorMessage, "", voucherCode, "signup", null, null,
                false, AccessFromScreenEnum.Billing, isWebRedirect,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")));
    }

    /**
     * Same payload as trackBillingAnalytics but through the other BillingAnalyticsLog constructor,
     * with the voucher placed after the screen enum.
     */
    private void trackBillingSuccess(boolean isClickedFromPaymentPicker, boolean isCommbenefit, String status, String isPrimaryAction, String errorType,
                                     String errorMessage, boolean isWebRedirect, String voucherCode, PaymentMethodForInit paymentMethodForInit) {

        AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingAnalyticsLog(isClickedFromPaymentPicker, isCommbenefit, status, isPrimaryAction,
                errorType, errorMessage, "", "signup", AccessFromScreenEnum.Billing, voucherCode,
                isWebRedirect, ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), false),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")));
    }

    private String getVoucherCode(BaseRiderActivity baseRiderActivity) {
        return getRiderInfo(baseRiderActivity).getPaymentMethodForInit().getVoucherCode();
    }

    private PaymentMethodForInit getPaymentMethodForInit(BaseRiderActivity baseRiderActivity) {
        return getRiderInfo(baseRiderActivity).getPaymentMethodForInit();
    }

    /**
     * Logs into an account the server already knows: the Google sign-in view model handles the
     * existing-user response with the credential and login email repositories.
     */
    private void onExistingUserLogin(WhosAskingResponse response) {

        logger.debug("LoginActivity: onExistingUser");

        GoogleSignInViewModel viewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        viewModel.onExistingUser(this, response, credentialsRepository, loginEmailRepository);

        // Sign-in success is logged with the SIGNIN type and the phone number screen as its
        // source.
        viewModel.logSignInSuccess(false, MParticleLoginType.SIGNIN.getValue(), "IDM_GOOGLE",
                getSignUpTypeOrDefault(), "phone_number_screen");

        // No welcome or WAV messages apply, and this activity is passed as the one to finish.
        navigateToMap(null, null, null, null, null, this);
    }

    /**
     * Called after the validation code has been verified. In the create profile flow either opens the payment flow or creates the account,
     * in the edit profile flow updates the profile.
     */
    private void continueAfterVerification() {

        // CREATE_PROFILE with a billing type other than NONE needs payment setup first: web
        // payment processors fetch the payment page, others open AddPaymentMethodActivity. Without
        // billing, an account is created after a location fix. EDIT_PROFILE updates the profile
        // when the updated rider extra exists; any other flow does nothing.
        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())) {
            if (getBillingType() != null && !getBillingType().equals(BillingType.NONE)) {

                if (ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor(), Boolean.FALSE)) {
                    setProgressVisible(true);
                    // env is null and the stage is WEB_PAYMENT_REQUEST; the overlay stays on until
                    // one of the two callbacks hides it.
                    WebVerificationRequest webVerificationRequest = new WebVerificationRequest(getClientInfo(), null, getCityId(), WEB_PAYMENT_REQUEST,
                            LocaleUtils.getLocale(this), null, this::onWebVerificationError, this::onWebVerificationReady);
                    webVerificationRequest.send();
                } else {
                    openAddPaymentMethod();
                }
            } else {
                LocationProvider.getInstance().requestLocation(this::onLocationForAccount);
            }
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {
            if (getIntent().hasExtra(EXTRA_UPDATED_RIDER_INFO)) {
                updateProfile((RiderProfile) getIntent().getSerializableExtra(EXTRA_UPDATED_RIDER_INFO));
            }
        }
    }

    /**
     * A failed web payment request falls back to the native add-payment screen, which also
     * finishes this one.
     */
    private void onWebVerificationError(APIError error) {
        setProgressVisible(false);
        openAddPaymentMethod();
        logger.error(EnterVerificationCodeActivity.class.getSimpleName() + "onPhoneVerified.onError", error);
    }

    private void onLocationForAccount(Location locationFromProvider) {
        // Direct account creation uses this activity's overlay, no voucher, no picker and no web
        // redirect.
        createAccount(this, getRiderInfoForInit(), LocationUtils2.toLatLng(locationFromProvider), progressLayout, null, false, false);
    }

    private void onUnknownErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    private void onUserErrorDismissed(APIError error, DialogInterface dialog, int which) {

        // Finishes only when isIllegalPhone is exactly true; null or false leaves both the screen
        // and the entered code as they are.
        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) error;
        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {
            finish();
        }
    }

    private void onGeneralErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    private void onDefaultErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    private void onFakeCodeErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    /**
     * Start web verification flow, if url and redirect are both present
     *
     * @param response        the result from verification response
     * @param phoneDetails    corresponding phone details
     * @param webVerification the webVerification model
     */
    private void openWebVerification(VerificationResponse response, PhoneDetails phoneDetails, WebVerificationResponse webVerification) {
        // The overlay is hidden first, so both branches leave the screen usable.
        setProgressVisible(false);

        // Both the page URL and the success redirect URL are required; if either is empty, a
        // server error dialog is shown instead of the page.
        if (TextUtils.isEmpty(webVerification.getUrl()) || TextUtils.isEmpty(webVerification.getSuccessRedirectUrl())) {
            logger.error("VerificationResponse: no URLs specified");
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        } else {
            logger.debug("VerificationResponse: opening web verification page");
            // The receiver is registered before the launch, so the result broadcast can reach
            // onCodeVerified.
            WebVerificationActivity.registerResultReceiver(this, receiver);
            // An anonymous Intent subclass whose initializer fills the extras; the verification
            // response and phone details go along so the page can broadcast them back.
            Intent intent = new Intent(this, WebVerificationActivity.class) {
                {
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerification.getUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerification.getTitle());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerification.getSuccessRedirectUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerification.getWebViewType());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", response);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails);
                    // Asks WebVerificationActivity to broadcast its result, which the receiver
                    // field consumes.
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", webVerification.getJavaScriptAllowedDomains());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                }
            };
            // Started for result with REQUEST_PAYMENT_ADDED, so its return unregisters the
            // receiver.
            startSlideActivityForResult(intent, REQUEST_PAYMENT_ADDED);
        }
    }

    /**
     * Called when the web verification for the payment flow is received
     *
     * @param webVerificationResponse the web verification response
     */
    private void onWebVerificationReady(WebVerificationResponse webVerificationResponse) {
        setProgressVisible(false);
        // Only the page URL is checked here, unlike openWebVerification, which also needs a
        // redirect URL.
        if (!TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            launchPaymentFlow(webVerificationResponse);
        } else {
            DialogUtils.showMessageDialog(this, getString(R.string.error_server), null);
        }
    }

    private void onSendErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    private void onResendErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    /**
     * Clears the entered code from the input
     */
    private void clearCode() {
        // Every error-dismiss handler that allows a retry ends here.
        inputCodeView.clear();
    }

    private void onVerifyErrorDismissed(DialogInterface dialog, int which) {

        clearCode();
    }

    /**
     * Call server to request a new verification code
     *
     * @param type verification type
     */
    private void requestNewCode(VerificationType type) {

        // The type is stored before the connectivity check, so even an offline request changes the
        // channel reported by later analytics.
        verificationType = type;
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        PhoneDetails phoneDetailsExtra = getPhoneDetailsExtra();

        // Fake mode sends nothing: it clears the input and restarts the countdown as if a code had
        // been sent.
        if (appStateManager.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            clearCode();
            startResendCountdown(30000L);
        } else {
            if (phoneDetailsExtra != null) {

                setProgressVisible(true);
                // This request's sign-up type has email_password as its fallback, while the other
                // requests use getSignUpTypeOrDefault.
                StartVerificationRequest aReq = new StartVerificationRequest(credentialsRepository.getCredentials().orElse(null), phoneDetailsExtra.getE164Format(), phoneDetailsExtra.getCountryPhoneCode(), type, getCityId(), getClientInfo(),
                        aResp -> onNewCodeResponse(type, aResp),
                        aError -> onNewCodeError(phoneDetailsExtra, aError), ObjectUtils.resolveOrElse(() -> (getSignUpType3()), "email_password"));
                aReq.send();
            }
        }
    }

    private void onNewCodeResponse(VerificationType type, VerificationResponse response) {
        logger.debug("SMSVerification: request new code response received");
        // The input is cleared and the overlay hidden whatever the result is.
        clearCode();
        setProgressVisible(false);

        // Only a successful response marks the code as rider-requested, tracks the request and
        // restarts the 30-second countdown; after a failure the resend actions keep their current
        // state.
        if (response.isSuccess()) {
            triggeredByRider = true;
            AnalyticsTracker.getInstance().trackAnalyticsLog(new NewCodeRequestedAnalyticsLog(true, type, getVerificationFlow(), getSignUpTypeValue()));
            startResendCountdown(30000L);
        }
    }

    private void onNewCodeError(PhoneDetails phoneDetailsExtra, APIError error) {
        logger.debug("SMSVerification: request new code error received");
        setProgressVisible(false);

        try {
            // The catch clauses route whatever handleAppUpdateError throws by type: general errors
            // get the support dialog, user errors may close the screen, anything else clears the
            // code when dismissed. If it returns normally, nothing more is shown here.
            handleAppUpdateError(error, AccessFromScreenEnum.SmsVerification, (dialog, which) -> onResendErrorDismissed(dialog, which));
        } catch (PhoneVerificationGeneralError e) {
            showGeneralVerificationError(phoneDetailsExtra, error);
        } catch (PhoneVerificationUserError e) {
            showErrorDialog(error, (dialog, which) -> onUserErrorDismissed(error, dialog, which));
        } catch (Throwable t) {
            showErrorDialog(error, (dialog, which) -> onUnknownErrorDismissed(dialog, which));
        }
    }

    /**
     * Show dialog with error message
     *
     * @param phoneDetails the phone details
     * @param error        the verification server error
     */
    private void showGeneralVerificationError(PhoneDetails phoneDetails, APIError error) {
        // The message template depends on the verification flow; see getVerificationMessage.
        String message = getVerificationMessage(phoneDetails.getE164Format());
        // The overlay is shown while the dialog's transition runs, and hidden, with the code
        // cleared, when it finishes.
        TransitionListener listener = new TransitionListener() {

            @Override
            public void onFinish() {
                clearCode();
                setProgressVisible(false);
            }

            @Override
            public void onStart() {
                setProgressVisible(true);
            }

        };

        // Dismissing the dialog clears the code so the rider can retry.
        DialogUtils.showPhoneVerificationErrorDialog(this, message, (PhoneVerificationGeneralError) error, listener, (dialog, which) -> onGeneralErrorDismissed(dialog, which));
    }

    /**
     * Called when the code verification request has failed.
     *
     * @param phoneDetails verification phone details
     * @param error        Error object
     */
    private void onCodeVerificationFailed(PhoneDetails phoneDetails, APIError error) {
        // A request failure is tracked as unverified with no token, then routed by error type.
        trackCodeVerification(false, verificationType, false);
        logger.debug("SMSVerification: code not verified");
        setProgressVisible(false);

        if (error instanceof PhoneVerificationGeneralError) {
            showGeneralVerificationError(phoneDetails, error);
        } else if (error instanceof PhoneVerificationUserError) {
            // User errors close the screen when the phone is illegal, otherwise they clear the
            // code for another try.
            showErrorDialog(error, (dialog, which) -> onIllegalPhoneOrRetry(error, dialog, which));
        } else {
            showErrorDialog(error, (dialog, which) -> onGenericErrorDismissed(dialog, which));
        }
    }

    private void onIllegalPhoneOrRetry(APIError error, DialogInterface dialog, int which) {
        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) error;
        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {
            finish();
        } else {
            clearCode();
        }
    }

    private void onGenericErrorDismissed(DialogInterface dialog, int which) {
        clearCode();
    }

    /**
     * Starts the update profile request for verify screen.
     *
     * @param updatedRiderInfo {@link RiderProfile}
     * @see RiderProfile
     */
    private void updateProfile(RiderProfile updatedRiderInfo) {
        // The overlay stays on until the update either succeeds and finishes the screen, or fails.
        setProgressVisible(true);

        // Uses getCredentialsOrLogin because the edit profile flow needs an existing account.
        UpdateProfileRequest updateProfileRequest = new UpdateProfileRequest(getCredentialsOrLogin(), getCityId(),
                updatedRiderInfo, getClientInfo(), this::onUpdateProfileResult, this::onPhoneUpdateFailed);
        updateProfileRequest.send();
    }

    /**
     * Called when update profile succeeded and continue the rider to the next screen.
     *
     * @param response            the server response
     */
    private void onUpdateProfileResult(UpdateProfileResponse response) {
        logger.debug("SMSVerification: phone number updated");

        // The returned profile is saved locally and pushed to the user-identity integrations
        // before the result is returned.
        saveUserInfoIfChanged(response.getRiderProfile());
        if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            updateLeanplumUser(response.getRiderProfile());
        }
        setZendeskIdentity(response.getRiderProfile());
        updateMParticleUser(response.getRiderProfile());

        // The caller receives the server message and, when present, an announcement, with
        // RESULT_OK.
        Intent data = new Intent();
        data.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
        if (response.getAnnouncement() != null) {
            data.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
        }

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Called when Update request has failed
     *
     * @param error Error object
     */
    private void onPhoneUpdateFailed(APIError error) {
        logger.debug("SMSVerification: phone number was not updated");
        // The error dialog has no dismiss action, so the entered code stays in the input.
        setProgressVisible(false);
        showErrorDialog(error, null);
    }

    private void setPhoneNumberSubtitle(String phoneNumber) {
        logger.debug("SMSVerification: setPhoneNumber: " + phoneNumber);
        // In right-to-left layouts the first character moves to the end, for example +123 becomes
        // 123+; this assumes the number starts with its plus sign.
        if (RtlUtils.isRtl(getBaseContext())) {
            phoneNumber = phoneNumber.substring(1).concat("+");
        }
        String msg = getString(R.string.enter_code_header_text, phoneNumber);

        CustomTextView tvHeader = findViewById(R.id.tvScreenSubTitle);
        tvHeader.setText(msg);
    }

    private String getPhoneNumberE164() {
        PhoneDetails phoneDetailsExtra = getPhoneDetailsExtra();
        if (phoneDetailsExtra != null) {
            return getPhoneDetailsExtra().getE164Format();
        } else {
            return "";
        }
    }

    private PhoneDetails getPhoneDetailsExtra() {
        // Null when the launching intent has no phone details extra; the server request paths then
        // send nothing.
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") ? (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") : null;
    }

    /**
     * Starts the timer in order to enable send code button.
     *
     * @param timeToFinish time to count down in millis
     */
    private void startResendCountdown(long timeToFinish) {
        logger.debug("SMSVerification: startProgress()");
        // Resend is disabled at once, and any running timer is cancelled so only one counts down.
        bottomSupportSheet.setEnabledResend(false);

        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(timeToFinish, 1000) {
            public void onFinish() {
                logger.debug("SMSVerification: timer onFinish()");
                bottomSupportSheet.setEnabledResend(true);
            }

            public void onTick(long millisUntilFinished) {

                logger.debug("SMSVerification: timer onTick " + millisUntilFinished);

                // With under a second left, resend is enabled early; otherwise whole seconds are
                // shown, for example 29 400 ms left displays 29.
                if (millisUntilFinished < 1000) {
                    bottomSupportSheet.setEnabledResend(true);
                } else {
                    updateResendTimerText(millisUntilFinished / 1000);
                    bottomSupportSheet.setEnabledResend(false);
                }
            }
        }.start();
    }

    private void updateResendTimerText(long l) {
        logger.debug("SMSVerification: setTimerText: " + l);
        String number = String.valueOf(l);
        // The seconds value is inserted into the timer string resource and styled with three
        // typeface spans.
        String msg = getString(R.string.enter_code_timer_text, number);

        SpannableStringBuilder str = new SpannableStringBuilder(msg);

        // The first light span runs from 0 to the length minus the digit count minus one: a
        // 30-character message showing 25 ends it at 27. The medium span covers the first
        // occurrence of the number, and the last light span starts one past the number and stops
        // one before the end.
        str.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, this.getString(R.string.typeface_light))), 0, msg.length() - number.length() - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, this.getString(R.string.typeface_medium))), msg.indexOf(number), msg.indexOf(number) + number.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, this.getString(R.string.typeface_light))), msg.indexOf(number) + number.length() + 1, msg.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        bottomSupportSheet.setTimerText(str);
    }


    /**
     * Start the {@link AddPaymentMethodActivity} Activity
     */
    private void openAddPaymentMethod() {
        // All extras of this intent are copied over, and this screen finishes so it is not left on
        // the back stack.
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(getIntent());
        startSlideActivity(intent);
        finish();
    }

    /**
     * Start {@link SignUpActivity} Activity
     */
    private void navigateToSignUp() {
        // Copies this intent's extras, marks the SMS verification entry point, and finishes this
        // screen.
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenEntryPoint.SmsVerification);
        startSlideActivity(intent);
        finish();
    }

    /**
     * finish both verification and signup activities and start the map activity
     */
    private void navigateToMap(String message, String wavMessage, String wavAppUrl, String wavAppPackage, Announcement emailVerificationAnnouncement,
                               BaseRiderActivity baseRiderActivity) {
        // baseRiderActivity starts the map with alpha animations. Then this activity and
        // baseRiderActivity are each finished unless already finishing, which also covers the case
        // where they are the same activity.
        Intent mapIntent = mapIntentAfterSignUp(this, message, wavMessage, wavAppUrl, wavAppPackage, emailVerificationAnnouncement);

        baseRiderActivity.startActivityIfAllowed(mapIntent, R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit, true);
        if (!EnterVerificationCodeActivity.this.isFinishing()) {
            EnterVerificationCodeActivity.this.finish();
        }
        if (baseRiderActivity != null && !baseRiderActivity.isFinishing()) {
            baseRiderActivity.finish();
        }
    }

    /**
     * The map after a sign-up, with its welcome, WAV and email verification messages (also AddPaymentMethodActivity's).
     */
    static Intent mapIntentAfterSignUp(Context context, String message, String wavMessage, String wavAppUrl, String wavAppPackage,
                                       Announcement emailVerificationAnnouncement) {
        // The target class comes from settings; NEW_TASK combined with CLEAR_TASK clears the
        // existing task so the map becomes its root.
        Intent mapIntent = new Intent(context, SettingsManager.getInstance(context).getMainActivityClass());
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each message extra is added only when non-empty, while AFTER_SIGNUP and the current
        // location are always set.
        if (!TextUtils.isEmpty(message)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", message);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavAppUrl)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppUrl);
        }
        if (!TextUtils.isEmpty(wavAppPackage)) {
            mapIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if (emailVerificationAnnouncement != null) {
            mapIntent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
        }
        mapIntent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        mapIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", BaseRiderActivity.getCurrentLatLng().getLat());
        mapIntent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", BaseRiderActivity.getCurrentLatLng().getLng());
        return mapIntent;
    }

    private void finishSignUpWithMessages(CreateAccountResponse response, BaseRiderActivity baseRiderActivity, View progressLayout, Pair nulllllll) {
        // The WAV text prefers getMessageForWav and falls back to getWavMessage when that is
        // empty.
        navigateToMap(response.getMessage(), TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(), response.getWebLink(), response.getAppLink(),
                response.getEmailVerificationAnnouncement(), baseRiderActivity);
        // The overlay passed in, which may belong to another activity, is hidden after navigation
        // starts.
        progressLayout.setVisibility(View.GONE);
    }

    @Nullable
    private BillingType getBillingType() {
        // Null when the extra is absent; continueAfterVerification then skips payment setup, just
        // as it does for NONE.
        return (BillingType) getIntent().getSerializableExtra(EXTRA_BILLING_TYPE);
    }

    private RiderInfo getRiderInfoForInit() {
        if (getIntent().hasExtra(EXTRA_RIDER_INFO_FOR_INIT)) {
            return (RiderInfo) getIntent().getSerializableExtra(EXTRA_RIDER_INFO_FOR_INIT);
        }
        return null;
    }

    private Integer getCodeLengthConfig() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getCodeLength();
    }

    /**
     * Null when the extra is absent; continueAfterVerification and getVerificationMessage then
     * match neither flow.
     */
    private PhoneVerificationFlow getVerificationFlow() {
        if (getIntent().hasExtra(EXTRA_VERIFICATION_FLOW)) {
            return (PhoneVerificationFlow) getIntent().getSerializableExtra(EXTRA_VERIFICATION_FLOW);
        }
        return null;
    }

    private Boolean isLoginByUsernameEnabled() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    /**
     * Read through the inherited configuration repository, unlike the other flags, which use
     * RiderConfigurationRepository.getInstance.
     */
    private Boolean isWebPaymentProcessor() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    private Boolean isNumericCode() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().isNumericCode();
    }

    private Boolean isOtpSignUp2() {
        // True only when the configured sign-up type equals otp; callers use FALSE as the fallback
        // when the lookup cannot resolve.
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private String getVerificationMessage(@NonNull String e164Formatted) {
        RiderInfo riderForSignUp = getRiderInfoForInit();
        // CREATE_PROFILE with rider info uses the sign-up template with name, phone, email, app
        // version, device model and city. EDIT_PROFILE uses the edit template with the formatted
        // account id, or the unknown label when there are no credentials. Any other case returns
        // an empty message.
        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && riderForSignUp != null) {
            return getString(R.string.verify_phone_email_signup, riderForSignUp.getPersonName().getFirstName(), riderForSignUp.getPersonName().getLastName(),
                    e164Formatted, riderForSignUp.getContactDetails().getEmail(), ContextHelper.getAppVersion(this), ContextHelper.getDeviceModel(this), getCityId());

        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {
            AuthCredentials authCredentials = credentialsRepository.getCredentials().orElse(null);
            String accountIdentifier = IdFormatter.formatId(authCredentials != null ? authCredentials.getId() : getString(R.string.unknown));
            return getString(R.string.verify_phone_email_edit, accountIdentifier, e164Formatted, ContextHelper.getAppVersion(this), ContextHelper.getDeviceModel(this),
                    getCityId());
        } else {
            return "";
        }
    }

    /**
     * Starts email activity chooser
     */
    private void startEmailApp(Intent emailIntent) {
        // If no app can handle the email intent, a long toast reports it instead of the exception
        // propagating.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    private String getSignUpType3() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType();
    }

    /**
     * isTokenExists comes from the caller, and whether credentials are stored is added here.
     */
    private void trackPhoneVerified(boolean isTokenExists) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PhoneVerifiedAnalyticsLog(getVerificationFlow(), getSignUpTypeValue(), isTokenExists, credentialsRepository.getCredentials().isPresent()));
    }

    private void trackCodeVerification(boolean isVerificationSucceed, VerificationType verificationType, boolean isTokenExists) {
        // The log includes the code currently in the input, the rider-triggered flag and the
        // channel passed by the caller.
        AnalyticsTracker.getInstance()
                .trackAnalyticsLog(new CodeVerificationAnalyticsLog(isVerificationSucceed, triggeredByRider, getVerificationFlow(), inputCodeView.getCode(), getSignUpTypeValue(), verificationType, isTokenExists,
                        credentialsRepository.getCredentials().isPresent()));
    }

    private void trackResendAction(String action) {
        // Records which support-sheet action was chosen, together with the flow and the sign-up
        // type.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CodeActionAnalyticsLog(action, getVerificationFlow(), getSignUpTypeValue()));
    }
}
