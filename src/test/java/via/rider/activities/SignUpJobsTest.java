package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.components.CustomEditText;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.managers.SettingsManager;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.login.LoginNavigator;

/** The sign-up and phone sign-in jobs (JOBS.md §2, jobs 4-6), through the app's own screens against the stand-in ride server. */
public class SignUpJobsTest extends AppTestBase {

    /** The app keeps the last rider configuration it fetched: a test that changed the server's fetches the default one again. */
    private BaseRiderActivity configurationHolder;

    @After
    public void defaultConfiguration() {
        server().setSignUpType("email_password");
        server().setSsoIntegration(null);
        server().setBillingType("NONE");
        if (configurationHolder != null) {
            configurationHolder.loadRiderConfiguration();
            waitUntil("the default configuration to be fetched", () -> "email_password".equals(
                    RiderConfigurationRepository.getInstance(RuntimeEnvironment.getApplication()).getSignUpConfigurations().getSignUpType())
                    && !LoginNavigator.newLoginConfig().hasIntegration());
        }
    }

    /** An account with this phone, made through the server's own sign-up request. */
    private AuthCredentials riderWithPhone(String email, String phone) {
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo rider = new RiderInfo(new PersonName("Dana", "Phone", null),
                new ContactDetails(email, phone, null, false, false), "secret-pw5", null, 1L, null, null, null, null);
        new CreateAccountRequest(rider, clientInfo, 1L, new LatLng(52.3759, 9.7320), created::set,
                error -> { throw new AssertionError(error); }, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        return created.get().getWhoAmI();
    }

    /** Get Started on the welcome screen (job 1), with the configuration the server has now; the screen it opens, built. */
    private <T extends android.app.Activity> ActivityController<T> getStarted(Class<T> next) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        configurationHolder = home.get();
        waitUntil("the welcome screen's Get started button", () -> {
            View button = home.get().findViewById(R.id.btnGetStarted);
            return button != null && button.isShown();
        });
        assertTrue(click(home.get().findViewById(R.id.btnGetStarted)));
        return Robolectric.buildActivity(next, nextStartedActivity(next)).setup();
    }

    /** With the server's sign-up type otp, Get Started opens the phone login (job 1's otp branch). */
    private ActivityController<LoginPhoneActivity> openPhoneLogin() {
        server().setSignUpType("otp");
        return getStarted(LoginPhoneActivity.class);
    }

    /** Types the national number into the phone login and asks for the code; the code screen it opens, built. */
    private ActivityController<EnterVerificationCodeActivity> sendCodeTo(ActivityController<LoginPhoneActivity> loginPhone, String nationalNumber) {
        type(loginPhone.get().findViewById(R.id.cell_phone), nationalNumber);
        assertTrue(click(loginPhone.get().findViewById(R.id.toolbar_button)));
        return Robolectric.buildActivity(EnterVerificationCodeActivity.class, nextStartedActivity(EnterVerificationCodeActivity.class)).setup();
    }

    /** Types the code into the verification screen's code field, as the rider does. */
    private static void typeCode(EnterVerificationCodeActivity screen, String code) {
        ViewGroup codeView = screen.findViewById(R.id.inputCodeView);
        type((EditText) codeView.getChildAt(0), code);
    }

    /** Sign-up opened from the login screen's "Don't have an account", the form filled in and submitted. */
    private ActivityController<SignUpActivity> submitSignUp(String email, String nationalNumber) {
        Intent loginIntent = LoginActivity.createIntent(RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen,
                true, false, false, false);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        assertTrue(click(login.get().findViewById(R.id.dont_have_account_link)));
        Intent signUpIntent = nextStartedActivity(SignUpActivity.class);

        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup();
        Spanned terms = (Spanned) ((TextView) signUp.get().findViewById(R.id.agree_to_terms)).getText();
        assertEquals("the terms line's privacy and terms links", 2, terms.getSpans(0, terms.length(), ClickableSpan.class).length);
        type(signUp.get().findViewById(R.id.first_name), "Cleo");
        type(signUp.get().findViewById(R.id.last_name), "Newrider");
        type(signUp.get().findViewById(R.id.etEmail), email);
        type(signUp.get().findViewById(R.id.etPassword), "secret-pw6");
        type(signUp.get().findViewById(R.id.cell_phone), nationalNumber);
        assertTrue(signUp.get().findViewById(R.id.toolbar_button).isEnabled());
        assertTrue(click(signUp.get().findViewById(R.id.toolbar_button)));
        return signUp;
    }

