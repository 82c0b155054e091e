/*
 * Lets a signed-in rider edit one part of their profile (name, phone or email), chosen by the edit
 * type passed in the launching intent. onCreate fills every input from the passed profile, shows
 * only the fields for that type, and attaches a watcher that enables the save button only when the
 * edited fields differ from the stored profile. Saving a name or email sends an
 * UpdateProfileRequest straight away. Saving a phone first checks the new number with the server,
 * which may require an SMS code entered on EnterVerificationCodeActivity. A successful update
 * writes the new profile into the session's cached account response and returns RESULT_OK to the
 * caller.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.Serializable;
import java.util.Arrays;

import hannover.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.NewCodeRequestedAnalyticsLog;
import via.rider.app.provider.AppRepositories;
import via.rider.callbacks.TransitionListener;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.tracking.AnalyticsTracker;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.CheckNewPhoneValidRequest;
import via.rider.frontend.request.StartVerificationRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.ConfigManager;
import via.rider.model.PhoneVerificationFlow;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.ContextHelper;
import via.rider.util.DialogUtils;
import via.rider.util.IdFormatter;
import via.rider.util.IlPhoneFormatter;
import via.rider.util.login.LoginNavigator;
import via.rider.util.PermissionHelper;
import via.rider.util.PhoneNumberUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.RtlUtils;
import via.rider.util.UsPhoneFormatter;

/**
 * riderProfile is the baseline for two things: spotting changes in fieldWatcher, and supplying the
 * fields that are not being edited when the update request is built.
 */
