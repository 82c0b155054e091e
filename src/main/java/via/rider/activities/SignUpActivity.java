package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsLog;
import via.rider.analytics.logs.agreements.AgreementMissingDialogImpressionAnalyticsLog;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.PrivacyPolicyClickAnalyticsLog;
import via.rider.analytics.logs.agreements.TermsOfUseClickAnalyticsLog;
import via.rider.analytics.logs.authentication.GoToLoginClickAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.NewCodeRequestedAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpErrorAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpStartAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpSubmitAnalyticsLog;
import via.rider.analytics.logs.authentication.SignupRiderInfoSuccessAnalyticsLog;
import via.rider.callbacks.SearchResultListener;
import via.rider.callbacks.TransitionListener;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.LinkMovementHandler;
import via.rider.components.SimpleTextWatcher;
import via.rider.components.TwoColorLinkSpan;
import via.rider.configurations.Country;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.CheckNewAccountValidRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetCommuterBenefitsRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ConfigManager;
import via.rider.managers.SettingsManager;
import via.rider.managers.PaymentMethodManager;
import via.rider.model.AccountInfoParcel;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.viewModel.SignupViewModel;
import via.rider.model.viewModel.agreements.AgreementUrlValidator;
import via.rider.model.viewModel.agreements.AgreementsAdapter;
import via.rider.model.viewModel.agreements.AgreementsViewModel;
import via.rider.intents.PaymentFlowBuilder;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingAnalyticsLog;
import via.rider.util.AnnouncementHelper;
import via.rider.util.ContextHelper;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.IdFormatter;
import via.rider.util.IlPhoneFormatter;
import via.rider.util.ImagePicker;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils2;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.UsPhoneFormatter;
import via.rider.util.login.LoginNavigator;

/**
 * One onClick and one onFocusChange serve every registered view; each switches on the view id, so
 * a new clickable or focus-tracked view needs a case there.
 */
