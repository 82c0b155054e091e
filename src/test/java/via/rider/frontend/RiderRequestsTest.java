/*
 * Checks each rider request end to end against a local RideServer that is started fresh for every
 * test, with ViaInfra pointed at its base URL. Requests report back only through their success and
 * error callbacks, which store into AtomicReferences. await polls those references while running
 * the main looper's queue, so posted callbacks actually run. signUp creates the account whose
 * credentials the later login, proposal, accept, cancel and heartbeat calls reuse. heartBeat goes
 * through the HeartBeatManager singleton and then reads the ride status it has kept.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.RideRequest;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.GetProposalsRequest;
import via.rider.frontend.request.LoginRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.frontend.response.ProposalResponse;
import via.rider.infra.ViaInfra;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.HeartBeatManager;

/** Requests (and the HeartBeatManager's heartbeats) go through the NetworkModule to the stand-in ride server and come back parsed, on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RiderRequestsTest {

    /**
     * Replaced before each test and stopped after it, so no account or ride carries over between
     * tests.
     */
    private RideServer server;
    /**
     * Shared by every request in the class; the same values are sent on each call.
     */
    private final ClientInfo clientInfo = new ClientInfo("rider", "1.0", "android", "15", "robolectric", "device-1", "en_US", 0L);
    /**
     * Sent as the rider's location with sign-up and login.
     */
    private final LatLng origin = new LatLng(52.3759, 9.7320);

    @Before
    public void startServer() throws Exception {
        // Started before ViaInfra because the NetworkModule is built from this server's base URL.
        server = RideServer.start(0);
        // Restarts the infrastructure with the new server's URL, so each request in this test
        // reaches this test's server.
        ViaInfra.start(RuntimeEnvironment.getApplication(),
                new NetworkModule.Builder(server.getBaseUrl(), ViaApi.class).build());
    }

    @After
    public void stopServer() {
        // Frees the server so the next test's @Before can start its own.
        server.stop();
    }

    /**
     * Polls at most 500 times with 10 ms sleeps, so it gives up after about 5 s and returns null,
     * leaving the caller's assert to fail. Each pass idles the main looper, which runs callbacks
     * posted there; without it a response would never be delivered.
     */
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
        // The error callback throws inside the looper run that await triggers, so a failed sign-up
        // fails the test rather than timing out.
        new CreateAccountRequest(rider, clientInfo, 1L, origin, created::set, error -> { throw new AssertionError(error); }, "email_password").send();
        // Returns null if the server did not answer in time.
        return await(created);
    }

    @Test
    public void signedUpRiderLogsInAndResponseComesOnMainThread() throws Exception {
        CreateAccountResponse created = signUp("ada@rider.example", "secret1");
        assertNotNull(created);
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        new LoginRequest("ada@rider.example", "secret1", null, clientInfo, origin, response -> {
            // Records the thread that delivers the response; the assert below requires it to be
            // the main looper's thread.
            thread.set(Thread.currentThread());
            login.set(response);
        }, error -> { throw new AssertionError(error); }).send();
        assertNotNull(await(login));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        // Login must return the same account the sign-up created.
        assertEquals(created.getWhoAmI().getId(), login.get().getWhoAmI().getId());
    }

    @Test
    public void wrongPasswordComesBackAsAuthError() throws Exception {
        // The account exists, so the failure below can only come from the wrong password.
        signUp("bob@rider.example", "right-one");
        AtomicReference<APIError> failure = new AtomicReference<>();
        new LoginRequest("bob@rider.example", "wrong-one", null, clientInfo, origin,
                response -> { throw new AssertionError("logged in with a wrong password"); }, failure::set).send();
        // The failure reaches the error callback as the AuthError subclass of APIError.
        assertTrue(await(failure) instanceof AuthError);
    }

    private RideStatus heartBeat(AuthCredentials credentials) throws InterruptedException {
        AtomicReference<HeartBeatResponse> beat = new AtomicReference<>();
        // The HeartBeatManager singleton keeps the last ride status, so that status is read only
        // after the response has arrived.
        HeartBeatManager.getInstance().sendHeartBeat(RuntimeEnvironment.getApplication(), credentials, true, clientInfo,
                null, null, false, null, beat::set, error -> { throw new AssertionError(error); });
        assertNotNull(await(beat));
        return HeartBeatManager.getInstance().getRideStatus();
    }

    @Test
    public void bookedProposalIsTheRideHeartbeatsReportUntilCancelled() throws Exception {
        // The new account's identity serves as the credentials for every later ride call.
        AuthCredentials rider = signUp("cy@rider.example", "pw-123456").getWhoAmI();
        RideRequest request = new RideRequest(rider.getId(),
                new EnteredLocation(new LatLng(52.3745, 9.7386), "Georgstraße 10", "Georgstraße 10", false),
                new EnteredLocation(new LatLng(52.3780, 9.7475), "Königstraße 7", "Königstraße 7", false),
                2, null, null, null, null);
        AtomicReference<ProposalResponse> proposals = new AtomicReference<>();
        new GetProposalsRequest(rider, rider.getId(), request, null, clientInfo, false, false, null,
                false, true, false, false, false, false, proposals::set, error -> { throw new AssertionError(error); }).send();
        // The offered proposal's id is what the accept request books.
        Long proposalId = await(proposals).getProposal().getProposalId();

        AtomicReference<AcceptProposalResponse> accepted = new AtomicReference<>();
        new AcceptProposalRequest(rider, null, proposalId, null, clientInfo, null, null, null,
                accepted::set, error -> { throw new AssertionError(error); }).send();
        Long rideId = await(accepted).getRideDetails().getRideId();
        // Once the proposal is accepted, a heartbeat reports the ride as ACCEPTED.
        assertEquals(RideStatus.ACCEPTED, heartBeat(rider));

        AtomicReference<CancelRideResponse> cancelled = new AtomicReference<>();
        new CancelRideRequest(rider, rider.getId(), rideId, clientInfo, null,
                cancelled::set, error -> { throw new AssertionError(error); }).send();
        assertNotNull(await(cancelled));
        // After the cancellation, a heartbeat reports no ride status at all.
        assertNull(heartBeat(rider));
    }
}
