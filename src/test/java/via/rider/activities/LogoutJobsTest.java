package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.MainActionsRepository;

/** The log-out jobs (JOBS.md §2, 8–9) run through the app's screens against the stand-in ride server. */
public class LogoutJobsTest extends AppTestBase {

    /** The stand-in server lives as long as the test run, so each test signs up a rider of its own. */
    private static int riders;

    private final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);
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

    /** Job 8: log out from the profile screen, confirmed in the dialog, ends the session on the server. */
    @Test
    public void confirmedLogoutEndsTheSession() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.tvName);
        waitUntil("the profile to show the rider's name", () -> name.getText().toString().contains("Lou"));

        profile.findViewById(R.id.btnLogout).performClick();
        waitUntil("the logout confirmation", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing();
        });
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the profile screen to close", profile::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(MainActionsRepository.getInstance(profile).isInLogOutFlow());
        assertTrue(accountErrorWithOldSession() instanceof AuthError);
    }
}
