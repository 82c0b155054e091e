package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.CredentialsRepository;

/** Payments and purchases (jobs 40 and 41 so far), through the job's own screen, against the stand-in ride server. */
public class PaymentJobsTest extends AppTestBase {

    private final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);

    /** A rider signed up on the server whose credentials the app keeps, as after sign-up. */
    private AuthCredentials signIn(String email) {
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo rider = new RiderInfo(new PersonName("Pat", "Rider", null),
                new ContactDetails(email, null, null, false, false), "secret-1", null, 1L, null, null, null, null);
        new CreateAccountRequest(rider, clientInfo, 1L, new LatLng(52.3759, 9.7320), created::set,
                error -> { throw new AssertionError(error); }, "email_password").send();
        waitUntil("the account to be created", () -> created.get() != null);
        AuthCredentials credentials = created.get().getWhoAmI();
        new CredentialsRepository(RuntimeEnvironment.getApplication()).saveCredentials(credentials.getId(), credentials.getAuthToken());
        return credentials;
    }

    private GetAccountResponse account(AuthCredentials credentials) {
        AtomicReference<GetAccountResponse> account = new AtomicReference<>();
        new GetAccountRequest(credentials, credentials.getId(), clientInfo, false, account::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the account", () -> account.get() != null);
        return account.get();
    }

    private static AlertDialog nextDialog(Dialog previous) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != previous && dialog instanceof AlertDialog && dialog.isShowing()) {
                found[0] = (AlertDialog) dialog;
                return true;
            }
            return false;
        });
        return found[0];
    }

    private static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? String.valueOf(message.getText()) : null;
    }

    /** Job 40: picks the week pass on ViaPassActivity, confirms, and returns the dialog that follows. */
    private AlertDialog buyWeekPass(ViaPassActivity activity) {
        waitUntil("the pass options", () -> {
            RecyclerView list = activity.findViewById(R.id.subscription_options_list);
            return list != null && list.isShown() && list.getChildCount() > 0;
        });
        RecyclerView list = activity.findViewById(R.id.subscription_options_list);
        list.getChildAt(0).performClick();
        waitUntil("the purchase button", () -> {
            View buy = activity.findViewById(R.id.btnPurchaseSubscription);
            return buy != null && buy.isShown() && buy.isEnabled();
        });
        activity.findViewById(R.id.btnPurchaseSubscription).performClick();
        AlertDialog confirm = nextDialog(null);
        assertEquals("Buy the week pass for €15.00?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return nextDialog(confirm);
    }

    @Test
    public void job40_passPurchaseIsRefusedByDefault() {
        AuthCredentials rider = signIn("pass@rider.example");
        ViaPassActivity activity = Robolectric.buildActivity(ViaPassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViaPassActivity.class)).setup().get();

        AlertDialog refusal = buyWeekPass(activity);
        System.out.println("Refusal shown: " + message(refusal));
        assertTrue(message(refusal), message(refusal).contains("not accepted"));
        assertNull(account(rider).getRiderAccount().getActiveSubscription());
    }

    @Test
    public void job41_rideCreditPurchaseIsRefusedByDefault() {
        AuthCredentials rider = signIn("credit@rider.example");
        RideCreditActivity activity = Robolectric.buildActivity(RideCreditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RideCreditActivity.class)).setup().get();

        waitUntil("the credit options", () -> {
            ViewGroup options = activity.findViewById(R.id.llCreditOptions);
            return options != null && options.isShown() && options.getChildCount() > 0;
        });
        TextView balance = activity.findViewById(R.id.tvRideCreditBalance);
        assertEquals("€0.00", String.valueOf(balance.getText()));
        ViewGroup options = activity.findViewById(R.id.llCreditOptions);
        options.getChildAt(0).performClick();
        AlertDialog confirm = nextDialog(null);
        assertEquals("Buy €20.00 of ride credit?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog refusal = nextDialog(confirm);
        System.out.println("Refusal shown: " + message(refusal));
        assertTrue(message(refusal), message(refusal).contains("not accepted"));
        assertEquals("€0.00", String.valueOf(balance.getText()));
        assertEquals("€0.00", account(rider).getRiderAccount().getAccountBalance().getBalanceAsString());
    }
}
