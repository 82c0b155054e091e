/*
 * Books a one-time ride a day ahead through the booking request. It then opens the next-rides
 * screen and checks the listing, the cancel flow and a move to another slot against the rides the
 * server holds. One test instead opens the screen with no active network and checks only its tab
 * check boxes. Screens reached by a click are built from the intent they were started with, and
 * the picker's result is handed back with receiveResult so that the list can refresh.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.location.EnteredLocation;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.AccountContext;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.request.BookRecurringPrescheduledRideRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.model.NavigationDrawerItem;

/** Upcoming rides (JOBS.md §2, 19): a ride booked ahead shows on the next-rides screen, is cancelled from it or moved to another slot. */
public class NextRidesJobsTest extends AppTestBase {

    /** Books a single ride for tomorrow from Georgstraße to Königstraße, as the proposal's booking does. */
    private long bookAhead(AuthCredentials rider) {
        // Times are epoch seconds: at 1,000,000 seconds now, pickup is 1,000,000 + 86,400 =
        // 1,086,400. The second time given to the ride is 900 seconds later.
        long pickup = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + TimeUnit.DAYS.toSeconds(1);
        PrescheduledRecurringSeriesRideDetails ride = new PrescheduledRecurringSeriesRideDetails(pickup, pickup + 900,
                "pickup", null, null, null, null);
        PrescheduledRecurringSeriesDetails series = new PrescheduledRecurringSeriesDetails(
                new EnteredLocation(new LatLng(52.3745, 9.7386), "Georgstraße 10", "Georgstraße 10", false),
                new EnteredLocation(new LatLng(52.3780, 9.7475), "Königstraße 7", "Königstraße 7", false),
                1, RecurringType.OT, Collections.emptyList(), null, Collections.emptyList());
        AtomicReference<PrescheduledRecurringRideResponse> booked = new AtomicReference<>();
        // The error callback throws AssertionError, and the wait below ends only once the success
        // callback has filled the reference.
        new BookRecurringPrescheduledRideRequest(rider, 1L, null, null, ride, series, null, null, clientInfo, null, null,
                new AccountContext(null), booked::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the booking", () -> booked.get() != null);
        // Returns the pickup second, so the caller can compare the moved ride's slot with it.
        return pickup;
    }

    /** Job 19 offline: the screen opens with no list, and its tabs still switch between the day's rides and all rides. */
    @Test
    public void screenOpenedOfflineSwitchesItsTabs() {
        signedInRider("offline-next@rider.example");
        // With a null active network the ConnectivityManager reports no connection. This is set
        // before the screen is built, so the screen starts offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Built without an intent, so Robolectric supplies a default one.
        MyNextJourneysActivity screen = Robolectric.buildActivity(MyNextJourneysActivity.class).setup().get();

        // Each tab click must check its own box. Only the check boxes are asserted, not any list
        // content.
        click(screen.findViewById(R.id.rlAllRides));
        assertTrue(((CheckBox) screen.findViewById(R.id.cbCalendarAllRides)).isChecked());
        click(screen.findViewById(R.id.llCalendarDayRides));
        assertTrue(((CheckBox) screen.findViewById(R.id.cbCalendarDayRides)).isChecked());
    }

    /** Job 19: the booked ride is listed; its cancel button, confirmed, removes it on the server and from the list. */
    @Test
    public void bookedRideShowsAndIsCancelled() {
        AuthCredentials rider = signedInRider("next@rider.example");
        bookAhead(rider);
        // Confirms the booking reached the server before the screen opens, so an empty list
        // afterwards points at the screen.
        assertEquals(1, server().scheduledRides(rider.getId()).size());

        MyNextJourneysActivity screen = Robolectric.buildActivity(MyNextJourneysActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.prescheduledRides);
        waitUntil("the booked ride to be listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Rows are read after switching to the all-rides tab, because the adapter count alone does
        // not show that a row was laid out.
        click(screen.findViewById(R.id.rlAllRides));
        assertEquals(1, list.getChildCount());
        TextView status = list.getChildAt(0).findViewById(R.id.tvRideStatus);
        assertEquals("Booked", status.getText().toString());

        // The cancel button sits in the single listed row, and clicking it only opens the
        // confirmation dialog.
        click(list.getChildAt(0).findViewById(R.id.btnRideCancel));
        waitUntil("the cancel confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));

        // The server is checked first, then the list, which must drop the row once the cancel has
        // gone through.
        waitUntil("the ride to be cancelled on the server", () -> server().scheduledRides(rider.getId()).isEmpty());
        waitUntil("the ride to leave the list", () -> list.getAdapter().getItemCount() == 0);
    }

    /**
     * Job 19: from the map's side menu the booked ride is edited: SchedulePickerActivity offers the server's slots from the
     * ride's time, the time wheel turned one slot on and "update" move the ride there on the server, and the list shows it.
     */
    @Test
    public void bookedRideIsMovedToTheChosenSlot() {
        AuthCredentials rider = signedInRider("move@rider.example");
        long booked = bookAhead(rider);
        // The screen is reached through the map's side menu, so its intent is the one that the
        // menu item recorded.
        click(menuItem(startedMap(), NavigationDrawerItem.SCHEDULED_RIDES));
        MyNextJourneysActivity screen = Robolectric.buildActivity(MyNextJourneysActivity.class, nextStartedActivity(MyNextJourneysActivity.class))
                .setup().get();
        RecyclerView list = screen.findViewById(R.id.prescheduledRides);
        waitUntil("the booked ride to be listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        click(screen.findViewById(R.id.rlAllRides));
        // The row's time text before the move, compared at the end to see the list refresh.
        String before = ((TextView) list.getChildAt(0).findViewById(R.id.tvRideTime)).getText().toString();

        click(list.getChildAt(0).findViewById(R.id.btnRideEdit));
        // The request intent is kept because receiveResult below must be given the same intent to
        // deliver the result to this request.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, edit).setup().get();
        // The wait ends once the scheduler view is VISIBLE, which the test takes as the slots
        // having loaded.
        waitUntil("the slots", () -> picker.findViewById(R.id.rlSchedulerView).getVisibility() == View.VISIBLE);
        // Child 1 of the picker group is used as the time wheel, and raising its value by one
        // selects the next slot.
        NumberPicker time = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.tpSchedulePicker)).getChildAt(1);
        time.setValue(time.getValue() + 1);
        click(picker.findViewById(R.id.btnSetPickupTime));
        waitUntil("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The confirmation's button must read Got it. Clicking it is what lets the picker finish.
        TextView gotIt = ShadowDialog.getLatestDialog().findViewById(R.id.btnGotIt);
        assertEquals("Got it", gotIt.getText().toString());
        click(gotIt);
        waitUntil("the picker to close", picker::isFinishing);
        // The picker's result code and data go back to the list screen, as Android would deliver
        // them when the picker closes.
        shadowOf(screen).receiveResult(edit, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The server holds rides as maps, and the slot time sits under the series ride details.
        Map<String, Object> moved = server().scheduledRides(rider.getId()).get(0);
        long pickup = (Long) ((Map<?, ?>) moved.get("prescheduled_recurring_series_ride_details")).get("opening_time_slots_ts");
        // The slot must lie on a 900-second boundary and after the booked pickup. For a booking at
        // 1,086,400, a slot of 1,087,200 (1208 × 900) passes both checks.
        assertEquals(0, pickup % 900);
        assertTrue("moved from its time to the next slot", pickup > booked);
        // The list must show one row whose time text differs from the one read before the edit.
        waitUntil("the list to show the moved ride", () -> list.getChildCount() == 1
                && !before.equals(((TextView) list.getChildAt(0).findViewById(R.id.tvRideTime)).getText().toString()));
    }
}