    /** The code the server sent to the phone, typed into the verification screen that sign-up opened. */
    private void typeCodeSentTo(String phone) {
        Intent verifyIntent = nextStartedActivity(EnterVerificationCodeActivity.class);
        ActivityController<EnterVerificationCodeActivity> verify =
                Robolectric.buildActivity(EnterVerificationCodeActivity.class, verifyIntent).setup();
        String code = server().getIssuedVerificationCode(phone);
        assertNotNull("the server sent a code to the phone", code);
        typeCode(verify.get(), code);
    }

    /** Once the map opens after sign-up: the new account as the server holds it, asked with the credentials stored. */
    private GetAccountResponse signedUpAccount() {
        Intent map = nextStartedActivity(SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getMainActivityClass());
        assertTrue(map.getBooleanExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", false));
        AuthCredentials saved = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().orElse(null);
        assertNotNull("credentials stored", saved);
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        new GetAccountRequest(saved, saved.getId(), clientInfo, false, account::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the account from the server", () -> account.get() != null);
        return account.get();
    }

    /**
     * Job 6: a rider opens sign-up from the login screen, fills in the form and submits; the server checks the details,
     * sends a code to the phone, the code typed in verifies it, the account is created and the map opens.
     */
    @Test
    public void signUpCreatesTheAccountAndOpensTheMap() {
        submitSignUp("cleo@rider.example", "51100000061");

        typeCodeSentTo("+4951100000061");

        assertEquals("cleo@rider.example", signedUpAccount().getRiderAccount().getRiderProfile().getContact().getEmail());
    }

    /**
     * Job 6 in a city whose billing type asks for a payment method at sign-up: after the phone's code, the card typed
     * into AddPaymentMethodActivity (tokenized against the payment gateway stand-in) goes with the new account.
     */
    @Test
    public void signUpWithACardCreatesTheAccountWithIt() {
        server().setBillingType("POSTPAID");
        submitSignUp("hal@rider.example", "51100000064");
        typeCodeSentTo("+4951100000064");

        AddPaymentMethodActivity payment = Robolectric.buildActivity(AddPaymentMethodActivity.class,
                nextStartedActivity(AddPaymentMethodActivity.class)).setup().get();
        ViewGroup methods = payment.findViewById(R.id.llAvailablePaymentMethods);
        waitUntil("the methods offered", () -> shownText(methods, "Credit card") != null);
        click(shownText(methods, "Credit card"));
        type(payment.findViewById(R.id.etCardNumber), "5555 5555 5555 4444");
        type(payment.findViewById(R.id.etCardExpiry), "11/28");
        type(payment.findViewById(R.id.etCardCvv), "737");
        click(payment.findViewById(R.id.btnSavePaymentMethod));

        List<PaymentMethodDetails> held = signedUpAccount().getRiderAccount().getPaymentMethodDetails();
        assertEquals(1, held.size());
        ViewableCardDetails card = held.get(0).getViewableCardDetails();
        assertEquals("mastercard 4444", card.getCreditCardType().getTypeName() + " " + card.getLastFourDigits());
    }

    /** Job 5: a rider with an account types their phone number; the code sent to it signs them in and the map opens. */
    @Test
    public void phoneCodeSignsInTheRiderOfThatNumber() {
        AuthCredentials account = riderWithPhone("dana@rider.example", "+4951100000051");
        ActivityController<EnterVerificationCodeActivity> verify = sendCodeTo(openPhoneLogin(), "51100000051");

        typeCode(verify.get(), server().getIssuedVerificationCode("+4951100000051"));

        nextStartedActivity(SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getMainActivityClass());
        AuthCredentials saved = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().orElse(null);
        assertNotNull("credentials stored", saved);
        assertEquals(account.getId(), saved.getId());
    }

    /** Job 5, unknown number: the verified phone belongs to no account, so sign-up opens with that phone. */
    @Test
    public void phoneCodeOfAnUnknownNumberOpensSignUp() {
        ActivityController<EnterVerificationCodeActivity> verify = sendCodeTo(openPhoneLogin(), "51100000052");

        typeCode(verify.get(), server().getIssuedVerificationCode("+4951100000052"));

        Intent signUp = nextStartedActivity(SignUpActivity.class);
        PhoneDetails phone = (PhoneDetails) signUp.getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        assertEquals("+4951100000052", phone.getE164Format());
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
    }

    /** The sign-in screens close with their toolbar's back arrow: forgot password (and its country list) and sign-up from the login screen, the phone login and its code screen. */
    @Test
    public void signInScreensCloseWithTheirBackArrows() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(
                RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen, true, false, false, false)).setup();
        click(login.get().findViewById(R.id.forgot_password_link));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                nextStartedActivity(ForgotPasswordActivity.class)).setup().get();
        click(forgot.findViewById(R.id.llCountryCode));
        pressBackArrow(Robolectric.buildActivity(CountrySearchActivity.class, nextStartedActivity(CountrySearchActivity.class)).setup().get());
        pressBackArrow(forgot);
        click(login.get().findViewById(R.id.dont_have_account_link));
        pressBackArrow(Robolectric.buildActivity(SignUpActivity.class, nextStartedActivity(SignUpActivity.class)).setup().get());

