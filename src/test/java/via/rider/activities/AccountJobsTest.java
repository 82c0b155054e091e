/*
 * Drives the rider's account and profile screens under Robolectric and checks each change by
 * reading the account back from the server rather than from the screen. Before every test, signIn
 * creates a new rider with CreateAccountRequest and saves its id and token through
 * CredentialsRepository, so the screens opened afterwards act as that rider. Requests report
 * through callbacks into AtomicReferences, and the test waits until the reference is set before
 * reading it. Any APIError becomes an AssertionError through fail, and the static counter riders
 * keeps each test's email and phone apart from those of earlier tests.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.repository.CredentialsRepository;

/** Account & profile jobs (JOBS.md §2, 31–37) run through the app's screens against the stand-in ride server. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Every rider is signed up with this password, and changedPasswordLogsIn types it as the
     * current password, so both uses depend on it staying the same.
     */
    private static final String PASSWORD = "secret-1";
    /** The stand-in server lives as long as the test run, so each test signs up a rider of its own. */
    private static int riders;

    /**
     * The one ClientInfo sent with every request in these tests.
     */
    private final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);
    private final LatLng origin = new LatLng(52.3759, 9.7320);
    /**
     * Set by signIn; its id and auth token authenticate accountOnServer, and its id is compared
     * with the id returned by the login in changedPasswordLogsIn.
     */
    private AuthCredentials rider;
    /**
     * Derived from the rider counter; the mailing-list test expects it in the confirmation dialog,
     * and the password test logs in with it.
     */
    private String email;

    /** A signed-in rider: the account is made on the server and its credentials stored as login stores them. */
    @Before
    public void signIn() {
        int number = ++riders;
        email = "ada" + number + "@rider.example";
        // Stays null until the success callback sets it, which is the condition waitUntil checks.
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo info = new RiderInfo(new PersonName("Ada", "Rider", null),
                new ContactDetails(email, "+495110000" + number, null, false, false), PASSWORD, null, 1L, null, null, null, null);
        // On success the callback fills created; on an APIError, fail throws, so a refused sign-up
        // stops the test here.
        new CreateAccountRequest(info, clientInfo, 1L, origin, created::set, AccountJobsTest::fail, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        // getWhoAmI supplies the credentials (id and auth token) that the later requests and the
        // stored login use.
        rider = created.get().getWhoAmI();
        // Storing the credentials the way login stores them makes the app's screens start as this
        // signed-in rider.
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.getId(), rider.getAuthToken());
    }

    /**
     * Used as the error callback of every request here, so a server error fails the test and
     * carries the APIError as the assertion's detail.
     */
    private static void fail(APIError error) {
        throw new AssertionError(error);
    }

    /**
     * Fetches the account with the rider's own credentials, so each assertion checks what the
     * server holds and not what a screen shows.
     */
    private GetAccountResponse accountOnServer() {
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        new GetAccountRequest(rider, rider.getId(), clientInfo, false, account::set, AccountJobsTest::fail).send();
        waitUntil("the account from the server", () -> account.get() != null);
        return account.get();
    }

    /** The profile screen, once it has shown the account it fetched. */
    private ActivityController<ProfileActivity> openProfile() {
        // Robolectric's setup runs the activity through create, start and resume. The name appears
        // only after the account has been fetched, so the wait for "Ada" (the first name given in
        // signIn) shows the screen has loaded.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        TextView name = profile.get().findViewById(R.id.tvName);
        waitUntil("the profile to show the rider's name", () -> name.getText().toString().contains("Ada"));
        return profile;
    }

    /** Job 31: the name edited from the profile screen is saved on the server. */
    @Test
    public void editedNameIsSavedOnTheServer() {
        ActivityController<ProfileActivity> profile = openProfile();
        click(profile.get().findViewById(R.id.llName));
        // In Robolectric, startActivity only records the intent, so the edit screen is built by
        // hand from the intent the name row started.
        Intent editIntent = nextStartedActivity(EditAccountInfoActivity.class);

        EditAccountInfoActivity edit = Robolectric.buildActivity(EditAccountInfoActivity.class, editIntent).setup().get();
        type(edit.findViewById(R.id.first_name), "Adelheid");
        click(edit.findViewById(R.id.btnAction));
        // The edit screen finishes once the save has gone through; reading the server before then
        // could still return the old name.
        waitUntil("the edit screen to close after saving", edit::isFinishing);

        assertEquals("Adelheid", accountOnServer().getRiderAccount().getRiderProfile().getName().getFirstName());
        pressBackArrow(profile.get());
    }

    /** Job 31, phone: the number of another account is refused (the app sends it in its national form and in E.164) by the server; no code is sent. */
    @Test
    public void phoneOfAnotherAccountIsRefused() {
        // A second account holding the phone number that the signed-in rider will then try to
        // claim.
        AtomicReference<CreateAccountResponse> other = new AtomicReference<>();
        RiderInfo info = new RiderInfo(new PersonName("Ben", "Other", null),
                new ContactDetails("ben" + riders + "@rider.example", "+4951155529999", null, false, false), PASSWORD, null, 1L, null, null, null, null);
        new CreateAccountRequest(info, clientInfo, 1L, origin, other::set, AccountJobsTest::fail, "email_password").send();
        waitUntil("the other account to be created", () -> other.get() != null);
        ActivityController<ProfileActivity> profile = openProfile();
        // the phone row: the country code, then the national number (the country code once)
        assertEquals("+49 5110000" + riders, ((TextView) profile.get().findViewById(R.id.country_phone_code)).getText() + " "
                + ((TextView) profile.get().findViewById(R.id.cell_phone)).getText());
        // The phone row opens the same edit screen as the name row, and its recorded intent is
        // used to build it.
        click(profile.get().findViewById(R.id.llPhoneNumber));
        EditAccountInfoActivity edit = Robolectric.buildActivity(EditAccountInfoActivity.class,
                nextStartedActivity(EditAccountInfoActivity.class)).setup().get();

        // The national part of Ben's number, +4951155529999; the screen puts +49 in front of it,
        // so it matches the other account.
        type(edit.findViewById(R.id.cell_phone), "51155529999");
        click(edit.findViewById(R.id.btnAction));

        // The refusal arrives as a dialog, so the test waits for one to be shown.
        waitUntil("the server's refusal", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This phone number belongs to another account", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // After the refusal the edit screen stays open.
        assertFalse(edit.isFinishing());
        // No verification code was issued for the refused number, so no SMS went out.
        assertEquals(null, server().getIssuedVerificationCode("+4951155529999"));
        // button1 is the dialog's positive button; the dialog is dismissed before backing out of
        // the edit screen.
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        pressBackArrow(edit);
    }

    /** Job 31, new phone: verified by the code sent to it, it is the account's phone in the E.164 form that phone sign-in looks up. */
    @Test
    public void newPhoneVerifiedIsTheAccountsPhone() {
        // Different for each test through the counter; with riders = 1 this is +495115553001.
        String phone = "+49511555300" + riders;
        ActivityController<ProfileActivity> profile = openProfile();
        click(profile.get().findViewById(R.id.llPhoneNumber));
        EditAccountInfoActivity edit = Robolectric.buildActivity(EditAccountInfoActivity.class,
                nextStartedActivity(EditAccountInfoActivity.class)).setup().get();
        // substring(3) drops "+49", so the national part, 5115553001 in the example above, is
        // typed and the screen supplies the country code.
        type(edit.findViewById(R.id.cell_phone), phone.substring(3));
        click(edit.findViewById(R.id.btnAction));
        // A new number is not saved at once: saving it starts the verification screen, whose
        // intent is captured here.
        EnterVerificationCodeActivity verify = Robolectric.buildActivity(EnterVerificationCodeActivity.class,
                nextStartedActivity(EnterVerificationCodeActivity.class)).setup().get();

        // The code is read from the server and typed into the first child of the code input. The
        // screen then closes on its own, with no button clicked.
        type((EditText) ((android.view.ViewGroup) verify.findViewById(R.id.inputCodeView)).getChildAt(0),
                server().getIssuedVerificationCode(phone));
        waitUntil("the verification screen to close after saving", verify::isFinishing);

        // The number must be stored on the server in E.164 form, the form that phone sign-in looks
        // up.
        assertEquals(phone, accountOnServer().getRiderAccount().getRiderProfile().getContact().getPhoneDetails().getE164Format());
    }

    /** Job 32: resending the verification email from the profile screen reaches the server. */
    @Test
    public void resentVerificationEmailIsRecordedByTheServer() {
        ActivityController<ProfileActivity> profile = openProfile();
        TextView message = profile.get().findViewById(R.id.tvEmailVerificationMessage);
        click(profile.get().findViewById(R.id.btnResendEmail));
        String resent = profile.get().getString(R.string.email_verification_resent);
        // contentEquals compares the resent message with the view's CharSequence text, so the wait
        // ends once the profile shows the resend as done.
        waitUntil("the profile to show the email as resent", () -> resent.contentEquals(message.getText()));

        // Resending leaves the server's email verification in the PENDING state.
        assertEquals(VerificationState.PENDING, accountOnServer().getRiderAccount().getEmailVerificationState().getState());
    }

    /** Job 33: opting in to the mailing list on the profile screen (the map's side menu) is held by the server, which tells so. */
    @Test
    public void mailingListOptInIsHeldByTheServer() {
        // The profile is reached from the map's side menu instead of through openProfile, so
        // ProfileActivity is built from the intent that the menu item started.
        click(menuItem(startedMap(), via.rider.model.NavigationDrawerItem.EDIT_PROFILE));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, nextStartedActivity(ProfileActivity.class)).setup().get();
        CompoundButton toggle = profile.findViewById(R.id.subcribeEmailToggle);
        // The toggle is checked only after the account has loaded; for a new rider it starts off.
        waitUntil("the profile to show the rider's name", () -> ((TextView) profile.findViewById(R.id.tvName)).getText().toString().contains("Ada"));
        assertTrue(toggle.isShown());
        assertFalse(toggle.isChecked());
        click(toggle);
        // The server's answer arrives as a dialog, and its message names the rider's email.
        waitUntil("the profile to confirm the change", () -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });
        assertEquals("News will be sent to " + email, ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        assertTrue(accountOnServer().getRiderAccount().getRiderProfile().getContact().isSubscribedToMailingList());
    }

    /** Job 34: turning on the wheelchair-accessible (WAV) toggle on the profile screen is held by the server. */
    @Test
    public void wavToggleIsHeldByTheServer() {
        ActivityController<ProfileActivity> profile = openProfile();
        CompoundButton toggle = profile.get().findViewById(R.id.wavToggle);
        // The toggle's container is shown only once the account has loaded, so the test waits for
        // it before clicking.
        waitUntil("the profile to show the WAV toggle", () -> profile.get().findViewById(R.id.rlWavToggleContainer).isShown());
        click(toggle);
        // The wait ends only when the toggle is both checked and enabled.
        waitUntil("the profile to show the account after the change", () -> toggle.isEnabled() && toggle.isChecked());

        assertTrue(accountOnServer().getRiderAccount().getRiderProfile().isWavRequired());
    }

    /** Job 35: after changing the password (the profile screen's link), logging in with the new one works. */
    @Test
    public void changedPasswordLogsIn() {
        // The change-password link on a loaded profile opens ChangePasswordActivity, which is
        // built from the recorded intent.
        click(openProfile().get().findViewById(R.id.change_password_link));
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                nextStartedActivity(ChangePasswordActivity.class)).setup().get();
        type(activity.findViewById(R.id.etCurrentPassword), PASSWORD);
        type(activity.findViewById(R.id.etNewPassword), "new-secret-2");
        type(activity.findViewById(R.id.etConfirmPassword), "new-secret-2");
        // The toolbar button submits the three fields.
        click(activity.findViewById(R.id.toolbar_button));
        // A dialog being shown marks that the change has finished.
        waitUntil("the password-changed message", () -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        });

        // The login is sent as a request and not through the screen. Getting the same rider id
        // back proves the new password belongs to the same account.
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        new LoginRequest(email, "new-secret-2", null, clientInfo, origin, login::set, AccountJobsTest::fail).send();
        waitUntil("login with the new password", () -> login.get() != null);
        assertEquals(rider.getId(), login.get().getWhoAmI().getId());
    }
}
