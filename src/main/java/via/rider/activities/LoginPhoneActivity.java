/*
 * Lets a rider type a phone number to log in or sign up. onCreate logs an open event, then creates
 * the view model and binds views in a fixed order. The selected Country is kept as the tag of the
 * country-code view, and that tag is read back when a country is picked, when Next is tapped and
 * when sign-up opens. Picking a country goes through the view model, and the chosen Country comes
 * back in onActivityResult, where applyCountry swaps the number formatter. Tapping Next builds an
 * E.164 number. If that number is not yet verified, SMS verification starts; if it is, sign-up
 * opens. A password-login link is shown when the configuration allows username login.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import hannover.rider.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginPhoneOpenAnalyticsLog;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.viewModel.LoginPhoneViewModel;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.IlPhoneFormatter;
import via.rider.util.UsPhoneFormatter;
import via.rider.managers.ConfigManager;
import via.rider.util.login.LoginNavigator;

public class LoginPhoneActivity extends BaseLoginActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginPhoneActivity.class);
    private View loginStatusView;
    private CustomTextView countryCodeView;
    private ImageView countryFlagView;
    private CustomEditText phoneEditText;
    private CustomTextView phoneLabel;
    private View countryCodeLayout;
    private CustomTextView nextButton;
    private CustomTextView passwordLoginView;
    /**
     * Kept as fields so applyCountry can detach the previous country's formatters before attaching
     * new ones.
     */
    private UsPhoneFormatter usTextWatcher;
    private IlPhoneFormatter ilTextWatcher;
    private LoginPhoneViewModel viewModel;

    private void initViewModel () {
        viewModel = new ViewModelProvider(this).get(LoginPhoneViewModel.class);
    }

    private void initViews() {
        // Order matters: nextButton must exist before bindCountryViews, which assigns
        // phoneEditText, and bindPhoneValidation needs both, because its watcher touches
        // nextButton, phoneLabel and phoneEditText.
        initNextButton();
        initLoginStatusView();
        bindCountryViews();
        initPasswordLoginOption();
        bindPhoneValidation();
        initOptionalViews();
    }

    private void initOptionalViews() {

    }

    /**
     * The activity layout file id
     *
     * @return Activity layout file id
     */
    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_with_phone;
    }

    /**
     * The toolbar res id
     *
     * @return Activity toolbar res id
     */
    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Crate an intent to start activity
     *
     * @param context Activity Context
     * @return Activity intent
     */
    public static Intent createIntent(final Context context) {
        return  new Intent(context, LoginPhoneActivity.class);
    }

    private void bindCountryViews() {
        countryCodeView = findViewById(R.id.country_phone_code);
        countryFlagView = findViewById(R.id.ivCountryCode);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);

        countryCodeLayout = findViewById(R.id.llCountryCode);
        countryCodeLayout.setOnClickListener(this);
        phoneEditText = findViewById(R.id.cell_phone);
        // Runs after phoneLabel and phoneEditText are assigned above, since focusPhoneInput uses
        // both.
        focusPhoneInput();
        // Applies the configured default country, which also stores it as the tag of
        // countryCodeView for later lookups.
        applyCountry(ConfigManager.LocationManagerConfig.getCountry());
    }

    private void initNextButton() {
        nextButton = findViewById(R.id.toolbar_button);
        nextButton.setText(getString(R.string.next));
        nextButton.setVisibility(View.VISIBLE);
        // Starts disabled; the text watcher from bindPhoneValidation enables it once non-blank
        // text is typed.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
    }

    private void initLoginStatusView() {
        loginStatusView = findViewById(R.id.login_status);
    }

    /**
     * Whether login by username is enabled in the sign-up configurations.
     * @return true/false
     */
	private Boolean isLoginByUsernameEnabled () {
      return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    private void openSignUp () {
        Intent intent =  new Intent(this, SignUpActivity.class);
        // The phone details are built from the tagged Country and the raw field text, the same
        // inputs used to form the E.164 number in onClick.
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO",LoginNavigator.buildPhoneDetails((Country) countryCodeView.getTag(), phoneEditText.getText().toString()));
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
        startSlideActivity(intent);
    }

    private void applyCountry(Country country) {
        InputFilter[] filterArray = new InputFilter[1];
        // setFilters replaces every existing filter, so the field is left with just this
        // 20-character cap each time a country is applied.
        filterArray[0] = new InputFilter.LengthFilter(20);
        phoneEditText.setFilters(filterArray);
        // Detach the formatters of a previously selected country before creating new ones
        if (usTextWatcher != null) {
            phoneEditText.removeTextChangedListener(usTextWatcher);
        }
        if (ilTextWatcher != null) {
            phoneEditText.removeTextChangedListener(ilTextWatcher);
        }
        usTextWatcher = new UsPhoneFormatter(phoneEditText);
        ilTextWatcher = new IlPhoneFormatter(phoneEditText);
        // The country is recognised by its flag resource: a US flag attaches only the US
        // formatter, an Israeli flag attaches only the IL formatter, and any other country gets
        // neither, so the number stays unformatted.
        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneEditText.addTextChangedListener(usTextWatcher);
        } else {
            phoneEditText.removeTextChangedListener(usTextWatcher);
        }
        if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneEditText.addTextChangedListener(ilTextWatcher);
        } else {
            phoneEditText.removeTextChangedListener(ilTextWatcher);
        }
        displayCountryInfo(country);
    }

    private void displayCountryInfo (Country country) {
        countryCodeView.setText(country.getPhoneCode());
        // The Country object itself is stored as the view tag; onClick, openSignUp and the country
        // selector cast it back from here.
        countryCodeView.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    private void bindPhoneValidation() {
        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The floating label shows only while the field has text, and the hint is cleared
                // in that case so the two never show at once.
                phoneLabel.setVisibility(phoneEditText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                phoneEditText.setHint(phoneEditText.getText().toString().length() > 0 ? "" : getString(R.string.profile_phone_number));

                // Non-blank input enables Next. For example, "  " trims to length 0 and disables
                // it. Because the raw text is non-empty, the hint was just set to "", so the
                // disabled-state content description is not updated in that case.
                if (getInputText(phoneEditText).trim().length() <= 0) {
                    nextButton.setEnabled(false);
                    if (!TextUtils.isEmpty(phoneEditText.getHint())) {
                        nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), phoneEditText.getHint().toString()));
                    }
                } else {
                    nextButton.setEnabled(true);
                    nextButton.setContentDescription(getString(R.string.talkback_login_phone_button_enabled));
                }
            }
        });
    }

    private void initPasswordLoginOption() {
        passwordLoginView = findViewById(R.id.tvLoginWithPassword);
        // Boolean.TRUE is passed as the fallback to resolveOrElse alongside the configuration
        // lookup.
        if (ObjectUtils.resolveOrElse(() -> isLoginByUsernameEnabled(), Boolean.TRUE)) {
            String firstPaint = getResources().getString(R.string.unable_login_with_phone) + '\n';
            String secondPaint = getResources().getString(R.string.sign_in_with_password);
            SpannableString text = new SpannableString(firstPaint + secondPaint);
            // The underline starts at firstPaint.length(), which includes the appended newline, so
            // only the sign-in-with-password part is underlined. For example, a first string "A"
            // gives "A\n", and the span runs from 2 to the end.
            text.setSpan(new UnderlineSpan(), firstPaint.length(), text.length(), 0);
            passwordLoginView.setText(text);
            passwordLoginView.setVisibility(View.VISIBLE);
            passwordLoginView.setOnClickListener(this);
        } else {
            passwordLoginView.setVisibility(View.GONE);
        }
    }

    private void focusPhoneInput() {
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();
        phoneLabel.setVisibility(View.VISIBLE);
        // Requests the keyboard on entry and resizes the window so the field and Next stay visible
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 2 is handled, and a null country leaves the
        // current selection unchanged.
        if (requestCode == 2 &&
                resultCode == RESULT_OK) {
            Country result = (Country)data.getSerializableExtra("result.selected.country.extra");
            if (result != null) {
                KeyboardUtils.showKeyboard(this);
                applyCountry(result);
                phoneEditText.requestFocus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed, recording that the user left this login screen with Back.
        ViaRiderApplication.getInstance().setBackPressedFromLogin(true);
    }

    @Override
    protected int getHomeIconResource() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.llCountryCode:
                viewModel.openCountrySelector(this, (Country) countryCodeView.getTag());
                break;
            case R.id.toolbar_button:
                // Disabled at once so repeated taps don't start several requests. The verified
                // branch re-enables it itself, while the SMS branch hands the button to
                // sendSmsVerification.
                nextButton.setEnabled(false);
                KeyboardUtils.hideKeyboard(this);
                final String e164Phone = LoginNavigator.buildPhoneDetails((Country) countryCodeView.getTag(), phoneEditText.getText().toString()).getE164Format();
                // The ride state is checked for this exact E.164 number; a number already verified
                // skips SMS and goes straight to sign-up.
                if (!ViaRiderApplication.getInstance().getRideState().isPhoneVerified(e164Phone)) {
                    LoginNavigator.sendSmsVerification(this, new Bundle(), appStateManager, loginStatusView, phoneEditText.getText().toString(), (Country) countryCodeView.getTag(), nextButton);
                } else {
                    nextButton.setEnabled(true);
                    openSignUp();
                }
                break;

            case R.id.tvLoginWithPassword:
                LoginNavigator.openLogin(this, loginStatusView, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LoginPhoneOpenAnalyticsLog());
        initViewModel();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every onStart, so returning to this screen records another impression, always
        // with the WelcomeScreen entry point.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(getSignUpTypeValue(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
