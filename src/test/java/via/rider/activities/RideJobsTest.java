package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.repository.RideRepository;

/** The booked ride's screens: waiting for a driver and cancelling the request. */
public class RideJobsTest extends AppTestBase {


    /** What the server's heartbeat reports for the rider now. */
    private HeartBeatResponse heartBeat(AuthCredentials rider) {
        AtomicReference<HeartBeatResponse> beat = new AtomicReference<>();
        new HeartBeatRequest(rider, rider.getId(), Collections.emptyList(), clientInfo, null, null, false, 10000L,
                beat::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the heartbeat", () -> beat.get() != null);
        return beat.get();
    }

    @Test
    public void cancellingWhileSearchingCancelsTheBookedRide() {
        AuthCredentials rider = signedInRider("search@rider.example");
        Long rideId = bookedRide(rider).getRideDetails().getRideId();
        assertNotNull(heartBeat(rider).getCurrentRideDetails());
        new RideRepository(RuntimeEnvironment.getApplication()).save(rideId);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchingForDriverActivity.class)
                .putExtra("isViaVanWaitingForDriver", true)
                .putExtra("isArtificialWait", true)
                .putExtra("pickupLocation", "Georgstraße 10");
        ActivityController<SearchingForDriverActivity> searching = Robolectric.buildActivity(SearchingForDriverActivity.class, intent).setup();
        SearchingForDriverActivity activity = searching.get();

        activity.findViewById(R.id.tvCancelRide).performClick();
        waitUntil("the cancel dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the screen to finish", activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull("the server no longer reports the ride", heartBeat(rider).getCurrentRideDetails());
    }
}
