package via.rider.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.LogoutRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.repository.CredentialsRepository;
import via.rider.model.NavigationDrawerItem;
import via.rider.refactoring.activity.MapActivityNew;

/** The log-out jobs (JOBS.md §2, 8–9) run through the app's screens against the stand-in ride server. */
public class LogoutJobsTest extends AppTestBase {

    /** The stand-in server lives as long as the test run, so each test signs up a rider of its own. */
    private static int riders;

    private AuthCredentials rider;

    /** A signed-in rider: the account is made on the server and its credentials stored as login stores them. */
    @Before
    public void signIn() {
        int number = ++riders;
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo info = new RiderInfo(new PersonName("Lou", "Rider", null),
                new ContactDetails("lou" + number + "@rider.example", "+495110100" + number, null, false, false),
                "secret-1", null, 1L, null, null, null, null);
        new CreateAccountRequest(info, clientInfo, 1L, new LatLng(52.3759, 9.7320), created::set,
                e -> { throw new AssertionError(e); }, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        rider = created.get().getWhoAmI();
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(rider.getId(), rider.getAuthToken());
    }

    /** Whether the server still takes the rider's old session (false once it has logged the session out). */
    private APIError accountErrorWithOldSession() {
        AtomicReference<Object> answer = new AtomicReference<>();
        new GetAccountRequest(rider, rider.getId(), clientInfo, false, answer::set, answer::set).send();
        waitUntil("the server's answer to the old session", () -> answer.get() != null);
        return answer.get() instanceof APIError ? (APIError) answer.get() : null;
    }

    /**
     * Job 8: log out from the map's Account screen, confirmed in the dialog: the session ends on the server and on the
     * device, and the welcome screen shows.
     */
    @Test
    public void confirmedLogoutEndsTheSessionAndShowsTheWelcomeScreen() {
        Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        ActivityController<MapActivityNew> mapScreen = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup();
        MapActivityNew map = mapScreen.get();
        click(menuItem(map, NavigationDrawerItem.EDIT_PROFILE));
        Intent opened = nextStartedActivity(ProfileActivity.class);
        // as Android runs it: the map pauses, the profile screen comes up and the map, covered, stops
        mapScreen.pause();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        mapScreen.stop();
        TextView name = profile.findViewById(R.id.tvName);
        waitUntil("the profile to show the rider's name", () -> name.getText().toString().contains("Lou"));

        click(profile.findViewById(R.id.btnLogout));
        waitUntil("the logout confirmation", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing();
        });
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the profile screen to close", profile::isFinishing);
        // the map comes back (restart and start) and gets the result just before it resumes
        mapScreen.restart();
        shadowOf(map).receiveResult(opened, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        mapScreen.resume();

        // HomeActivity is started once (each start clears the task, so the last one is what the rider sees)
        Intent homeIntent = nextStartedActivity(HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("HomeActivity started again", HomeActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        waitUntil("the welcome screen's Get started button", () -> {
            View button = home.get().findViewById(R.id.btnGetStarted);
            return button != null && button.isShown();
        });
        assertTrue(map.isFinishing());
        assertFalse(new CredentialsRepository(RuntimeEnvironment.getApplication()).getCredentials().isPresent());
        assertTrue(accountErrorWithOldSession() instanceof AuthError);
    }

    /** A session the server no longer takes: the map's heartbeat gets the auth error and the app goes to its login. */
    @Test
    public void refusedSessionOnTheMapLeadsToTheLogin() {
        MapActivityNew map = startedMap();
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        new LogoutRequest(rider, 1L, clientInfo, loggedOut::set, loggedOut::set).send();
        waitUntil("the session to end on the server", () -> loggedOut.get() != null);

        assertTrue(nextStartedActivity(HomeActivity.class).getBooleanExtra("is_login", false));
        assertTrue(map.isFinishing());
    }
}
