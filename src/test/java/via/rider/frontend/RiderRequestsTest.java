package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.RideServer;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.ViaInfra;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.frontend.error.APIError;

/** Requests go through the NetworkModule to the stand-in ride server and come back parsed, on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiderRequestsTest {

    private RideServer server;
    private final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);
    private final LatLng origin = new LatLng(52.3759, 9.7320);

    @Before
    public void startServer() throws Exception {
        server = RideServer.start(0);
        ViaInfra.start(RuntimeEnvironment.getApplication(),
                new NetworkModule.Builder(server.getBaseUrl(), ViaApi.class).build());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    private CreateAccountResponse signUp(String email, String password) throws InterruptedException {
        AtomicReference<CreateAccountResponse> created = new AtomicReference<>();
        RiderInfo rider = new RiderInfo(new PersonName("Ada", "Rider", null),
                new ContactDetails(email, "+4951100000", null, false, false), password, null, 1L, null, null, null, null);
        new CreateAccountRequest(rider, clientInfo, 1L, origin, created::set, error -> { throw new AssertionError(error); }, "email_password").send();
        return await(created);
    }

    @Test
    public void signedUpRiderLogsInAndResponseComesOnMainThread() throws Exception {
        CreateAccountResponse created = signUp("ada@rider.example", "secret1");
        assertNotNull(created);
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        new LoginRequest("ada@rider.example", "secret1", null, clientInfo, origin, response -> {
            thread.set(Thread.currentThread());
            login.set(response);
        }, error -> { throw new AssertionError(error); }).send();
        assertNotNull(await(login));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(created.getWhoAmI().getId(), login.get().getWhoAmI().getId());
    }

    @Test
    public void wrongPasswordComesBackAsAuthError() throws Exception {
        signUp("bob@rider.example", "right-one");
        AtomicReference<APIError> failure = new AtomicReference<>();
        new LoginRequest("bob@rider.example", "wrong-one", null, clientInfo, origin,
                response -> { throw new AssertionError("logged in with a wrong password"); }, failure::set).send();
        assertTrue(await(failure) instanceof AuthError);
    }
}