        ActivityController<LoginPhoneActivity> loginPhone = openPhoneLogin();
        pressBackArrow(sendCodeTo(loginPhone, "51100000053").get());
        pressBackArrow(loginPhone.get());
    }

    /**
     * With a partner's web login in the configuration, the login screen's web login button opens the partner's login
     * page in WebLoginActivity; the rider signs in there with this email and the page redirects.
     */
    private void signInAtPartner(String email) {
        server().setSsoIntegration("CITY_SSO");
        ActivityController<LoginActivity> login = getStarted(LoginActivity.class);

        assertTrue(click(login.get().findViewById(R.id.llWebLoginBtn)));

        Intent webLogin = nextStartedActivity(WebLoginActivity.class);
        String loginUrl = webLogin.getStringExtra(BaseWebViewActivity.EXTRA_URL_TO_LOAD);
        assertTrue(loginUrl, loginUrl.startsWith(server().getBaseUrl() + "sso/CITY_SSO/login"));
        ActivityController<WebLoginActivity> page = Robolectric.buildActivity(WebLoginActivity.class, webLogin).setup();
        WebView webView = page.get().getWebView();
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());

        String redirect = server().signInAtPartner(loginUrl, email);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
    }

    /**
     * Job 4: with a partner's web login in the configuration, the login screen's web login button fetches the partner's
     * login URL and opens it in WebLoginActivity; the page's redirect after the rider signed in there signs the rider in.
     */
    @Test
    public void partnerWebLoginSignsInTheRider() {
        AuthCredentials account = riderWithPhone("erin@rider.example", "+4951100000041");

        signInAtPartner("erin@rider.example");

        Intent home = nextStartedActivity(HomeActivity.class);
        assertTrue(home.getBooleanExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", false));
        AuthCredentials saved = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().orElse(null);
        assertNotNull("credentials stored", saved);
        assertEquals(account.getId(), saved.getId());
    }

    /** Job 4, new rider: someone the partner knows but the server doesn't goes on to sign-up, prefilled with the partner's details. */
    @Test
    public void partnerWebLoginOfANewRiderOpensSignUp() {
        signInAtPartner("gus@rider.example");

        Intent signUpIntent = nextStartedActivity(SignUpActivity.class);
        ExternalLoginDetails partner = (ExternalLoginDetails) signUpIntent.getSerializableExtra("external_login_details_extra");
        assertEquals("CITY_SSO", partner.getAccountServiceName());
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class, signUpIntent).setup();
        assertEquals("gus@rider.example", ((CustomEditText) signUp.get().findViewById(R.id.etEmail)).getText().toString());
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
    }

    /**
     * Job 3: with Google's sign-in in the configuration, the login screen's Google button starts Google's sign-in screen for
     * the server's web client (Google's service, which would answer it, is not on this machine).
     */
    @Test
    public void googleButtonStartsGoogleSignIn() {
        server().setSsoIntegration("IDM_GOOGLE");
        ActivityController<LoginActivity> login = getStarted(LoginActivity.class);

        assertTrue(click(login.get().findViewById(R.id.google_sign_in_button)));

        org.robolectric.shadows.ShadowActivity.IntentForResult[] signIn = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitUntil("Google's sign-in screen", () -> (signIn[0] = shadowOf(login.get()).getNextStartedActivityForResult()) != null
                && signIn[0].requestCode == 17);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn[0].intent.getAction());
    }

    /** Job 6, details already taken: the server refuses the email of an existing account; the rider is told, no code is sent. */
    @Test
    public void signUpWithTheEmailOfAnAccountIsRefused() {
        riderWithPhone("fay@rider.example", "+4951100000062");

        submitSignUp("fay@rider.example", "51100000063");

        waitUntil("the server's refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("An account with these details exists",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(server().getIssuedVerificationCode("+4951100000063"));
    }
}
