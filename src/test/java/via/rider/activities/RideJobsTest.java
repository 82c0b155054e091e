/*
 * Checks that cancelling from the searching-for-driver screen cancels the rider's booked ride. A
 * signed-in rider books a pending ride, its proposal id is stored on the device, and a heartbeat
 * confirms the server is searching. The map is started and the searching screen is built from the
 * intent it launched. Closing that screen and confirming the dialog must finish it with a
 * cancelled result, and a fresh heartbeat must show neither a pending search nor a current ride.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.repository.RideProposalRepository;

/** The booked ride's screens: waiting for a driver and cancelling the request. */
public class RideJobsTest extends AppTestBase {


    /** Job 20 from the start: a rider whose pending booking the server is still searching a driver for is shown the searching screen, and cancels there. */
    @Test
    public void cancellingWhileSearchingCancelsTheBookedRide() {
        AuthCredentials rider = signedInRider("search@rider.example");
        // booked on this device, which keeps the booked proposal
        Long proposalId = bookedRide(rider, ProposalType.PENDING).getRideDetails().getProposal().getProposalId();
        new RideProposalRepository(RuntimeEnvironment.getApplication()).updateProposalId(proposalId);
        // Precondition: if the server were not already searching, the null checks at the end would
        // prove nothing.
        assertEquals(RideStatus.SEARCHING_FOR_DRIVER, heartBeat(rider).getPendingRideStatus());

        startedMap();
        // Built from the intent the map started, so the test fails if the map does not route to
        // this screen.
        SearchingForDriverActivity activity = Robolectric.buildActivity(SearchingForDriverActivity.class,
                nextStartedActivity(SearchingForDriverActivity.class)).setup().get();

        click(activity.findViewById(R.id.closeBtn));
        // The dialog appears asynchronously, so polling until it is a showing AlertDialog keeps
        // the cast and button lookup below from failing.
        waitUntil("the cancel dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Asked only after the screen finished, so the heartbeat reflects the server's state after
        // the cancel.
        HeartBeatResponse beat = heartBeat(rider);
        assertNull("the server no longer searches", beat.getPendingRideStatus());
        assertNull("nor has a ride", beat.getCurrentRideDetails());
    }
}
