/*
 * Walks the onboarding and sign-in screens of the rider app under Robolectric, building each next
 * screen from the intent the previous one started. Tests that need an existing account make it
 * first with signUp, which sends CreateAccountRequest and waits for its callback to fill an
 * AtomicReference. The assertions look at which activity was started, the credentials that were
 * stored, the server's message shown in a dialog, and the result an activity returns. The last
 * test runs on a small screen configuration and drives the country picker's side index with a raw
 * touch event.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint;
import via.rider.components.CustomEditText;
import via.rider.configurations.Country;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.repository.CredentialsRepository;

/** The onboarding and auth jobs (JOBS.md §2), each through the app's own screens against the stand-in ride server. */
public class AuthJobsTest extends AppTestBase {

    /**
     * The one ClientInfo sent with every sign-up request here.
     */
    private static final ClientInfo CLIENT = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);

    /** An account made through the server's own sign-up request, as the sign-up screens do. */
    private static AuthCredentials signUp(String email, String phone, String password) {
        // Stays null until the success callback sets it, which is the condition the wait below
        // checks.
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo rider = new RiderInfo(new PersonName("Ada", "Rider", null),
                new ContactDetails(email, phone, null, false, false), password, null, 1L, null, null, null, null);
        // The error callback throws, so a refused sign-up fails the calling test.
        new CreateAccountRequest(rider, CLIENT, 1L, new LatLng(52.3759, 9.7320), created::set,
                error -> { throw new AssertionError(error); }, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        // Returns the new account's credentials; the login test compares their id with the stored
        // credentials.
        return created.get().getWhoAmI();
    }

    /** Job 1: a signed-out rider's Get started on the welcome screen opens the login the server's sign-up type asks for (email_password: LoginActivity). */
    @Test
    public void getStartedOpensTheLoginOfTheSignUpType() {
        // Launching HomeActivity with a launcher intent and no stored credentials starts the app
        // as a signed-out rider would see it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        // The button may not exist or be shown right after setup, so the test waits for both
        // before clicking it.
        waitUntil("the welcome screen's Get started button", () -> {
            View button = home.get().findViewById(R.id.btnGetStarted);
            return button != null && button.isShown();
        });

        assertTrue(click(home.get().findViewById(R.id.btnGetStarted)));

        // The intent started by Get started must name LoginActivity as its component.
        Intent login = nextStartedActivity(LoginActivity.class);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** Job 2: email and password typed into LoginActivity log the rider in; credentials are stored and home starts. */
    @Test
    public void logInWithEmailAndPassword() {
        // The account must exist on the server before its email and password are typed in.
        AuthCredentials account = signUp("ada@rider.example", "+4951100000001", "secret-pw1");
        Intent intent = LoginActivity.createIntent(RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen,
                true, false, false, false);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();

        type(login.get().findViewById(R.id.etEmail), "ada@rider.example");
        type(login.get().findViewById(R.id.etPassword), "secret-pw1");
        assertTrue(click(login.get().findViewById(R.id.toolbar_button)));

        Intent home = nextStartedActivity(HomeActivity.class);
        // The home intent must carry the after-login extra set to true; false is the default if
        // the extra is absent.
        assertTrue(home.getBooleanExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", false));
        // getCredentials returns an Optional; orElse(null) lets assertNotNull report credentials
        // that were never stored.
        AuthCredentials saved = new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().orElse(null);
        assertNotNull(saved);
        assertEquals(account.getId(), saved.getId());
    }

    /** Job 7: a phone number sent from ForgotPasswordActivity (the login screen's link) gets the server's message; confirming returns "SMS sent". */
    @Test
    public void forgotPasswordShowsTheServersMessage() {
        // The phone number +4951100000002 is typed below as its national part, 51100000002.
        signUp("bo@rider.example", "+4951100000002", "secret-pw2");
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(
                RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen, true, false, false, false)).setup();
        assertTrue(click(login.get().findViewById(R.id.forgot_password_link)));
        ActivityController<ForgotPasswordActivity> forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                nextStartedActivity(ForgotPasswordActivity.class)).setup();

        // The national number: the screen shows the country's code (+49) in front of the field.
        type(forgot.get().findViewById(R.id.cell_phone), "51100000002");
        assertTrue(click(forgot.get().findViewById(R.id.toolbar_button)));

        // The instanceof check also excludes null, so the cast below is safe once the wait ends.
        waitUntil("the server's message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A reset link was sent to bo@rider.example",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the message closes the screen with a result.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the screen to close", () -> forgot.get().isFinishing());
        // The screen must return RESULT_OK with the SMS-sent extra set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(forgot.get()).getResultCode());
        assertTrue(shadowOf(forgot.get()).getResultIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));
    }

    /**
     * Job 7's country list on a small phone, whose side index shows fewer letters than the list has sections: a finger at
     * the index's foot shows its last letter and brings that letter's countries into the list.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void countryIndexTouchedAtItsFootShowsTheLastLetter() {
        // The w320dp-h470dp qualifiers give a small screen, where the index shows fewer letters
        // than the list has sections.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, LoginActivity.createIntent(
                RuntimeEnvironment.getApplication(), LoginScreenEntryPoint.WelcomeScreen, true, false, false, false)).setup();
        assertTrue(click(login.get().findViewById(R.id.forgot_password_link)));
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                nextStartedActivity(ForgotPasswordActivity.class)).setup().get();
        assertTrue(click(forgot.findViewById(R.id.llCountryCode)));
        CountrySearchActivity countries = Robolectric.buildActivity(CountrySearchActivity.class,
                nextStartedActivity(CountrySearchActivity.class)).setup().get();
        ViewGroup index = countries.findViewById(R.id.sideIndex);
        // The index gets its letters only after it is shown, so the test waits for it to be shown
        // and to have children.
        waitUntil("the side index's letters", () -> seen(index) && index.getChildCount() > 0);
        // The index's last child holds the letter shown at its foot.
        String lastLetter = ((TextView) index.getChildAt(index.getChildCount() - 1)).getText().toString();

        // Down event at the horizontal middle and at height minus 1, the lowest pixel row inside
        // the index; for a 400-pixel-high index that is y = 399.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, index.getWidth() / 2f, index.getHeight() - 1, 0);
        index.dispatchTouchEvent(down);
        // The selected letter shows as soon as the finger goes down, with no need to idle first.
        assertEquals(lastLetter, ((TextView) countries.findViewById(R.id.selectedIndex)).getText().toString());
        ListView list = countries.findViewById(R.id.countries_list);
        // Idling the main looper runs the list's pending scroll before the visible positions are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean letterShown = false;
        // Checks every visible row; one country whose name starts with the letter is enough.
        for (int row = list.getFirstVisiblePosition(); row <= list.getLastVisiblePosition(); row++) {
            letterShown |= ((Country) list.getItemAtPosition(row)).getName().startsWith(lastLetter);
        }
        assertTrue("a country of " + lastLetter + " in the list", letterShown);
    }
}