public class EditAccountInfoActivity extends ToolbarActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditAccountInfoActivity.class);
    /**
     * Only used to forward permission results in onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * Travels as a Serializable intent extra; each constant carries the string resource that
     * onCreate shows as the screen title.
     */
    public enum EditFieldsType implements Serializable {
        NAME(R.string.profile_edit_name),
        PHONE(R.string.profile_edit_phone),
        EMAIL(R.string.profile_edit_email);

        int toolbarTitleId;

        EditFieldsType(int toolbarTitleId) {
            this.toolbarTitleId = toolbarTitleId;
        }

        public int getToolbarTitle() {
            return toolbarTitleId;
        }
    }

    /**
     * Created once in onCreate so that applyCountry can remove exactly these instances before
     * re-adding them; a new instance on each call could never be removed.
     */
    private UsPhoneFormatter usPhoneWatcher;
    private IlPhoneFormatter ilPhoneWatcher;

    private CustomTextView actionButton;
    private CustomTextView titleText;

    /**
     * Stays NAME when the launching intent carries no edit-type extra.
     */
    private EditFieldsType editType = EditFieldsType.NAME;

    /**
     * Stays null if the intent has no profile extra; fieldWatcher then leaves the save button
     * alone, and the input prefill in onCreate is skipped.
     */
    private RiderProfile riderProfile;
    private CustomTextView phoneHeaderText;
    private View firstNameContainer;
    private View lastNameContainer;
    private View phoneContainer;
    private View emailContainer;
    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;

    private CustomEditText firstNameInput;
    private CustomEditText lastNameInput;

    private View countryCodeLayout;
    private CustomTextView countryPhoneCode;
    private ImageView countryFlag;
    private CustomEditText phoneInput;

    private CustomEditText emailInput;
    private View progressLayout;
    private CustomTextView emailNotification;

    private void onFirstNameFocusChanged(View v, boolean hasFocus) {
        updateFieldHints();
    }

    private void onLastNameFocusChanged(View v, boolean hasFocus) {
        updateFieldHints();
    }

    /**
     * The cursor move is posted so it runs after the current focus change has finished, putting
     * the caret after any digits already present.
     */
    private void onPhoneFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            phoneInput.post(() -> moveCursorToEnd());
        }
        updateFieldHints();
    }

    private void onEmailFocusChanged(View v, boolean hasFocus) {
        updateFieldHints();
    }

    // Set once the rider confirms a suspicious email; sent with the contact details on retry.
    private boolean emailWarningAccepted = false;

    /**
     * Error listener for UpdateProfileRequest: the error is rethrown so the catch clauses sort it
     * by type, going from SuspiciousEmail to AuthError to the general APIError fallback.
     */
    private class EmailErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);

            try {
                throw error;

            } catch (final SuspiciousEmail suspiciousEmail) {
                logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmail.getMessage());
                // Yes sets emailWarningAccepted and resubmits, so buildContactDetails sends the
                // confirmation flag. No clears the flag and sends the rider back to the email
                // field. Both choices re-enable the save button.
                DialogUtils.showDialog(EditAccountInfoActivity.this, null,
                        error.getMessage(),
                        getString(R.string.yes),
                        (dialogInterface, i) -> {
                            actionButton.setEnabled(true);
                            emailWarningAccepted = true;
                            updateProfile();
                        },
                        getString(R.string.no_edit),
                        (dialogInterface, i) -> {
                            actionButton.setEnabled(true);
                            emailWarningAccepted = false;
                            emailInput.requestFocus();
                            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
                        }, false);

            } catch (AuthError ae) {
                // The button is re-enabled before the shared auth handler runs, so the rider can
                // retry if the handler leaves them on this screen.
                actionButton.setEnabled(true);
                AuthErrorHandler.handleAuthError(EditAccountInfoActivity.this, ae);

            } catch (APIError ae) {
                // Any other API error only shows a dialog; dismissing it re-enables the button,
                // and no retry starts on its own.
                showErrorDialog(error, (dialogInterface, i) -> {
                    actionButton.setEnabled(true);
                });
            }
        }
    }

    /**
     * Success path of updateProfile. The server's profile replaces the local one and is patched
     * into the session's cached account response, so other screens reading it see the change. The
     * returned email is saved to LoginEmailRepository. Only after that does the screen finish with
     * RESULT_OK.
     */
    private class ProfileUpdateListener implements ResponseListener<UpdateProfileResponse> {
        @Override
        public void onResponse(UpdateProfileResponse response) {
            riderProfile = response.getRiderProfile();
            GetAccountResponse accountResponse = AppRepositories.getInstance().getSessionManager().getAccountResponse();

            RiderAccount riderAccount = accountResponse.getRiderAccount();
            riderAccount.setRiderProfile(response.getRiderProfile());
            accountResponse.setRiderAccount(riderAccount);

            AppRepositories.getInstance().getSessionManager().setAccountResponse(accountResponse);

            new LoginEmailRepository(EditAccountInfoActivity.this).save(riderProfile.getContact().getEmail());

            updateMParticleUser(response.getRiderProfile());

            // The Leanplum update runs only when that framework is turned on in the configuration;
            // the other identity updates always run.
            if (ConfigManager.FrameworksConfig.hasLeanplum()) {
                updateLeanplumUser(response.getRiderProfile());
            }

            setZendeskIdentity(response.getRiderProfile());
            saveUserInfoIfChanged(response.getRiderProfile());

            progressLayout.setVisibility(View.GONE);

            // The message and announcement extras are added only when present, so the caller must
            // handle a result intent without them.
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(response.getMessage())) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
            }

            if (response.getAnnouncement() != null) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The progress overlay is hidden either way, but only a successful response logs the analytics
     * event and opens the code-entry screen; an unsuccessful one leaves the rider here with no
     * dialog.
     */
    private void onSmsCodeSent(PhoneDetails phoneDetails, VerificationResponse response) {
        logger.debug("SMSVerification: verification code requested");

        progressLayout.setVisibility(View.GONE);

        if (response.isSuccess()) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    new NewCodeRequestedAnalyticsLog(false, VerificationType.SMS, PhoneVerificationFlow.EDIT_PROFILE, getSignUpTypeValue()));

            openVerificationCodeScreen(phoneDetails, false);
        }
    }

    /**
     * Error path of StartVerificationRequest. If handleError throws PhoneVerificationGeneralError,
     * the phone-verification dialog is shown with the rider's details; any other throwable falls
     * back to the generic error dialog. If handleError returns normally, nothing more is shown.
     */
    private void onSmsCodeRequestFailed(PhoneDetails phoneDetails, APIError apiError) {
        logger.debug("SMSVerification: request verification code error");

        progressLayout.setVisibility(View.GONE);

        try {
            handleError(apiError, AccessFromScreenEnum.SmsVerification);
        } catch (PhoneVerificationGeneralError ex) {
            showVerificationError(credentialsRepository.getCredentials().orElse(null), phoneDetails, apiError);
        } catch (Throwable ex) {
            showErrorDialog(apiError, null);
        }
    }

    private void onNewPhoneInvalid(APIError apiError) {
        logger.debug("SMSVerification: new phone number is not valid");

        progressLayout.setVisibility(View.GONE);
        showErrorDialog(apiError, null);
    }

    /**
     * The server decides whether the new number needs an SMS code. If not, the profile is updated
     * at once, and updateProfile keeps the progress overlay that validateNewPhone showed.
     */
    private void onNewPhoneValid(PhoneDetails phoneDetails, NewPhoneValidResponse response) {
        logger.debug("SMSVerification: new phone number is valid");

        if (!TextUtils.isEmpty(response.getMessage())) {
            logger.debug("SMSVerification: optional message is not empty: " + response.getMessage());
        }

        if (response.isShouldVerifyPhone()) {
            requestSmsVerification(phoneDetails);
        } else {
            updateProfile();
        }
    }

    /**
     * The button is enabled only when both hold. First, a field of the current edit type differs
     * from riderProfile: first or last name for NAME; phone text or country-code text for PHONE;
     * email for EMAIL, unless email editing is disabled. Second, every input is non-blank after
     * trimming, with email skipped when its editing is disabled. Example: editing NAME, "Ana"
     * becomes "Anna" while last name and the hidden phone stay prefilled, so the result is true.
     * Clearing the last name makes it false. Hidden inputs count because onCreate fills them.
     */
    private SimpleTextWatcher fieldWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            boolean enabled = false;

            if (riderProfile != null) {
                enabled = (!riderProfile.getName().getFirstName().equals(firstNameInput.getText().toString()) && editType == EditFieldsType.NAME) ||
                        (!riderProfile.getName().getLastName().equals(lastNameInput.getText().toString()) && editType == EditFieldsType.NAME) ||
                        (!riderProfile.getContact().getPhone().equals(phoneInput.getText().toString()) && editType == EditFieldsType.PHONE) ||
                        (!riderProfile.getContact().getPhoneDetails().getCountryPhoneCode().equals(countryPhoneCode.getText().toString()) && editType == EditFieldsType.PHONE) ||
                        (!ProfileUtils.isEmailEditDisabled() && (!riderProfile.getContact().getEmail().equals(emailInput.getText().toString()) && editType == EditFieldsType.EMAIL));

                enabled = enabled
                        && firstNameInput.getText().toString().trim().length() > 0
                        && lastNameInput.getText().toString().trim().length() > 0
                        && phoneInput.getText().toString().trim().length() > 0
                        && (ProfileUtils.isEmailEditDisabled() || (!ProfileUtils.isEmailEditDisabled() && emailInput.getText().toString().trim().length() > 0));

                actionButton.setEnabled(enabled);
            }

            updateFieldHints();
        }
    };

    /**
     * The dialog text gives support details: the formatted credentials id (or the "unknown" string
     * when there are no credentials), the E.164 number, app version, device model and city id. The
     * TransitionListener ties the progress overlay to the dialog's own work, and the button
     * listener does nothing.
     */
    private void showVerificationError(AuthCredentials credentials, PhoneDetails phoneDetails, APIError error) {
        DialogUtils.showPhoneVerificationErrorDialog(EditAccountInfoActivity.this,
                getString(R.string.verify_phone_email_edit,
                        IdFormatter.formatId(credentials != null ? credentials.getId() : getString(R.string.unknown)),
                        phoneDetails.getE164Format(),
                        ContextHelper.getAppVersion(EditAccountInfoActivity.this),
                        ContextHelper.getDeviceModel(EditAccountInfoActivity.this),
                        getCityId()),
                (PhoneVerificationGeneralError) error,
                new TransitionListener() {
                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        progressLayout.setVisibility(View.GONE);
                    }
                },
                (dialog, which) -> {
                });
    }

    /**
     * The code screen gets the full updated profile as well as the phone details, so it can submit
     * the change itself. Its result comes back under request code 376, which onActivityResult
     * passes on as this screen's result.
     */
    private void openVerificationCodeScreen(PhoneDetails phoneDetails, boolean triggered_by_rider) {
        Intent intent = new Intent(EditAccountInfoActivity.this, EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildUpdatedProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", triggered_by_rider);
        startSlideActivityForResult(intent, 376);
    }

    /**
     * When fake verification is enabled, no SMS is requested and the code screen opens at once.
     */
    private void requestSmsVerification(PhoneDetails phoneDetails) {
        if (appStateManager.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCodeScreen(phoneDetails, false);
        } else {
            new StartVerificationRequest(credentialsRepository.getCredentials().orElse(null),
                    phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(),
                    VerificationType.SMS,
                    getCityId(),
                    getClientInfo(),
                    response -> onSmsCodeSent(phoneDetails, response),
                    apiError -> onSmsCodeRequestFailed(phoneDetails, apiError),
                    getSignUpTypeOrDefault()).send();
        }
    }

    /**
     * Each floating label shows while its field has text or focus, and the placeholder hint is
     * cleared while focused, so the label and the hint never show at the same time.
     */
    private void updateFieldHints() {
        firstNameLabel.setVisibility(firstNameInput.getText().length() > 0 || firstNameInput.hasFocus() ? View.VISIBLE : View.GONE);
        lastNameLabel.setVisibility(lastNameInput.getText().length() > 0 || lastNameInput.hasFocus() ? View.VISIBLE : View.GONE);
        phoneLabel.setVisibility(phoneInput.getText().length() > 0 || phoneInput.hasFocus() ? View.VISIBLE : View.GONE);
        emailLabel.setVisibility(emailInput.getText().length() > 0 || emailInput.hasFocus() ? View.VISIBLE : View.GONE);

        firstNameInput.setHint(firstNameInput.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameInput.setHint(lastNameInput.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneInput.setHint(phoneInput.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailInput.setHint(emailInput.hasFocus() ? "" : getString(R.string.prompt_email));
    }

    /**
     * Reached from submitChanges, from onNewPhoneValid, and again from the suspicious-email
     * dialog. Each call rebuilds the profile from the current inputs and the current
     * emailWarningAccepted.
     */
    private void updateProfile() {
        progressLayout.setVisibility(View.VISIBLE);
        new UpdateProfileRequest(
                getCredentialsOrLogin(),
                getCityId(),
                buildUpdatedProfile(),
                getClientInfo(),
                new ProfileUpdateListener(),
                new EmailErrorListener()).send();
    }

    /**
     * Without stored credentials the rider is sent to login. When offline, only the no-connection
     * dialog appears and no progress is shown. Otherwise the number is sent both in national form
     * and as phoneDetails, which carries E.164.
     */
    private void validateNewPhone(final PhoneDetails phoneDetails) {
        Optional<AuthCredentials> optional = credentialsRepository.getCredentials();

        if (optional.isPresent()) {

            if (ConnectivityUtils.isConnected(this)) {
                progressLayout.setVisibility(View.VISIBLE);
                new CheckNewPhoneValidRequest(optional.get(),
                        getCityId(),
                        getClientInfo(),
                        formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                        phoneDetails,
                        response -> onNewPhoneValid(phoneDetails, response),
                        apiError -> onNewPhoneInvalid(apiError)).send();

            } else {
                DialogUtils.showNoConnectionDialog(this, null);
            }

        } else {
            LoginNavigator.navigateToLogin(this);
        }
    }

    /**
     * Only phone edits go through server validation first; name and email edits go straight to the
     * update.
     */
    private void submitChanges() {
        if (EditFieldsType.PHONE.equals(editType)) {
            validateNewPhone(buildPhoneDetails());
        } else {
            updateProfile();
        }
    }

    /**
     * Parses the typed text using the ISO code of the Country that applyCountry stored as the tag
     * of countryPhoneCode. For example, input "(212) 555-0100" with ISO "US" in NATIONAL format
     * gives "(212) 555-0100". Text that libphonenumber cannot parse gives "", and that empty
     * string is what gets sent.
     */
    private String formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat formatType) {
        String phoneNumber = "";
        final Country country = (Country) countryPhoneCode.getTag();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsePhone = phoneUtil.parse(phoneInput.getText().toString(), country.getIso());
            phoneNumber = phoneUtil.format(parsePhone, formatType);

        } catch (NumberParseException e1) {
            e1.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * The typed text, including any separators the phone watchers inserted, is appended to the
     * country dial code and passed to formatE164.
     */
    private PhoneDetails buildPhoneDetails() {
        Country country = (Country) countryPhoneCode.getTag();
        return new PhoneDetails(country.getIso(),
                PhoneNumberUtils.formatE164(country.getPhoneCode() + phoneInput.getText().toString()),
                country.getPhoneCode());
    }

    /**
     * Only the fields of the current edit type come from the inputs; the rest are copied from
     * riderProfile, so unedited values are resent unchanged. The remaining four profile fields are
     * sent as null.
     */
    private RiderProfile buildUpdatedProfile() {
        String firstName = editType == EditFieldsType.NAME ? firstNameInput.getText().toString() : riderProfile.getName().getFirstName();
        String lastName = editType == EditFieldsType.NAME ? lastNameInput.getText().toString() : riderProfile.getName().getLastName();
        String email = editType == EditFieldsType.EMAIL ? getCurrentEmail() : riderProfile.getContact().getEmail();
        String phone = editType == EditFieldsType.PHONE ? formatPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL) : riderProfile.getContact().getPhone();
        PhoneDetails phoneDetails = editType == EditFieldsType.PHONE ? buildPhoneDetails() : riderProfile.getContact().getPhoneDetails();

        return new RiderProfile(new PersonName(firstName, lastName, null),
                buildContactDetails(email, phone, phoneDetails),
                null,
                null,
                null,
                null);
    }

    private void onDialogDismissed(DialogInterface dialogInterface, int i) {
        actionButton.setEnabled(true);
    }

    private void onPhoneDialogOk(DialogInterface dialogInterface, int i) {
        actionButton.setEnabled(true);
        phoneInput.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    private void moveCursorToEnd() {
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * The keyboard is hidden first so the dialogs below are not covered. The empty-phone check
     * runs for every edit type, but on name and email screens the hidden phone field is prefilled,
     * so it only fires when riderProfile had no phone.
     */
    private void onSaveClicked(View v) {
        KeyboardUtils.hideKeyboard(this, firstNameInput);

        if (!ConnectivityUtils.isConnected(EditAccountInfoActivity.this)) {
            DialogUtils.showNoConnectionDialog(EditAccountInfoActivity.this, (dialog, which) -> {
                onDialogDismissed(dialog, which);
            });

            return;
        }

        if (TextUtils.isEmpty(phoneInput.getText())) {
            DialogUtils.showMessageDialog(EditAccountInfoActivity.this,
                    getString(R.string.phone_verification_error),
                    (dialog, which) -> onPhoneDialogOk(dialog, which));
        } else {
            submitChanges();
        }
    }

    private void onCountryCodeClicked(View view) {
        openCountrySearch();
    }

    /**
     * The current Country goes along so the search screen can mark it; the choice returns under
     * request code 2.
     */
    protected void openCountrySearch() {
        logger.info("onSelectCountryCode");

        Intent intent = new Intent(this, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", (Country) countryPhoneCode.getTag());
        startSlideActivityForResult(intent, 2);
    }

    /**
     * The mailing-list flag always comes from the stored profile; only the suspicious-email
     * confirmation is taken from this screen's state.
     */
    protected ContactDetails buildContactDetails(String email, String phone, PhoneDetails phoneDetails) {
        return new ContactDetails(email, phone, phoneDetails, riderProfile.getContact().isSubscribedToMailingList(), emailWarningAccepted);
    }

    /**
     * When email editing is allowed, the trimmed input is returned. Otherwise the email comes from
     * the session's cached account, or null if any link in that chain is missing.
     */
    public String getCurrentEmail() {
        GetAccountResponse currentAccount = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
        if (!ProfileUtils.isEmailEditDisabled()) {
            return emailInput.getText().toString().trim();
        }

        return (currentAccount != null && currentAccount.getRiderAccount() != null
                && currentAccount.getRiderAccount().getRiderProfile() != null
                && currentAccount.getRiderAccount().getRiderProfile().getContact() != null) ? currentAccount.getRiderAccount().getRiderProfile().getContact().getEmail() : null;
    }


    /**
     * The LengthFilter replaces any input filters already set on the phone field. The US and IL
     * formatters are chosen by comparing flag resource ids, so at most one is attached. Removing
     * before adding keeps a formatter from being registered twice when the same country is applied
     * again.
     */
    private void applyCountry(Country country) {
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneInput.removeTextChangedListener(usPhoneWatcher);
            phoneInput.addTextChangedListener(usPhoneWatcher);
        } else {
            phoneInput.removeTextChangedListener(usPhoneWatcher);
        }

        if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneInput.removeTextChangedListener(ilPhoneWatcher);
            phoneInput.addTextChangedListener(ilPhoneWatcher);
        } else {
            phoneInput.removeTextChangedListener(ilPhoneWatcher);
        }

        // Setting the tag is what formatPhoneNumber, buildPhoneDetails and openCountrySearch later
        // read. The text change also re-runs fieldWatcher once it is attached.
        countryPhoneCode.setText(country.getPhoneCode());
        countryPhoneCode.setTag(country);
        countryFlag.setImageResource(country.getFlagResId());
    }

    /**
     * Results other than RESULT_OK are ignored. Code 2 applies the picked country and focuses the
     * phone field. Code 376 means verification finished, so its data is passed back as this
     * screen's result. super is called in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    logger.info("Country code is selected");
                    final Country country = (Country) data.getSerializableExtra("result.selected.country.extra");

                    if (country != null) {
                        phoneInput.requestFocus();

                        applyCountry(country);
                    }

                    break;
                case 376:
                    setResult(RESULT_OK, data);
                    finish();

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are read before any view is filled, since the title and prefill depend on
        // them.
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE")) {
            editType = (EditFieldsType) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE");
        }

        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE")) {
            riderProfile = (RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE");
        }

        firstNameContainer  = findViewById(R.id.firstName);
        lastNameContainer = findViewById(R.id.lastName);
        phoneContainer = findViewById(R.id.phoneNumber);
        emailContainer = findViewById(R.id.email);

        phoneHeaderText = findViewById(R.id.tvEditPhoneHeaderText);
        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);

        firstNameInput = findViewById(R.id.first_name);
        lastNameInput = findViewById(R.id.last_name);

        countryCodeLayout = findViewById(R.id.llCountryCode);
        countryPhoneCode = findViewById(R.id.country_phone_code);
        countryFlag = findViewById(R.id.ivCountryCode);
        phoneInput = findViewById(R.id.cell_phone);

        emailInput = findViewById(R.id.etEmail);

        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);
        titleText = findViewById(R.id.tvTitle);

        // The formatters must exist before applyCountry below attaches one of them.
        usPhoneWatcher = new UsPhoneFormatter(phoneInput);
        ilPhoneWatcher = new IlPhoneFormatter(phoneInput);

        if (actionButton != null) {
            actionButton.setOnClickListener(this::onSaveClicked);
        }

        titleText.setText(getString(editType.getToolbarTitle()));

        // The inputs are filled before fieldWatcher is attached, so loading the saved values does
        // not enable the save button; it is also disabled explicitly.
        if (riderProfile != null) {
            PersonName name = riderProfile.getName();

            firstNameInput.setText(name.getFirstName());
            lastNameInput.setText(name.getLastName());

            ContactDetails contact = riderProfile.getContact();
            // The phone text is set before applyCountry attaches a formatter, so the saved number
            // is shown as stored, not reformatted.
            if (!phoneInput.getText().toString().equals(contact.getPhone())) {
                phoneInput.setText(contact.getPhone());
            }

            Country country = PhoneNumberUtils.getCountryByIso(this, contact.getPhoneDetails().getISOCountryCode());
            applyCountry(country);

            emailInput.setText(riderProfile.getContact().getEmail());
            actionButton.setEnabled(false);
        }

        countryCodeLayout.setOnClickListener(this::onCountryCodeClicked);

        // The country-code view is watched too, so picking another country re-runs the change
        // check.
        for (TextView textView : Arrays.asList(firstNameInput, lastNameInput, phoneInput, countryPhoneCode, emailInput)) {
            textView.addTextChangedListener(fieldWatcher);
        }

        firstNameInput.setOnFocusChangeListener((v, hasFocus) -> onFirstNameFocusChanged(v, hasFocus));
        lastNameInput.setOnFocusChangeListener((v, hasFocus) -> onLastNameFocusChanged(v, hasFocus));
        phoneInput.setOnFocusChangeListener((v, hasFocus) -> onPhoneFocusChanged(v, hasFocus));
        emailInput.setOnFocusChangeListener((v, hasFocus) -> onEmailFocusChanged(v, hasFocus));

        emailNotification = findViewById(R.id.tvEmailNotification);
        emailNotification.setVisibility(View.GONE);

        // Only the containers for the edit type are shown; the hidden ones keep their prefilled
        // values, which fieldWatcher's non-blank checks still need.
        switch (editType) {
            case NAME:
                firstNameContainer.setVisibility(View.VISIBLE);
                lastNameContainer.setVisibility(View.VISIBLE);
                phoneContainer.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailContainer.setVisibility(View.GONE);

                firstNameInput.setSelection(firstNameInput.getText().length());
                break;
            case PHONE:
                firstNameContainer.setVisibility(View.GONE);
                lastNameContainer.setVisibility(View.GONE);
                phoneContainer.setVisibility(View.VISIBLE);
                phoneHeaderText.setVisibility(View.VISIBLE);
                emailContainer.setVisibility(View.GONE);

                phoneInput.setSelection(phoneInput.getText().length());

                // In right-to-left layouts the phone row's children are pushed to the end as well
                // as centered vertically.
                int gravity = RtlUtils.selectByLayoutDirection(this, new RtlUtils.RtlChoice<Integer>() {
                    @Override
                    public Integer getLtr() {
                        return Gravity.CENTER_VERTICAL;
                    }

                    @Override
                    public Integer getRtl() {
                        return Gravity.CENTER_VERTICAL | Gravity.END;
                    }
                });

                LinearLayout phoneNumberLayout = (LinearLayout) countryCodeLayout.getParent();
                phoneNumberLayout.setGravity(gravity);
                break;
            case EMAIL:
                firstNameContainer.setVisibility(View.GONE);
                lastNameContainer.setVisibility(View.GONE);
                phoneContainer.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailContainer.setVisibility(View.VISIBLE);

                emailInput.setSelection(emailInput.getText().length());

                // The notice under the email field appears only when the cached account reports
                // the email as VERIFIED; otherwise it stays hidden, as set above.
                GetAccountResponse currentAccount = ViaRiderApplication.getInstance().getSessionManager().getAccountResponse();
                if (currentAccount != null && currentAccount.getRiderAccount().getEmailVerificationState() != null) {
                    if (VerificationState.VERIFIED.equals(currentAccount.getRiderAccount().getEmailVerificationState().getState())) {
                        emailNotification.setVisibility(View.VISIBLE);
                    } else {
                        emailNotification.setVisibility(View.GONE);
                    }
                }

                break;
        }

        // Sets the first label and hint state, since no focus or text event has fired yet.
        updateFieldHints();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * The layout must contain every view id that onCreate looks up, or those fields stay null.
     */
    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar_edit_account;
    }
}