public class SignUpActivity extends BaseUserPhotoActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SignUpActivity.class);
    /**
     * Toolbar "next" button. Its enabled state follows the required-input watchers, while its
     * clickable flag is a separate guard that is cleared during a submit and restored by
     * callbacks.
     */
    protected CustomTextView nextButton;

    private CustomTextView goToLoginText;
    private LinearLayout countryCodeContainer, termsContainer, termsTalkbackContainer;
    private View termsOfUseButton, privacyPolicyButton;
    private RelativeLayout bottomSignUpView;
    private View emailContainer, firstNameContainer, lastNameContainer, passwordContainer, phoneContainer;
    private LinearLayout accountInfoLayout;
    private CustomEditText emailInput, firstNameInput, lastNameInput, passwordInput, phoneInput;
    /**
     * The inputs that must hold non-blank text before next is enabled. bindViews builds it, and it
     * is a mutable ArrayList only on the hidden-fields path; addTextWatchers and
     * onFieldsFocusChange iterate it.
     */
    private List<CustomEditText> requiredInputs;
    private CustomTextView emailLabel, firstNameLabel, lastNameLabel, passwordLabel, phoneLabel;
    private CustomTextView countryCodeText;
    private ImageView countryFlagView;
    private UsPhoneFormatter phoneNumberWatcherUs;
    private IlPhoneFormatter phoneNumberWatcherIl;
    private TextInputLayout passwordLayout;
    private RelativeLayout progressLayout;
    private ScrollView signUpScrollView;
    private RecyclerView agreementsList;
    private View defaultLogoView;
    private AgreementsViewModel agreementsViewModel;

    /**
     * These values are captured once per submit in onSubmit and read later by the asynchronous
     * callbacks, so editing the form after submitting does not change a request already in flight.
     */
    private String firstName, lastName, email, phoneNumber, password;

    /**
     * Becomes true only when the rider accepts the suspicious-email dialog. Any edit to the email
     * text and the reject button set it back to false. It travels in ContactDetails and in the
     * sign-up bundle.
     */
    private Boolean overrideSuspiciousEmail = false;
    /**
     * Set by handleDeeplinkExtras; later supplies the promo code in buildSignUpBundle.
     */
    private ProfileDeeplink profileDeeplink;

    protected ViewGroup subscribeEmailContainer;
    protected CheckBox subscribeEmailCheckBox;
    private CustomTextView subscribeAcknowledgementText;

    /**
     * Holds the transformation method seen after the previous password edit, so passwordWatcher
     * can tell when the field has just turned to plain text.
     */
    private TransformationMethod passwordTransformation = new PasswordTransformationMethod();

    /**
     * Gets the web verification result. It is registered in openWebVerification just before that
     * page opens and unregistered in onActivityResult for request code 50. Only a broadcast that
     * carries a CheckNewAccountValidResponse resumes the sign-up.
     */
    private BroadcastReceiver webVerificationReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null
                        && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE")) {
                    // Sets the inherited activityStartAllowed flag before proceedWithAccount,
                    // whose later steps start activities.
                    activityStartAllowed = true;
                    proceedWithAccount((CheckNewAccountValidResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE"));
                }
            }
        };

    /**
     * Speaks the password aloud for accessibility only on the first edit after the field switches
     * to plain text. The watcher then stores null, so the condition stays false until masking
     * returns. For example, "ab" splits into "a" and "b", and each is announced in turn.
     */
    private SimpleTextWatcher passwordWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            if (passwordInput != null && passwordInput.getTransformationMethod() == null &&
                passwordTransformation != null) {
                for (String character : getInputText(passwordInput).split("")) {
                    passwordInput.announceForAccessibility(character);
                }
            }
            // Updated after every edit so the next call compares against the current state.
            passwordTransformation = passwordInput.getTransformationMethod();
        }
    };

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_signup;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected String getScreenName() {
        return "signup";
    }

    /**
     * Read from the app configuration map; the caller wraps it in resolveOrElse with false as the
     * fallback.
     */
    private Boolean isWebPaymentProcessor() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Falls back to Unavailable when the intent has no entry-point extra; the value is used only
     * for the sign-up start analytics log.
     */
    private LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint getEntryPoint() {
        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint
                = LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable;
        if(getIntent() != null
                && getIntent().hasExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT"))
            entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint)
                    getIntent().getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");
        return entryPoint;
    }

    /**
     * The order matters. Views must be bound before setupListeners touches them, and
     * setupListeners sets the default country before handleDeeplinkExtras may replace it with a
     * prefilled phone's country.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews(savedInstanceState);
        setupListeners();
        handleDeeplinkExtras();
    }

    /**
     * Builds the form state from configuration. Steps that depend on each other follow in
     * sequence: agreements come before updateAgreementsVisibility, and requiredInputs is computed
     * before addTextWatchers registers watchers on it.
     */
    private void bindViews(Bundle savedInstanceState) {
        accountInfoLayout = findViewById(R.id.llAccountInfo);
        progressLayout = findViewById(R.id.progress_layout);
        bottomSignUpView = findViewById(R.id.rlBottomSignUpView);
        subscribeAcknowledgementText = findViewById(R.id.tvSubscribeEmailAcknowledgement);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailCheckBox = findViewById(R.id.cbSubscribeEmail);
        goToLoginText = findViewById(R.id.tvGoToLogin);

        // Next starts disabled; the required-input watchers enable it only once every required
        // input has non-blank text.
        nextButton = findViewById(R.id.toolbar_button);
        nextButton.setText(getString(R.string.next));
        nextButton.setEnabled(false);

        countryFlagView = findViewById(R.id.ivCountryCode);
        countryCodeText = findViewById(R.id.country_phone_code);
        countryCodeContainer = findViewById(R.id.llCountryCode);

        firstNameContainer = findViewById(R.id.llFirstName);
        firstNameInput = findViewById(R.id.first_name);

        lastNameContainer = findViewById(R.id.llLastName);
        lastNameInput = findViewById(R.id.last_name);

        emailContainer = findViewById(R.id.llEmail);
        emailInput = findViewById(R.id.etEmail);

        phoneContainer = findViewById(R.id.llPhoneNumber);
        phoneInput = findViewById(R.id.cell_phone);

        passwordContainer = findViewById(R.id.llPassword);
        passwordLayout = findViewById(R.id.ctilPassword);
        passwordInput = findViewById(R.id.etPassword);

        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);
        passwordLabel = findViewById(R.id.tvLabelPassword);
        signUpScrollView = findViewById(R.id.sign_up_form);
        termsContainer = findViewById(R.id.llTerms);
        termsTalkbackContainer = findViewById(R.id.llTermsTalkBack);
        termsOfUseButton = findViewById(R.id.btnTermsOfUse);
        privacyPolicyButton = findViewById(R.id.btnPrivacyPolicy);
        agreementsList = findViewById(R.id.rvAgreements);

        updateFieldHints();

        setupAgreements();

        // In opt-out mode the same checkbox reads as "do not subscribe", so only its label changes
        // here; getSubscribeEmail reverses its meaning.
        if (ConfigManager.SignUpConfig.shouldShowMarketingOptIn()) {
            subscribeEmailContainer.setVisibility(View.VISIBLE);
            subscribeEmailCheckBox.setChecked(ConfigManager.SignUpConfig.isDefaultMarketingOptIn());
            subscribeAcknowledgementText.setText(ConfigManager.SignUpConfig.isMarketingOptOut() ?
                R.string.signup_do_not_subscribe_email :
                R.string.signup_subscribe_email);
        } else {
            subscribeEmailContainer.setVisibility(View.GONE);
        }

        // The go-to-login link shows when custom login is off, there are no external login details
        // and sign-up is not OTP, or whenever login by username is enabled. Each lookup passes
        // false to resolveOrElse as its fallback.
        if ((!ObjectUtils.resolveOrElse(() -> LoginNavigator.newLoginConfig().isCustomLoginEnabled(), false) &&
                !getIntent().hasExtra("external_login_details_extra") &&
                !ObjectUtils.resolveOrElse(this::isOtpSignUpType, false)) ||
                ObjectUtils.resolveOrElse(this::isLoginByUsername, false)) {
            goToLoginText.setVisibility(View.VISIBLE);
            goToLoginText.setOnClickListener(this);
        }
        else {
            goToLoginText.setVisibility(View.GONE);
        }

        updatePasswordHint();

        // When sign-up config lists hidden fields, all five inputs start as required and each
        // listed key is removed. For example, the keys "email" and "password" leave first name,
        // last name and phone required. Unknown keys are ignored, and only phone and password also
        // hide the EditText itself here.
        List<HiddenAccountFields> hiddenFields = ObjectUtils.resolveOrElse(this::getHiddenAccountFields, null);
        if (hiddenFields != null) {
            requiredInputs = new ArrayList<>(Arrays.asList(firstNameInput, lastNameInput, phoneInput, emailInput, passwordInput));
            for (HiddenAccountFields field : hiddenFields) {
                if (field.getKey() != null) {
                    switch (field.getKey()) {
                        case "first_name":
                            requiredInputs.remove(firstNameInput);
                            break;
                        case "last_name":
                            requiredInputs.remove(lastNameInput);
                            break;
                        case "email":
                            requiredInputs.remove(emailInput);
                            break;
                        case "phone":
                            phoneInput.setVisibility(View.GONE);
                            requiredInputs.remove(phoneInput);
                            break;
                        case "password":
                            passwordInput.setVisibility(View.GONE);
                            requiredInputs.remove(passwordInput);
                            break;
                    }
                }
            }
        } else {
            // With no hidden-field list, admin sign-up requires only the names and phone, because
            // updatePasswordFieldState disables email and password in that mode.
            List<CustomEditText> allFields;
            if (ConfigManager.SignUpConfig.isAdminSignup()) {
                allFields = Arrays.asList(firstNameInput, lastNameInput, phoneInput);
            } else {
                allFields = Arrays.asList(firstNameInput, lastNameInput, phoneInput, emailInput, passwordInput);
            }
            requiredInputs = Collections.unmodifiableList(allFields);
        }

        // With external login details, the integration for the intent's account service name is
        // looked up in the session's rider configuration. Fields that this provider fills are
        // disabled, and its hidden fields are removed from view. Each null or empty step along the
        // lookup silently skips the rest.
        if (getIntent().hasExtra("external_login_details_extra")) {
            GetRiderConfigurationResponse response = ViaRiderApplication.getInstance().getSessionManager().getRiderConfiguration();
            if (response != null) {
                Map<String, Integration> integrations = response.getIntegrations();
                if (integrations != null && integrations.size() > 0) {
                    // The cast assumes the extra is an ExternalLoginDetails; getAccountServiceName
                    // is then used as the integrations key.
                    String accountServiceName = ((ExternalLoginDetails)getIntent().getSerializableExtra("external_login_details_extra")).getAccountServiceName();
                    if (integrations.containsKey(accountServiceName)) {
                        Integration integration = integrations.get(accountServiceName);
                        if (integration != null) {
                            // disable some fields that are being populated from external login provider
                            List<DisabledAccountFields> disabledAccountFields = integration.getDisabledAccountFields();
                            if (!ListUtils.isEmpty(disabledAccountFields)) {
                                applyDisabledAccountFields(disabledAccountFields);
                            }
                            hideHiddenAccountFields(integration.getHiddenAccountFields());
                        }
                    }
                }
            }
        } else if(ObjectUtils.resolveOrElse(this::hasHiddenAccountFields, false)) {
            hideHiddenAccountFields(RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields());
        }

        // The agreement text carries two placeholders. The inner call replaces "#a#" with a span
        // that opens the privacy policy, and the outer call replaces "#b#" with one that opens the
        // terms of use.
        TextView tvAgreeToTerms = findViewById(R.id.agree_to_terms);
        tvAgreeToTerms.setText(
                IdFormatter.replacePlaceholder(
                        IdFormatter.replacePlaceholder(
                                getString(R.string.agree_to_terms),
                                "#a#",
                                new TwoColorLinkSpan(R.color.colorLink, R.color.colorLinkPressed, R.color.transparent) {
                                    @Override
                                    public void onClick(View widget) {
                                        openPrivacyPolicy();
                                    }
                                })
                        , "#b#",
                        new TwoColorLinkSpan(R.color.colorLink, R.color.colorLinkPressed, R.color.transparent) {
                            @Override
                            public void onClick(View widget) {
                                openTermsOfUse();
                            }
                        }));
        // A movement method is needed for the clickable spans to receive taps.
        tvAgreeToTerms.setMovementMethod(new LinkMovementHandler());

        // Runs after setupAgreements because it reads agreementsViewModel to decide between the
        // agreements list and the static terms text.
        updateAgreementsVisibility();

        initAvatar(savedInstanceState);

        // The initial talkback text names the first-name hint as the field still missing; the
        // input watchers overwrite it on each edit.
        nextButton.setContentDescription(
                String.format(
                        getString(R.string.talkback_signup_btn_disabled),
                        firstNameInput.getHint().toString()
                ));

        addTextWatchers();
        // Analytics for the start of sign-up, tagged with whether profileDeeplink is set, the
        // sign-up type value and the intent's entry point.
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new SignUpStartAnalyticsLog(profileDeeplink != null, getSignUpTypeValue(), getEntryPoint()));
        // Applied after the hint setup so the admin-mode hints and the disabled email and password
        // states win.
        updatePasswordFieldState();

        // An optional message from the caller explaining which details are missing; it is shown
        // once, as a plain dialog.
        String missingDetailsMessage = (String) getIntent().getSerializableExtra("missing_details_message");
        if (!TextUtils.isEmpty(missingDetailsMessage)) {
            DialogUtils.showMessageDialog(SignUpActivity.this, missingDetailsMessage, null);
        }
    }

    /**
     * Hides the whole container (label and input) for each listed key. A null or empty list does
     * nothing, unknown or null keys are skipped, and requiredInputs is not changed here.
     */
    private void hideHiddenAccountFields(List<HiddenAccountFields> hiddenAccountFields) {
        if (!ListUtils.isEmpty(hiddenAccountFields)) {
            for (HiddenAccountFields field : hiddenAccountFields) {
                if (field.getKey() != null) {
                    switch (field.getKey()) {
                        case "first_name":
                            firstNameContainer.setVisibility(View.GONE);
                            break;
                        case "last_name":
                            lastNameContainer.setVisibility(View.GONE);
                            break;
                        case "email":
                            emailContainer.setVisibility(View.GONE);
                            break;
                        case "phone":
                            phoneContainer.setVisibility(View.GONE);
                            break;
                        case "password":
                            passwordContainer.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds one watcher per required input, and each re-checks every required input on any change.
     * The first blank input in list order disables next and names that input's hint in the
     * talkback description. For example, first name "Ann" with last name "  " trims to length 0,
     * so next stays disabled and mentions the last-name hint.
     */
    private void addTextWatchers() {
        for (CustomEditText editText : requiredInputs) {
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // The names and email are enabled only while isFormEmpty is false, so the
                    // form's enabled state follows what the rider has typed.
                    setInputsEnabled(!SignUpActivity.this.isFormEmpty(),
                            firstNameInput, lastNameInput, emailInput);

                    for (EditText editText : requiredInputs) {
                        if (getInputText(editText).trim().length() <= 0) {
                            nextButton.setEnabled(false);

                            // A focused input has an empty hint (see updateFieldHints), and under
                            // a screen reader the password hint is also empty; either case falls
                            // back to the password hint string.
                            if (!TextUtils.isEmpty(editText.getHint())) {
                                nextButton.setContentDescription(
                                        String.format(
                                                getString(R.string.talkback_signup_btn_disabled),
                                                editText.getHint().toString()
                                        ));
                            } else {
                                nextButton.setContentDescription(
                                        String.format(
                                                getString(R.string.talkback_signup_btn_disabled),
                                                getString(R.string.password_hint)
                                        ));
                            }

                            // Stops at the first blank input, so enabling next below is reached
                            // only when all required inputs have text.
                            return;
                        }
                    }

                    nextButton.setEnabled(true);
                    nextButton.setContentDescription(getString(R.string.talkback_signup_btn_enabled));
                }
            });
        }
    }

    /**
     * The view model is scoped to this activity. With agreements present, toggles are recorded in
     * the view model, taps open the agreement page, and the agreement list is also saved to shared
     * preferences. With none, the list is hidden.
     */
    private void setupAgreements() {
        agreementsViewModel = new ViewModelProvider(this).get(AgreementsViewModel.class);

        if (!agreementsViewModel.hasAgreements()) {
            LOGGER.debug("No agreement details - hiding list");
            agreementsList.setVisibility(View.GONE);
        } else {
            int checkboxColor = ContextCompat.getColor(this, R.color.colorPrimary);
            AgreementsAdapter agreementsAdapter = new AgreementsAdapter(
                    agreementsViewModel.getAgreements(),
                    checkboxColor,
                    new AgreementsAdapter.AgreementsAdapterListener() {
                        @Override
                        public void onAgreementToggled(AgreementDetailsUiData agreementDetailsUiData,
                                                       boolean selected) {
                            agreementsViewModel.setAgreementChecked(agreementDetailsUiData, selected);
                        }

                        @Override
                        public void onAgreementClicked(AgreementDetailsUiData agreementDetailsUiData) {
                            // An agreement page opens only when AgreementUrlValidator accepts it;
                            // otherwise the tap is only logged at debug level.
                            if(AgreementUrlValidator.isValid(agreementDetailsUiData)) {
                                AnalyticsTracker.getInstance().trackAnalyticsLog(
                                    new AgreementInfoClickAnalyticsLog(
                                        AccessFromScreenEnum.SignUpInfo, agreementDetailsUiData));
                                // The anonymous Intent subclass uses an instance initializer to
                                // add the URL and title extras.
                                startSlideActivity(
                                    new Intent(SignUpActivity.this, GenericWebViewActivity.class) {{
                                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", agreementDetailsUiData.getAgreementDetails().getUrl());
                                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", agreementDetailsUiData.getAgreementDetails().getTitle());
                                    }});
                            } else {
                                LOGGER.debug("Not opening agreement URL because URL is invalid");
                            }
                        }
                    });

            agreementsList.setAdapter(agreementsAdapter);

            AgreementsSharedPrefs
                    .Companion
                    .getInstance(this)
                    .setAgreementsData(agreementsViewModel.getAgreements());
        }
    }

    /**
     * For each disabled key, setupTouchListener is given the server's explanation text. Phone also
     * disables the country picker, and password loses its visibility toggle. Null keys are
     * skipped, and unknown keys match no case.
     */
    private void applyDisabledAccountFields(List<DisabledAccountFields> fields) {
        for (DisabledAccountFields field : fields) {
            if (field.getKey() == null) {
                continue;
            }
            switch (field.getKey()) {
                case "first_name":
                    setupTouchListener(firstNameInput, field.getExplanationText());
                    break;
                case "last_name":
                    setupTouchListener(lastNameInput, field.getExplanationText());
                    break;
                case "email":
                    setupTouchListener(emailInput, field.getExplanationText());
                    break;
                case "phone":
                    setupTouchListener(phoneInput, field.getExplanationText());
                    countryCodeContainer.setEnabled(false);
                    break;
                case "password":
                    setupTouchListener(passwordInput, field.getExplanationText());
                    passwordLayout.setPasswordVisibilityToggleEnabled(false);
            }
        }
    }

    /**
     * Raw List. It is called only through resolveOrElse with a null fallback, and a null result
     * sends bindViews to the default required-input path.
     */
    private List getHiddenAccountFields() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields();
    }

    /**
     * Equal to isOtpSignUpType. Each compares the configured sign-up type with "otp", and callers
     * pass false as the resolveOrElse fallback.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private Boolean isOtpSignUpType() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private Boolean isLoginByUsername() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    /**
     * True when the configured hidden-field list is non-empty; callers use resolveOrElse with
     * false as the fallback.
     */
    private Boolean hasHiddenAccountFields() {
        return !RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields().isEmpty();
    }

    /**
     * Floating labels. A label is visible while its input has text or focus, and INVISIBLE
     * otherwise, which keeps its layout space. Each hint is cleared while its input is focused so
     * it does not show beside the label. In admin sign-up the email and password hints use the
     * inactive wording.
     */
    private void updateFieldHints() {
        firstNameLabel.setVisibility(
                (firstNameInput.getText().length() > 0 || firstNameInput.hasFocus()) ?
                        View.VISIBLE : View.INVISIBLE
        );

        lastNameLabel.setVisibility(
                (lastNameInput.getText().length() > 0 || lastNameInput.hasFocus()) ?
                        View.VISIBLE : View.INVISIBLE
        );

        phoneLabel.setVisibility(
                (phoneInput.getText().length() > 0 || phoneInput.hasFocus()) ?
                        View.VISIBLE : View.INVISIBLE
        );

        emailLabel.setVisibility(
                (emailInput.getText().length() > 0 || emailInput.hasFocus()) ?
                        View.VISIBLE : View.INVISIBLE
        );

        passwordLabel.setVisibility(
                (passwordInput.getText().length() > 0 || passwordInput.hasFocus()) ?
                        View.VISIBLE : View.INVISIBLE
        );

        firstNameInput.setHint(firstNameInput.hasFocus() ?
                "" :
                getString(R.string.prompt_first_name)
        );

        lastNameInput.setHint(lastNameInput.hasFocus() ?
                "" :
                getString(R.string.prompt_last_name)
        );

        phoneInput.setHint(phoneInput.hasFocus() ?
                "" :
                getString(R.string.profile_phone_number)
        );

        emailInput.setHint(emailInput.hasFocus() ?
                "" :
                getString(ConfigManager.SignUpConfig.isAdminSignup() ? R.string.hint_email_inactive : R.string.prompt_email)
        );

        passwordInput.setHint(passwordInput.hasFocus() ?
                "" :
                getString(ConfigManager.SignUpConfig.isAdminSignup() ? R.string.hint_password_inactive : R.string.password_hint)
        );
    }

    /**
     * Gates run in order: connectivity, then required agreements, then the field capture that
     * feeds checkAvailability. Each early return leaves next unclickable until its dialog callback
     * sets it back.
     */
    public void onSubmit() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this,
                    (DialogInterface dialog, int which) -> onAgreementsNoConnectionDismissed(dialog, which));
            return;
        }

        List<AgreementDetailsUiData> missingAgreements = agreementsViewModel.getMissingAgreements();

        // Missing agreements produce a dialog; its button colours the missing checkboxes through
        // onAgreementsSelected. The default error string is used when the view model gives no
        // message.
        if (!missingAgreements.isEmpty()) {
            String errorMessage = agreementsViewModel.getMissingAgreementsMessage();

            DialogUtils.showMessageDialog(
                    this,
                    TextUtils.isEmpty(errorMessage) ?
                            getString(R.string.agreement_default_error) :
                            errorMessage,
                            (DialogInterface.OnClickListener) (dialogInterface, i) ->
                                    SignUpActivity.this.onAgreementsSelected(
                                            missingAgreements,
                                            dialogInterface,
                                            i
                                    )
            );

            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    new AgreementMissingDialogImpressionAnalyticsLog(
                            AccessFromScreenEnum.SignUpInfo,
                            agreementsViewModel.getMissingAgreementsAnalytics()));

            return;
        }

        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpSubmitAnalyticsLog(ObjectUtils.resolveOrElse(this::isOtpSignUp, false) ? "otp" : "email_password"));
        firstName = getInputText(firstNameInput);
        lastName = getInputText(lastNameInput);
        email = getInputText(emailInput);

        // A visible phone field combines the country code text with the typed digits, both passed
        // to PhoneNumberUtils.formatE164. A hidden phone field uses the E.164 number from the
        // intent's phone details, or "" when that can't be read.
        if (phoneInput.getVisibility() != View.GONE) {
            phoneNumber = PhoneNumberUtils.formatE164(countryCodeText.getText() + getInputText(phoneInput));
        } else {
            phoneNumber = ObjectUtils.resolveOrElse(this::getPhoneFromIntent, "");
        }

        password = getInputText(passwordInput);

        // A hidden, disabled or empty password field still sends a password:
        // EmailUtils.generatePassword fills it.
        if (TextUtils.isEmpty(password)) {
            password = EmailUtils.generatePassword();
        }

        checkAvailability();
    }

    /**
     * Casts the intent extra to PhoneDetails and reads its E.164 form; the caller passes "" as the
     * resolveOrElse fallback.
     */
    private String getPhoneFromIntent() {
        return ((PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")).getE164Format();
    }

    /**
     * The click is logged even when offline; the page opens only after checkConnectivity passes.
     */
    public void openTermsOfUse() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new TermsOfUseClickAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (checkConnectivity()) {
            startSlideActivity(LegalAgreementsWebViewActivity.createTermsOfUseIntent(this, riderConfigurationRepository));
        }
    }

    public void openPrivacyPolicy() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PrivacyPolicyClickAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (checkConnectivity()) {
            startSlideActivity(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(this, riderConfigurationRepository));
        }
    }

    /**
     * Shows the no-connection dialog with no dismiss callback and returns false when offline.
     */
    private boolean checkConnectivity() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return false;
        }

        return true;
    }

    /**
     * Returns null when the opt-in row is hidden. Otherwise it returns optOut != checked: the
     * opt-in mode subscribes when checked, and the opt-out mode subscribes when unchecked. So
     * opt-out mode with the box checked yields false.
     */
    private Boolean getSubscribeEmail() {
        Boolean showMarketingOptIn = ConfigManager.SignUpConfig.shouldShowMarketingOptIn();
        if (showMarketingOptIn) {
            return ConfigManager.SignUpConfig.isMarketingOptOut() != subscribeEmailCheckBox.isChecked();
        }
        return  null;
    }

    /**
     * Wires the focus and click handlers. It sets the initial enabled state of the name and email
     * inputs from isFormEmpty, then builds the phone formatters before setCountry, which attaches
     * and detaches them.
     */
    private void setupListeners() {
        countryFlagView.setOnFocusChangeListener(this);
        firstNameInput.setOnFocusChangeListener(this);
        lastNameInput.setOnFocusChangeListener(this);
        emailInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        nextButton.setOnClickListener(this);
        countryCodeContainer.setOnClickListener(this);
        termsOfUseButton.setOnClickListener(view -> onTermsButtonClick(view));
        privacyPolicyButton.setOnClickListener(view -> onPrivacyButtonClick(view));

        // For an empty form, the inherited showAccountInfo runs and the name and email inputs
        // start disabled. For a prefilled form they are enabled and first name takes focus after
        // 150 ms.
        if (isFormEmpty()) {
            showAccountInfo(accountInfoLayout);
            setInputsEnabled(false,
                    firstNameInput, lastNameInput, emailInput);
        } else {
            setInputsEnabled(true,
                    firstNameInput, lastNameInput, emailInput);
            // If the form isn't empty, then focus on the first name
            focusWithDelay(firstNameInput, 150);
        }

        // Both formatters are bound to phoneInput, but setCountry attaches at most one, chosen by
        // the country's flag.
        phoneNumberWatcherUs = new UsPhoneFormatter(phoneInput);
        phoneNumberWatcherIl = new IlPhoneFormatter(phoneInput);
        passwordInput.addTextChangedListener(passwordWatcher);
        setCountry(ConfigManager.LocationManagerConfig.getCountry());

        // Any change to the email text clears an earlier acceptance of the suspicious-email
        // warning, so a new address is checked again.
        emailInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                overrideSuspiciousEmail = false;
            }
        });

        // Masking starts on, so the transformation is non-null, which passwordWatcher needs as its
        // starting point.
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        // The keyboard's next action on the phone field submits the form through onEditorAction.
        phoneInput.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
        phoneInput.setOnEditorActionListener(
                (TextView v, int actionId, KeyEvent event) -> onEditorAction(v, actionId, event));

        // A keyboard listener is added only when the footer image is shown; it re-runs focus
        // handling when the keyboard appears.
        if(ConfigManager.ProfileConfig.isShowFooterImage()) {
            KeyboardVisibilityUtils
                .addKeyboardListener(this, (isVisible, heightDiff) -> onFieldsFocusChange(isVisible, heightDiff));
        }
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Parsed as (event present and Enter key) or IME next. Either one calls onSubmit directly,
        // without the setClickable(false) done by the toolbar click.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_NEXT) {
            onSubmit();
            return true;
        }
        return false;
    }

    /**
     * The path with no payment screen: it builds the rider info from the captured fields and
     * creates the account at the given location, with no payment access screen and isAddPayment
     * false.
     */
    private void onLocationForAccount(CheckNewAccountValidResponse response,
                                      Location location) {
        checkAccountAvailable(
                this,
                buildRiderInfo(response),
                LocationUtils2.toLatLng(location),
                progressLayout,
                null,
                false);
    }

    /**
     * When the keyboard shows, it re-runs onFocusChange for the focused required input so the
     * scroll happens with the keyboard open. It always returns false.
     */
    private boolean onFieldsFocusChange(boolean isKeyboardDisplayed, int heightDiffFromSoftKeyboard) {
        if (isKeyboardDisplayed) {
            for(CustomEditText fieldItem : requiredInputs) {
                if(fieldItem.hasFocus()) {
                    onFocusChange(fieldItem, true);
                }
            }
        }
        return false;
    }

    /**
     * Empty only when the inherited check is empty and the first name, last name and email are all
     * empty.
     */
    @Override
    protected boolean isFormEmpty() {
        return super.isFormEmpty()
            && TextUtils.isEmpty(getInputText(firstNameInput))
            && TextUtils.isEmpty(getInputText(lastNameInput))
            && TextUtils.isEmpty(getInputText(emailInput));
    }

    /**
     * A deeplink is read and then removed from the intent. When invalid, it stays in
     * profileDeeplink but fills nothing. Otherwise it fills the names and phone, and also the
     * email and password unless admin sign-up disables those.
     */
    private void handleDeeplinkExtras() {
        if (getIntent().hasExtra("profile_deeplink_extra")) {
            profileDeeplink = (ProfileDeeplink)getIntent().getParcelableExtra("profile_deeplink_extra");
            getIntent().removeExtra("profile_deeplink_extra");

            if (!profileDeeplink.isValid()) {
                return;
            }

            firstNameInput.setText(profileDeeplink.getFirstName());
            lastNameInput.setText(profileDeeplink.getLastName());

            prefillPhone(profileDeeplink.getPhoneNumber(), profileDeeplink.getIsoCountryCode());

            if (!ConfigManager.SignUpConfig.isAdminSignup()) {
                emailInput.setText(profileDeeplink.getEmail());
                passwordInput.setText(profileDeeplink.getPassword());
            }

            updateFieldHints();
        }else if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {
            PhoneDetails phoneDetails = ObjectUtils.resolveOrElse(this::getPhoneDetailsFromIntent, null);
            prefillPhone(phoneDetails.getE164Format(), phoneDetails.getISOCountryCode());
        }
    }

    private PhoneDetails getPhoneDetailsFromIntent() {
        return (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }

    /**
     * Parsing uses libphonenumber with no default region, so the number must be international,
     * hence the "+" added above. For example, "12125550100" becomes "+12125550100", giving country
     * code "+1" and national number "2125550100". An unparsable number leaves both empty.
     */
    private void prefillPhone(@Nullable String fullNumber, @Nullable String isoCountryCode) {
        String countryCode = "";
        String phoneNumber = "";
        if (!TextUtils.isEmpty(fullNumber)) {
            if (!fullNumber.startsWith("+")) {
                fullNumber = "+" + fullNumber;
            }
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(fullNumber, null);
                countryCode = "+" + String.valueOf(numberProto.getCountryCode());
                phoneNumber = String.valueOf(numberProto.getNationalNumber());
            } catch (Exception e) {
                // an unparsable number leaves the phone field empty
            }

            // An explicit ISO code wins; otherwise the country is looked up from the parsed
            // dialling code.
            Country country = TextUtils.isEmpty(isoCountryCode) ?
                    PhoneNumberUtils.getCountryByPhoneCode(this, countryCode) : PhoneNumberUtils.getCountryByIso(this, isoCountryCode);

            setCountry(country);

            // The digits are appended one at a time after clearing, so each append fires the text
            // watchers, including the formatter setCountry has just attached.
            phoneInput.getEditableText().clear();

            char[] phoneChars = phoneNumber.toCharArray();
            for (char c : phoneChars) {
                phoneInput.getEditableText().append(c);
            }
        } else if (!TextUtils.isEmpty(isoCountryCode)) {
            setCountry(PhoneNumberUtils.getCountryByIso(this, isoCountryCode));
        }
    }

    /**
     * Caps phone input at 20 characters and picks the formatter by comparing the country's flag
     * resource to the US and IL flags. Each formatter is removed before being added so choosing
     * the same country twice does not stack watchers. The Country is kept as the code view's tag,
     * and getPhoneDetails, startPhoneVerification and the country picker read it.
     */
    private void setCountry(Country country) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(20);

        phoneInput.setFilters(FilterArray);
        if (country.getFlagResId() ==
                R.mipmap.us_flag) {
            phoneInput.removeTextChangedListener(phoneNumberWatcherUs);
            phoneInput.addTextChangedListener(phoneNumberWatcherUs);
        } else {
            phoneInput.removeTextChangedListener(phoneNumberWatcherUs);
        }
        if (country.getFlagResId() ==
                R.mipmap.il_flag) {
            phoneInput.removeTextChangedListener(phoneNumberWatcherIl);
            phoneInput.addTextChangedListener(phoneNumberWatcherIl);
        } else {
            phoneInput.removeTextChangedListener(phoneNumberWatcherIl);
        }
        countryCodeText.setText(country.getPhoneCode());
        countryCodeText.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    /**
     * In admin sign-up, email and password get the inactive hints, lose the visibility toggle, and
     * become disabled and unfocusable. Their labels are disabled too, but their clickable state is
     * left alone.
     */
    private void updatePasswordFieldState() {
        boolean isAdminSignup = ConfigManager.SignUpConfig.isAdminSignup();
        passwordLayout.setPasswordVisibilityToggleEnabled(!isAdminSignup);
        emailInput.setHint(isAdminSignup ? R.string.hint_email_inactive : R.string.prompt_email);
        passwordInput.setHint(isAdminSignup ? R.string.hint_password_inactive : R.string.password_hint);
        setFieldEnabled(emailLabel, isAdminSignup,false);
        setFieldEnabled(emailInput, isAdminSignup,true);
        setFieldEnabled(passwordLabel, isAdminSignup, false);
        setFieldEnabled(passwordInput, isAdminSignup,true);
    }

    /**
     * Note the inverted flag: disabled true turns the view off. Clickable changes only when
     * isClickable is true.
     */
    private void setFieldEnabled(View view, boolean disabled, boolean isClickable){
        view.setEnabled(!disabled);
        if (isClickable){
            view.setClickable(!disabled);
        }
        view.setFocusable(!disabled);
        view.setFocusableInTouchMode(!disabled);
    }

    @Nullable
    private ExternalLoginDetails getExternalLoginDetails() {
        return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
    }

    /**
     * Packs everything the verification and payment screens need. The photo path comes from the
     * intent when present, otherwise from selectedPhotoUri. The captured account fields, phone
     * details, rider info, billing type and the server's texts above and below the payment method
     * are included. Optional extras are added only when present: the suspicious-email override,
     * non-empty commuter-benefit bins, the proposal deeplink, the promo code, the opt-in choice
     * and external login details.
     */
    private Bundle buildSignUpBundle(CheckNewAccountValidResponse response, GetCommuterBenefitsResponse cbResponse) {
        Bundle bundle = new Bundle();

        String imagePath = getIntent().getStringExtra("selected_image");

        bundle.putString("selected_image", TextUtils.isEmpty(imagePath) ?
                ImagePicker.getImagePath(this, selectedPhotoUri) :
                imagePath);

        AccountInfoParcel accountInfoParcel = buildAccountInfoParcel(response);
        bundle.putParcelable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", accountInfoParcel);

        if (overrideSuspiciousEmail != null) {
            bundle.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", overrideSuspiciousEmail);
        }

        if (cbResponse != null && cbResponse.getCBBins() != null && !cbResponse.getCBBins().isEmpty()) {
            // The cast assumes the response's bin list is an ArrayList.
            bundle.putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS", (ArrayList<String>) cbResponse.getCBBins());
        }

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            bundle.putParcelable("proposal_deeplink_extra",
                    (ProposalDeeplink)getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        if (profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode())) {
            bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());
        }

        bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", getPhoneDetails());

        if (ConfigManager.SignUpConfig.shouldShowMarketingOptIn()) {
             // Reached only when the opt-in row is shown, so getSubscribeEmail returns a non-null
             // value here for unboxing.
             bundle.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", getSubscribeEmail());
        }

        if (getIntent().hasExtra("external_login_details_extra")) {
            bundle.putSerializable("external_login_details_extra", getIntent().getSerializableExtra("external_login_details_extra"));
        }
        bundle.putBoolean("is_idm_login_extra", getIntent().getBooleanExtra("is_idm_login_extra", false));
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", buildRiderInfo(response));
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", response.getBillingType());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT", response.getAboveCreditCardText());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT", response.getBelowCreditCardText());

        return bundle;
    }

    /**
     * Puts the resolved photo path into the given activity's own intent and returns that same
     * intent object; onCreateAccountSuccess passes it to the view model.
     */
    private Intent getIntentWithSelectedImage(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        String imagePath = activity.getIntent().getStringExtra("selected_image");
        bundle.putString("selected_image", TextUtils.isEmpty(imagePath) ?
                ImagePicker.getImagePath(this, selectedPhotoUri) :
                imagePath);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Combines the fields captured at submit with the server's billing data: the texts above and
     * below the payment method, a public key and the billing type.
     */
    protected AccountInfoParcel buildAccountInfoParcel(CheckNewAccountValidResponse response) {
        return new AccountInfoParcel(firstName,
                lastName,
                email,
                phoneNumber,
                password,
                response.getAboveCreditCardText(),
                response.getBelowCreditCardText(),
                response.getBraintreePublicKey(),
                response.getBillingType());
    }

    /**
     * Builds the rider record sent to the server. It takes its name and contact details from the
     * account parcel, and adds the external login details and the agreements record. The other
     * slots are null, and a payment method may be set later by openCreditCardFlow.
     */
    private RiderInfo buildRiderInfo(CheckNewAccountValidResponse response) {
        AccountInfoParcel accountInfo = buildAccountInfoParcel(response);
        return new RiderInfo(
                new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(), null),
                buildContactDetails(accountInfo.getEmail(), accountInfo.getCellPhone(), getPhoneDetails()),
                accountInfo.getPassword(),
                null,
                null,
                null,
                null,
                getExternalLoginDetails(),
                agreementsViewModel.getAgreementsRecord());
    }

    /**
     * Registers a listener on the shared PaymentMethodManager, then opens the payment flow with
     * request code 1 in add-payment-only mode. When the payment screen reports a choice, the
     * listener builds a fresh rider info, requests the location, and creates the account on behalf
     * of that screen's activity.
     */
    private void openCreditCardFlow(final WebVerificationResponse response, final CheckNewAccountValidResponse accountValidResponse) {
        SearchResultListener listener = new SearchResultListener() {
            @Override
            public void onResultSelected(BaseRiderActivity _baseRiderActivity,
                                         String placeID,
                                         String primaryText,
                                         boolean isAddPayment,
                                         View progressView,
                                         String paymentMethodAccessFromScreen
            ) {
                RiderInfo riderInfo = buildRiderInfo(accountValidResponse);
                // A payment method is set on the rider info only when the result is not
                // isAddPayment. It is built from PaymentMethodType.forValue(primaryText) and
                // placeID.
                if(!isAddPayment) {
                    // Only update payment method in RiderInfo if not just adding a payment method
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(primaryText), placeID));

                }
                LocationProvider.getInstance().requestLocation((LocationProvider.LocationCallback) location ->
                        checkAccountAvailable(_baseRiderActivity,
                                riderInfo,
                                LocationUtils2.toLatLng(location),
                                progressView,
                                paymentMethodAccessFromScreen,
                                isAddPayment
                        ));
            }

            @Override
            public void onCleared() {
            }
        };
        PaymentMethodManager.getInstance().setListener(listener);
        PaymentFlowBuilder paymentFlowBuilder = new PaymentFlowBuilder();
        paymentFlowBuilder.setActivity(SignUpActivity.this);
        paymentFlowBuilder.setWebVerificationResponse(response);
        paymentFlowBuilder.setRiderInfo(buildRiderInfo(accountValidResponse));
        paymentFlowBuilder.setBillingType(accountValidResponse.getBillingType());
        paymentFlowBuilder.setAccessFromScreen(AccessFromScreenEnum.SignUp);
        paymentFlowBuilder.setAddPaymentOnly(true);
        startSlideActivityForResult(paymentFlowBuilder.build(), 1);
    }

    /**
     * Sends the create-account request using the client info and city of the given activity, which
     * may be the payment screen rather than this one. Its success and error routes also use that
     * activity for the view model and dialogs.
     */
    private void checkAccountAvailable(BaseRiderActivity _baseRiderActivity,
                                       RiderInfo riderInfo,
                                       LatLng location,
                                       View progressView,
                                       String paymentMethodAccessFromScreen,
                                       boolean isAddPayment
    ) {
        new CreateAccountRequest(
                riderInfo,
                _baseRiderActivity.getClientInfo(),
                _baseRiderActivity.getCityId(),
                location,
                createAccountResponse -> onAccountAvailable(_baseRiderActivity, progressView, paymentMethodAccessFromScreen, isAddPayment, createAccountResponse),
                createAccountError -> onAccountAvailableError(_baseRiderActivity, progressView, createAccountError),
                getSignUpTypeOrDefault())
                .setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable"))
                .send();
    }

    private void onAccountAvailable(BaseRiderActivity _baseRiderActivity,
                                    View progressView,
                                    String paymentMethodAccessFromScreen,
                                    boolean isAddPayment,
                                    CreateAccountResponse response) {
        onCreateAccountSuccess(_baseRiderActivity, response, progressView, paymentMethodAccessFromScreen, isAddPayment);
    }

    private void onAccountAvailableError(BaseRiderActivity _baseRiderActivity, View progressView, APIError error) {
        onCreateAccountError(_baseRiderActivity, error, progressView);
    }

    /**
     * Clears loading and shows the error with no dismiss callback, so next's clickable state is
     * not changed here.
     */
    private void onAddPaymentError(APIError error) {
        setLoading(false);
        showErrorDialog(error, null);
        LOGGER.error(SignUpActivity.class.getSimpleName() + " addPayment.OnError", error);
    }

    /**
     * Runs when the missing-agreements dialog is acknowledged. Each missing agreement's checkbox
     * is coloured with the negative colour and every other one black. contains relies on the
     * equality of AgreementDetailsUiData. Then the list is redrawn.
     */
    private void onAgreementsSelected(
            List<AgreementDetailsUiData> missingAgreements,
            DialogInterface dialogInterface,
            int index
    ) {
        nextButton.setClickable(true);

        for (AgreementDetailsUiData uiData : agreementsViewModel.getAgreements()) {
            if (missingAgreements.contains(uiData)) {
                uiData.setCheckboxColor(
                        ContextCompat.getColor(this, R.color.color_variations_negative50));
            } else {
                uiData.setCheckboxColor(Color.BLACK);
            }
        }

        agreementsList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Result of the add-payment web verification request. A non-empty URL opens the payment flow,
     * and an empty one shows a generic server error.
     */
    private void onWebVerificationReceived(CheckNewAccountValidResponse accountValidResponse,
                                           WebVerificationResponse response) {
        setLoading(false);

        if (!TextUtils.isEmpty(response.getUrl())) {
            openCreditCardFlow(response, accountValidResponse);
        } else {
            DialogUtils.showMessageDialog(
                    SignUpActivity.this, getString(R.string.error_server), null);
        }
    }

    /**
     * Each of these dismiss handlers only makes next clickable again after the submit click
     * disabled it.
     */
    private void onNoConnectionDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onAgreementsNoConnectionDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onServerErrorDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    /**
     * The code-entry screen opens only when the response reports success, and that analytics event
     * marks the code as not requested by the rider.
     */
    private void onVerificationSent(Bundle bundle, VerificationResponse response) {
        LOGGER.debug("SMSVerification: response received");

        if (response.isSuccess()) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    new NewCodeRequestedAnalyticsLog(false, VerificationType.SMS, PhoneVerificationFlow.CREATE_PROFILE, getSignUpTypeValue()));
            openEnterVerificationCode(bundle, false);
        }
    }

    /**
     * Keeps the override off and returns the rider to the email field with the keyboard open so
     * the address can be edited.
     */
    private void onSuspiciousEmailRejected(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
        overrideSuspiciousEmail = false;
        emailInput.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    /**
     * Sets the override and runs the whole availability check again; buildContactDetails then
     * sends the override flag to the server.
     */
    private void onSuspiciousEmailAccepted(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
        overrideSuspiciousEmail = true;
        checkAvailability();
    }

    /**
     * In admin sign-up, an existing account ends this screen after the dialog.
     */
    private void onAccountExistsDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
        if (ConfigManager.SignUpConfig.isAdminSignup()) {
            finish();
        }
    }

    private void onAvailabilityErrorDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onSignUpErrorDismissed(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    /**
     * Request codes: 1 is the payment screens, 2 the country picker, 50 web verification, 376 the
     * verification code screen. Codes 1 and 376 only clear the loading overlay; every code also
     * reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                setLoading(false);
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // A picked country replaces the current one; focus and keyboard move to the
                    // phone field so the number can be typed at once.
                    Country country = (Country) data.getSerializableExtra("result.selected.country.extra");

                    if (country != null) {
                        setCountry(country);
                        phoneInput.requestFocus();
                        KeyboardUtils.showKeyboard(this);
                    }
                }

                break;
            case 50:
                // The receiver is unregistered whatever the result code; the broadcast itself is
                // what continues the flow.
                WebVerificationActivity.unregisterResultsReceiver(this, webVerificationReceiver);
                break;
            case 376:
                setLoading(false);

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts smoothScrollTo 150 ms later on the scroll view's queue instead of scrolling
     * immediately; the horizontal position is always 0.
     */
    public void scrollToView(final ScrollView scrollViewParent, final int y) {
        scrollViewParent.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollViewParent.smoothScrollTo(0,y);
            }
        }, 150);
    }

    private void onTermsButtonClick(View view) {
        openTermsOfUse();
    }

    private void onPrivacyButtonClick(View view) {
        openPrivacyPolicy();
    }

    /**
     * The toolbar click makes next unclickable before onSubmit, and the dialog and response
     * callbacks make it clickable again. The country picker gets the current Country from the code
     * view's tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_button:
                nextButton.setClickable(false);
                onSubmit();
                break;
            case R.id.llCountryCode:
                Intent countrySearch = new Intent(this, CountrySearchActivity.class);
                countrySearch.putExtra("original.country.extra", (Country) countryCodeText.getTag());
                startSlideActivityForResult(countrySearch, 2);
                break;
            case R.id.tvGoToLogin:
                AnalyticsTracker.getInstance().trackAnalyticsLog(new GoToLoginClickAnalyticsLog(getSignUpTypeValue()));
                LoginNavigator.openLogin(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);
                break;
        }
    }

    /**
     * Hints are refreshed on both gaining and losing focus. Only on gaining focus does each listed
     * field scroll to a position taken from another view's bottom. For example, a phone-field
     * bottom of 400 gives 800, and ScrollView clamps that to its scroll range. First name has no
     * scroll case.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateFieldHints();

        if (hasFocus) {
            switch (v.getId()) {
                case R.id.cell_phone:
                    scrollToView(signUpScrollView, bottomSignUpView.getBottom()*2);
                    break;
                case R.id.last_name:
                    scrollToView(signUpScrollView, firstNameInput.getBottom());
                    break;
                case R.id.etEmail:
                    scrollToView(signUpScrollView, passwordInput.getBottom()*2);
                    break;
                case R.id.etPassword:
                    scrollToView(signUpScrollView, phoneContainer.getBottom()*2);
                    break;
            }

            handleFocusKeyboard(v);
        }
    }

    /**
     * For email and the name fields on an empty form, the keyboard is shown explicitly when the
     * EditText does not show it on focus by itself.
     */
    private void handleFocusKeyboard(@NonNull View focusedView) {
        final int viewId = focusedView.getId();
        if(viewId == R.id.etEmail || viewId == R.id.first_name || viewId == R.id.last_name) {
            // for keyboard auto show up after tap on edit text
            if (isFormEmpty() && focusedView instanceof EditText && !((EditText) focusedView).getShowSoftInputOnFocus()) {
                showKeyboardForInput();
            }
        }
    }

    /**
     * Fills the form from a saved credential, where the credential id goes into the email field.
     * Focus then moves to the password if empty, else to the phone if empty. With no credential,
     * the name and email inputs are enabled and first name is focused.
     */
    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getGivenName())) {
                firstNameInput.setText(credential.getGivenName());
            }

            if (!TextUtils.isEmpty(credential.getFamilyName())) {
                lastNameInput.setText(credential.getFamilyName());
            }

            if (!TextUtils.isEmpty(credential.getId())) {
                emailInput.setText(credential.getId());
            }

            // If the password field is still empty, then focus on it
            if (TextUtils.isEmpty(getInputText(passwordInput))) {
                focusWithDelay(passwordInput, 150);
            }
            else if (TextUtils.isEmpty(getInputText(phoneInput))) {
                focusWithDelay(phoneInput, 150);
            }

            updateFieldHints();
        }
        else {
            setInputsEnabled(true, firstNameInput, lastNameInput, emailInput);
            focusWithDelay(firstNameInput, 150);
        }
    }

    /**
     * When Play services offers a resolution, it is started with request code 9000; a failure to
     * send it is only logged.
     */
    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);

        LOGGER.debug("onConnectionFailed()");
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                LOGGER.error("connection failed: " + e);
            }
        } else {
            LOGGER.debug("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }

    /**
     * Hides the keyboard and shows loading before the asynchronous city lookup. The caller's
     * overrideBlockSignup extra is read now and passed into the account check.
     */
    private void checkAvailability() {
        KeyboardUtils.hideKeyboard(this);
        setLoading(true);

        boolean overrideBlockSignup = getIntent().getBooleanExtra("overrideBlockSignup", false);

        requestLocationCity(
                city -> onCheckAvailabilityResult(overrideBlockSignup, city),
                new RequestFailureInvestigation(getClass(), "checkAvailability"),
                false);
    }

    /**
     * Builds the new-account check from the fields captured at submit, the city id, the external
     * login details and the agreements record. The boolean result of the city lookup is only
     * logged.
     */
    private void onCheckAvailabilityResult(boolean overrideBlockSignup, boolean city) {
        ContactDetails details = buildContactDetails(email, phoneNumber, getPhoneDetails());
        LOGGER.debug("SMSVerification: get city response = " + city);
        CheckNewAccountValidRequest request =
                new CheckNewAccountValidRequest(
                        details,
                        password,
                        new PersonName(firstName, lastName, ""),
                        getClientInfo(),
                        getCityId(),
                        getExternalLoginDetails(),
                        overrideBlockSignup,
                        agreementsViewModel.getAgreementsRecord(),
                        response -> handleAccountValidResponse(response),
                        error -> onCheckAvailabilityError(error),
                        getSignUpTypeOrDefault());
        request.send();
    }

    /**
     * Web verification is needed only when the response has a web view state with a non-empty env
     * and stage. Next becomes clickable on either path. Only the direct path clears loading here,
     * while the web path keeps it until that request answers.
     */
    private void handleAccountValidResponse(CheckNewAccountValidResponse response) {
        final boolean isWebviewStateDetailsAvailable =
                response.getWebViewState() != null
                        && !TextUtils.isEmpty(response.getWebViewState().getEnv())
                        && !TextUtils.isEmpty(response.getWebViewState().getStage());

        nextButton.setClickable(true);

        if (isWebviewStateDetailsAvailable) {
            requestWebViewState(response);
        } else {
            proceedWithAccount(response);
            setLoading(false);
        }
    }

    /**
     * Asks for the web verification page for the env and stage from the account check. Errors
     * clear loading and show a dialog that makes next clickable again.
     */
    private void requestWebViewState(@NonNull CheckNewAccountValidResponse response) {
        InfraWebVerificationState state = response.getWebViewState();
        WebVerificationRequest request = new WebVerificationRequest(
                getClientInfo(),
                state.getEnv(),
                getCityId(),
                state.getStage(),
                LocaleUtils.getLocale(this),
                null,
                error -> onCheckAccountError(error),
                webVerificationResponse -> openWebVerification(response, webVerificationResponse));
        request.send();
    }

    private void onCheckAccountError(APIError error) {
        setLoading(false);
        showErrorDialog(error, (dialog, which) -> onServerErrorDismissed(dialog, which));
    }

    /**
     * Both the page URL and the success redirect URL are required; without either, loading stops
     * and a server error is shown.
     */
    private void openWebVerification(
            final CheckNewAccountValidResponse accountValidResponse,
            final WebVerificationResponse response) {
        if (TextUtils.isEmpty(response.getUrl())
                || TextUtils.isEmpty(response.getSuccessRedirectUrl())) {
            setLoading(false);
            LOGGER.error("VerificationResponse: no URLs specified");
            DialogUtils.showMessageDialog(
                    SignUpActivity.this, getString(R.string.error_server), null);
            return;
        }

        LOGGER.debug("VerificationResponse: opening web verification page");

        // Registered before the page starts so its result broadcast can reach
        // webVerificationReceiver; it is unregistered when request code 50 returns.
        WebVerificationActivity.registerResultsReceiver(this, webVerificationReceiver);

        startSlideActivityForResult(
                new Intent(SignUpActivity.this, WebVerificationActivity.class) {{
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.getUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.getTitle());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", response.getWebViewType());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", response.getSuccessRedirectUrl());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE", accountValidResponse);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", getPhoneDetails());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                    putExtra(
                        "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", response.getJavaScriptAllowedDomains());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_info_screen");
                }},
            50);
    }

    /**
     * Starts the billing branch first, then builds a profile from the captured name and contact
     * details and saves it with saveUserInfoIfChanged.
     */
    private void proceedWithAccount(@NonNull CheckNewAccountValidResponse response) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new SignupRiderInfoSuccessAnalyticsLog(getSignUpTypeValue(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp));
        checkBillingAndProceed(response);

        RiderProfile profile = new RiderProfile(
                new PersonName(firstName, lastName, null),
                buildContactDetails(email, phoneNumber, getPhoneDetails()),
                null,
                null,
                null,
                null);

        if (ConfigManager.FrameworksConfig.hasLeanplum()) {
            updateLeanplumUser(profile);
        }

        saveUserInfoIfChanged(profile);
    }

    /**
     * Every contact details object carries the current opt-in choice (null when the opt-in row is
     * hidden) and the suspicious-email override.
     */
    private ContactDetails buildContactDetails(String email, String phoneNumber, PhoneDetails phoneDetails) {
        return new ContactDetails(email, phoneNumber, phoneDetails, getSubscribeEmail(), overrideSuspiciousEmail);
    }

    /**
     * When billing is required, commuter benefits are fetched if online, and a failed fetch or
     * being offline continues with null benefits. With no billing, next is made unclickable, and
     * being offline stops with a dialog. Otherwise an unverified phone goes to SMS verification,
     * and anything else creates the account at the device location.
     */
    protected void checkBillingAndProceed(CheckNewAccountValidResponse response) {
        if (!BillingType.NONE.equals(response.getBillingType())) {
            if (ConnectivityUtils.isConnected(this)) {
                new GetCommuterBenefitsRequest(
                        null,
                        getCityId(),
                        getClientInfo(),
                        (GetCommuterBenefitsResponse cBResponse) -> onCommuterBenefitsLoaded(response, cBResponse),
                        (APIError error) -> onCommuterBenefitsError(response, error)
                ).send();
            } else {
                continueAfterVerification(response, null);
            }
        }
        // no billing required, so no commuter benefits
        else {
            nextButton.setClickable(false);
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showNoConnectionDialog(SignUpActivity.this,
                        (DialogInterface dialog, int which) ->
                                onNoConnectionDismissed(dialog, which));
                return;
            }

            if (response.isShouldVerifyPhone() &&
                    !ViaRiderApplication.getInstance().getRideState().isPhoneVerified(getPhoneDetails().getE164Format())) {
                startPhoneVerification(buildSignUpBundle(response, null));
            } else {
                LocationProvider.getInstance().requestLocation((LocationProvider.LocationCallback) location -> onLocationForAccount(response, location));
            }
        }
    }

    /**
     * A visible phone field gives details built from the tagged Country and the captured E.164
     * phoneNumber; a hidden one reuses the details from the intent.
     */
    protected PhoneDetails getPhoneDetails() {
        if (phoneInput.getVisibility() != View.GONE){
            Country country = ((Country) countryCodeText.getTag());
            return new PhoneDetails(country.getIso(), phoneNumber, country.getPhoneCode());
        }
        return ((PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO"));
    }

    /**
     * Logs the error and clears loading. handleAppUpdateError is given its own dismiss callback,
     * and the catch clauses route by the type of error it throws: a suspicious email gets a yes/no
     * dialog, an existing account an error dialog, and other API errors an announcement when one
     * exists or else an error dialog.
     */
    private void onCheckAvailabilityError(APIError error) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpErrorAnalyticsLog(error));
        setLoading(false);

        try {
            handleAppUpdateError(error, AccessFromScreenEnum.SignUp, (dialog, which) -> onSignUpErrorDismissed(dialog, which));
        } catch (SuspiciousEmail e) {
            LOGGER.debug("SUSPICIOUS_EMAIL_CHECK, error = " + e.getMessage());
            //show dialog with YES or NO
            DialogUtils.showDialog(this, null, error.getMessage(), getString(R.string.yes), this::onSuspiciousEmailAccepted, getString(R.string.no_edit), this::onSuspiciousEmailRejected, false);
        } catch (AccountExistsError exists) {
            // If there's an existing account, then show an error message
            LOGGER.error("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", exists);

            showErrorDialog(exists, (dialog, which) -> onAccountExistsDismissed(dialog, which));
        } catch (APIError e) {
            // When an announcement is shown, next is made clickable at once, since no dismiss
            // callback is given for it; the announcement's action only logs an analytics event.
            if(AnnouncementHelper.showAnnouncement(
                    this,
                    e.getAnnouncement(),
                    new DefaultAnnouncementDialog.AnnouncementListener() {
                        @Override
                        public void onAnnouncementAction() {
                            AnalyticsLogger.logCustomEvent("signup_rider_info_failure_cta_click",
                                    MParticle.EventType.Navigation);
                        }

                        @Override
                        public void onAnnouncementDismissed() {

                        }
                    },
                    progressLayout
            , null)) {
                LOGGER.error("SignUpActivity.checkAvailability.ErrorListener APIError announcement: "
                        + e.getClass().toString() + ":" + e.getAnnouncement().getBody());
                nextButton.setClickable(true);
            } else {
                LOGGER.error("SignUpActivity.checkAvailability.ErrorListener APIError: "
                        + e.getClass().toString() + ":" + e.getMessage());
                showErrorDialog(e, (dialog, which) -> onAvailabilityErrorDismissed(dialog, which));
            }
        } catch (Throwable ignored) {
            nextButton.setClickable(true);
        }
    }

    /**
     * Which analytics are logged depends on whether the account came from a payment screen, which
     * adds a billing success log. The sign-up view model is scoped to the given activity. It
     * handles the create response, then loads the account and service areas, and onAccountCreated
     * runs when that loading finishes.
     */
    private void onCreateAccountSuccess(BaseRiderActivity baseRiderActivity, CreateAccountResponse resp, final View progressView, final String paymentMethodAccessFromScreen, boolean isAddPayment) {
        if (paymentMethodAccessFromScreen != null){
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    new SignUpScreenImpressionAnalyticsLog(
                            paymentMethodAccessFromScreen,
                            getSignUpTypeValue(),
                            LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
                    )
            );
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                new BillingAnalyticsLog(
                    isAddPayment,
                    false,
                    "Success",
                    "onSuccess",
                    "",
                    "",
                    "",
                    "Billing",
                    AccessFromScreenEnum.SignUp,
                    paymentMethodAccessFromScreen,
                    true,
                    false,
                    "null"
                )
            );
        }else{
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    new SignUpScreenImpressionAnalyticsLog(
                            getSignUpTypeValue(),
                            LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
                    )
            );
        }

        SignupViewModel model = new ViewModelProvider(baseRiderActivity).get(SignupViewModel.class);

        model.onCreateAccountResponse(SignUpActivity.this, resp, baseRiderActivity.credentialsRepository, baseRiderActivity.userHelpInfoRepository, baseRiderActivity.loginEmailRepository, getIntentWithSelectedImage(baseRiderActivity), ViaLogger.getLogger(baseRiderActivity.getClass()), baseRiderActivity.userPhotoRepository);
        model.loadAccountAndServiceAreas(
                getCredentialsOrLogin(),
                getCityId(),
                getClientInfo(),
                LOGGER,
                p -> onAccountCreated(baseRiderActivity, resp, progressView, p)
        );
    }

    /**
     * The WAV message prefers messageForWav and falls back to wavMessage when the former is empty.
     */
    private void onAccountCreated(BaseRiderActivity _baseRiderActivity, CreateAccountResponse resp, View progressView, Pair p) {
        startMapActivity(
            _baseRiderActivity,
            resp.getMessage(),
            TextUtils.isEmpty(resp.getMessageForWav()) ? resp.getWavMessage() : resp.getMessageForWav(),
            resp.getWebLink(),
            resp.getAppLink(),
            resp.getEmailVerificationAnnouncement(),
            progressView
        );
        if (nextButton != null) {
            nextButton.setClickable(true);
        }
    }

    /**
     * CLEAR_TASK with NEW_TASK removes the sign-up screens from the back stack. Each optional
     * message or link is added only when non-empty, and the current location and the after-signup
     * flag are always passed. The start goes through the given activity's
     * startSlideActivityIfAllowed.
     */
    private void startMapActivity(BaseRiderActivity _baseRiderActivity,
                                  String welcomeMessage,
                                  String wavMessage,
                                  String wavAppWebUrl,
                                  String wavAppPackage,
                                  Announcement emailVerificationAnnouncement,
                                  View progressView) {
        Intent intent = new Intent(this, SettingsManager.getInstance(this).getMainActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(welcomeMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavAppWebUrl)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);
        }
        if (!TextUtils.isEmpty(wavAppPackage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if (emailVerificationAnnouncement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
        }
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", BaseRiderActivity.getCurrentLatLng().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", BaseRiderActivity.getCurrentLatLng().getLng());
        _baseRiderActivity.startSlideActivityIfAllowed(intent, true);
    }

    /**
     * Logs the failure, hides the progress view of whichever screen made the request, and shows
     * the error dialog on that screen. Throwing the error and catching it again only moves control
     * into the catch block, where next is made clickable again.
     */
    private void onCreateAccountError(BaseRiderActivity _baseRiderActivity, APIError error, View progressView) {
        AnalyticsLogger.logCustomProperty("Sign up failed", "error", error.getMessage());
        progressView.setVisibility(View.GONE);

        try {
            throw error;
        } catch (APIError e) {
            LOGGER.error("CreditCardActivity.OnCreateAccountError APIError: " + e.getClass().toString() + ": " + e.getMessage());
            _baseRiderActivity.showErrorDialog(error, null);
            if (nextButton != null) {
                nextButton.setClickable(true);
            }
        }
    }

    /**
     * The success and failure of the commuter-benefit lookup both continue the flow; a failure
     * just passes null benefits.
     */
    private void onCommuterBenefitsLoaded(CheckNewAccountValidResponse response, GetCommuterBenefitsResponse cBResponse) {
        continueAfterVerification(response, cBResponse);
    }

    private void onCommuterBenefitsError(CheckNewAccountValidResponse response, APIError error) {
        continueAfterVerification(response, null);
    }

    /**
     * SMS verification is skipped when the ride state already marks this E.164 number as verified;
     * otherwise the bundle is built now and the code is sent.
     */
    private void continueAfterVerification(CheckNewAccountValidResponse response, GetCommuterBenefitsResponse cbResponse) {

        if (response.isShouldVerifyPhone()) {
            // first check if we already verified this phone
            if (ViaRiderApplication.getInstance().getRideState().isPhoneVerified(getPhoneDetails().getE164Format())) {
                proceedToPaymentOrAdd(response, cbResponse);
                return;
            }

            Bundle bundle = buildSignUpBundle(response, cbResponse);
            startPhoneVerification(bundle);
        } else {
            proceedToPaymentOrAdd(response, cbResponse);
        }
    }

    /**
     * Payment is collected by one of two routes. A web payment processor requests the
     * "add_payment_method" web stage and stays loading until it answers. Otherwise the native
     * add-payment screen opens with request code 1.
     */
    private void proceedToPaymentOrAdd(CheckNewAccountValidResponse response, GetCommuterBenefitsResponse cbResponse) {
        if (ObjectUtils.resolveOrElse(this::isWebPaymentProcessor, false)) {
            setLoading(true);
            new WebVerificationRequest(
                    getClientInfo(),
                    null,
                    getCityId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(this),
                    null,
                    error ->
                            onAddPaymentError(error),
                    webVerificationResponse ->
                            onWebVerificationReceived(response, webVerificationResponse)
            ).send();

            return;
        }

        Bundle bundle = buildSignUpBundle(response, cbResponse);
        openAddPaymentMethod(bundle);
    }

    /**
     * When fake verification is enabled, no SMS is sent and the code screen opens at once.
     * Otherwise the SMS request uses the captured number and the tagged country's dialling code.
     */
    private void startPhoneVerification(Bundle bundle) {
        if (appStateManager.isFakeVerificationEnabled()) {
            LOGGER.debug("SMSVerification: fake verification mechanism");
            openEnterVerificationCode(bundle, false);
        } else {
            new StartVerificationRequest(
                    null,
                    phoneNumber,
                    ((Country) countryCodeText.getTag()).getPhoneCode(),
                    VerificationType.SMS,
                    getCityId(),
                    getClientInfo(),
                    response -> onVerificationSent(bundle, response),
                    error -> onSmsVerificationError(error),
                    getSignUpTypeOrDefault()

            ).send();
        }
    }

    /**
     * A general phone verification error gets the support dialog; any other type thrown by
     * handleError gets a plain error dialog.
     */
    private void onSmsVerificationError(APIError error) {
        LOGGER.debug("SMSVerification: error received");
        setLoading(false);

        try {
            handleError(error, AccessFromScreenEnum.SignUp);
        } catch (PhoneVerificationGeneralError generalError) {
            showPhoneVerificationError(error);
        } catch (Throwable ignored) {
            showErrorDialog(error, null);
        }
    }

    /**
     * The support message is filled with the captured rider details, the app version, the device
     * model and the city id. The cast holds because this is reached only from the
     * PhoneVerificationGeneralError catch. Loading shows during the dialog's transition and hides
     * when it ends.
     */
    private void showPhoneVerificationError(APIError error) {
        DialogUtils.showPhoneVerificationErrorDialog(
                SignUpActivity.this,
                getString(
                        R.string.verify_phone_email_signup,
                        firstName, lastName,
                        phoneNumber, email,
                        ContextHelper.getAppVersion(this),
                        ContextHelper.getDeviceModel(this),
                        getCityId()),
                (PhoneVerificationGeneralError) error,
                new TransitionListener() {
                    @Override
                    public void onStart() {
                        KeyboardUtils.hideKeyboard(SignUpActivity.this);
                        setLoading(true);
                    }

                    @Override
                    public void onFinish() {
                        setLoading(false);
                    }
                }, (DialogInterface dialog, int which) -> {

                });
    }

    /**
     * The verification-code screen opens with request code 376, whose result clears loading; the
     * create-profile flow marker travels with the sign-up bundle.
     */
    private void openEnterVerificationCode(Bundle bundle, boolean isUserRequested) {
        Intent intent = new Intent(this, EnterVerificationCodeActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("triggered_by_rider", isUserRequested);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);
        startSlideActivityForResult(intent, 376);
    }

    private void openAddPaymentMethod(Bundle bundle) {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(bundle);
        startSlideActivityForResult(intent, 1);
    }

    /**
     * The three cases are exclusive. Configured agreements hide both static terms views, a screen
     * reader gets the talkback terms container, and otherwise the linked terms text shows.
     */
    private void updateAgreementsVisibility() {
        if (agreementsViewModel != null && agreementsViewModel.hasAgreements()) {
            termsContainer.setVisibility(View.GONE);
            termsTalkbackContainer.setVisibility(View.GONE);
        } else if (AccessibilityUtils.isVoiceOverEnabled()) {
            termsContainer.setVisibility(View.GONE);
            termsTalkbackContainer.setVisibility(View.VISIBLE);
        } else {
            termsContainer.setVisibility(View.VISIBLE);
            termsTalkbackContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The password hint is empty under a screen reader; otherwise it uses the inactive or normal
     * wording, depending on admin sign-up.
     */
    public void updatePasswordHint() {
        if(AccessibilityUtils.isVoiceOverEnabled()){
            passwordInput.setHint("");
        } else {
            passwordInput.setHint(ConfigManager.SignUpConfig.isAdminSignup() ? R.string.hint_password_inactive : R.string.password_hint);
        }
    }

    @Override
    protected int getHomeContentDescriptionResId() {
        // The back button's talkback label depends on whether the caller marked this screen as
        // opened from login.
        return getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false) ?
            R.string.talkback_back_to_login :
            R.string.talkback_back_to_login_signup;
    }

    @Override
    protected void onResume() {
        // Visibility and hint are rechecked on each resume because accessibility settings may
        // change while the screen is in the background.
        super.onResume();
        updateAgreementsVisibility();
        updatePasswordHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The progress overlay is shown for true and removed from layout (GONE) for false.
     */
    protected void setLoading(boolean loading) {
        progressLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initAvatar(Bundle savedInstanceState) {
        // defaultLogoView is assigned before super.initAvatar runs, so onPhotoStateChanged finds
        // it set if the base initialization reports a photo state.
        defaultLogoView = findViewById(R.id.ivDefaultLogo);
        defaultLogoView.setOnClickListener(photoClickListener);
        super.initAvatar(savedInstanceState);
    }

    @Override
    protected void onPhotoStateChanged(boolean selected) {
        super.onPhotoStateChanged(selected);
        // The default logo and the avatar swap visibility by photo state, but only once both views
        // exist.
        if (defaultLogoView != null && avatarView != null) {
            defaultLogoView.setVisibility(selected ? View.GONE : View.VISIBLE);
            avatarView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }
}
