package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.HomeActivity;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.frontend.entity.auth.AuthCredentials;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AddEditCreditCardRequest;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.repository.RideRepository;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.statemachine.State;

/** Jobs 12-14 and 20: passengers, proposals, booking and the search for a driver on the map screen (MapActivityNew), from the app's start as a rider does. */
@Config(qualifiers = "w411dp-h891dp")
public class ProposalJobsTest extends AppTestBase {

    private static State<?> state() {
        return RiderStateMachine.getInstance().getState();
    }

    /** A rider who pays with the voucher HANNOVER-10, added as the app adds it. */
    private AuthCredentials riderWithVoucher(String email) {
        AuthCredentials rider = signedInRider(email);
        PaymentMethodForInit voucher = new PaymentMethodForInit(PaymentMethodType.VOUCHER, null);
        voucher.setVoucherCode("HANNOVER-10");
        AtomicReference<AddEditCreditCardResponse> added = new AtomicReference<>();
        new AddEditCreditCardRequest(rider, 1L, clientInfo, voucher, null, added::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the voucher", () -> added.get() != null);
        return rider;
    }

    /** The rider starts the app: the splash opens the map, whose pickup is found at the device's location. */
    private MapActivityNew openMap() {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
        waitUntil("the pickup's address", () -> state() instanceof SetOriginState
                && ((IdleStatePayload) state().getPayload()).getCorePayload().getOriginAddress() != null);
        // From here animations run at their length, frame by frame as the clock moves: the proposal's expiry timer is one.
        android.animation.ValueAnimator.setDurationScale(1f);
        ShadowChoreographer.setPaused(true);
        map.findViewById(R.id.rlReadOnlyDestinationAddress).performClick();
        return map;
    }

    /** In the dropoff search the rider types Königstraße and taps the place found: the sheet shows the proposals. */
    private static RecyclerView pickDestination(MapActivityNew map) {
        ((TextView) map.findViewById(R.id.etDestinationAddress)).setText("Königstraße");
        RecyclerView suggestions = map.findViewById(R.id.rvAddressSuggestions);
        waitUntil("the suggestion", () -> suggestions.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = suggestions.getAdapter();
        // the row as the list's adapter builds it (the sheet's placeholder rows leave the list no room to lay it out here)
        RecyclerView.ViewHolder row = adapter.createViewHolder(suggestions, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        row.itemView.performClick();
        waitUntil("the proposals", () -> state() instanceof ProposalsListState);
        RecyclerView proposals = (RecyclerView) ((ViewGroup) map.findViewById(R.id.llProposals)).getChildAt(1);
        waitUntil("the proposal rows", () -> proposals.getChildCount() >= 2);
        return proposals;
    }

    private static TextView bookButton(MapActivityNew map) {
        return (TextView) ((ViewGroup) map.findViewById(R.id.secondaryButtonLayout)).getChildAt(0);
    }

    /** Jobs 12 and 14: three more passengers on the counter, then the proposal's breakdown prices the four of them. */
    @Test
    public void job12_14_passengersCountedAndPricedInTheBreakdown() {
        signedInRider("breakdown@rider.example");
        MapActivityNew map = openMap();
        TextView count = map.findViewById(R.id.tvPassengersCount);
        for (int added = 1; added <= 3; added++) {
            String shown = String.valueOf(1 + added);
            map.findViewById(R.id.ivAddPassenger).performClick();
            waitUntil("the counter at " + shown, () -> shown.contentEquals(count.getText()));
        }
        assertTrue(map.findViewById(R.id.ivRemovePassenger).isEnabled());

        RecyclerView proposals = pickDestination(map);
        proposals.getChildAt(0).findViewById(R.id.ivProposalInfo).performClick();
        View breakdown = map.findViewById(R.id.pricingBreakdownView);
        waitUntil("the breakdown", () -> breakdown.getVisibility() == View.VISIBLE);
        String texts = texts(breakdown);
        // 2.00 + 1.50 a km for the first passenger, each further one half of it: the server's price for four
        String price = ((TextView) proposals.getChildAt(0).findViewById(R.id.tvProposalPrice)).getText().toString();
        assertTrue(texts, texts.contains("Passengers;4;") && texts.contains("Total;" + price + ";"));

        breakdown.findViewById(R.id.btnPricingBreakdownGoToProposals).performClick();
        waitUntil("the proposals again", () -> state() instanceof ProposalsListState && breakdown.getVisibility() == View.GONE);
    }

    /** Job 13: the immediate proposal booked with Book ride and the voucher is the accepted ride. */
    @Test
    public void job13_immediateProposalBooked() {
        AuthCredentials rider = riderWithVoucher("book@rider.example");
        MapActivityNew map = openMap();
        pickDestination(map);
        TextView book = bookButton(map);
        waitUntil("Book ride", () -> book.getVisibility() == View.VISIBLE && book.isEnabled());
        assertEquals("Book ride", book.getText().toString());

        book.performClick();
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
        long rideId = new RideRepository(RuntimeEnvironment.getApplication()).getRideId().get();
        assertEquals("ACCEPTED", server().rideStatus(rider.getId(), rideId));
    }

    /** Job 13 with a pending proposal: the server searches a driver first (SearchingForDriverActivity), then the ride is accepted. */
    @Test
    public void job13_pendingProposalSearchesThenAccepted() {
        riderWithVoucher("pending@rider.example");
        MapActivityNew map = openMap();
        RecyclerView proposals = pickDestination(map);
        proposals.getChildAt(1).performClick();
        TextView book = bookButton(map);
        waitUntil("the pending proposal selected", () -> book.isEnabled());

        book.performClick();
        Activity searching = Robolectric.buildActivity(SearchingForDriverActivity.class,
                nextStartedActivity(SearchingForDriverActivity.class)).setup().get();
        waitUntil("the driver found", searching::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(searching).getResultCode());
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
    }

    /** Job 20: while the server searches a driver for the pending booking, cancel on the searching screen cancels it. */
    @Test
    public void job20_pendingBookingCancelledWhileSearching() {
        AuthCredentials rider = riderWithVoucher("cancel-search@rider.example");
        MapActivityNew map = openMap();
        pickDestination(map).getChildAt(1).performClick();
        TextView book = bookButton(map);
        waitUntil("the pending proposal selected", () -> book.isEnabled());
        book.performClick();
        SearchingForDriverActivity searching = Robolectric.buildActivity(SearchingForDriverActivity.class,
                nextStartedActivity(SearchingForDriverActivity.class)).setup().get();
        View cancel = searching.findViewById(R.id.closeBtn);
        // cancelling is offered once the server has the booking (the screen keeps its ride)
        waitUntil("the booking", () -> new RideRepository(RuntimeEnvironment.getApplication()).getRideId().isPresent());

        cancel.performClick();
        waitUntil("the cancel dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the screen to finish", searching::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(searching).getResultCode());
        HeartBeatResponse beat = heartBeat(rider);
        assertNull("the server no longer searches", beat.getPendingRideStatus());
        assertNull("nor has a ride", beat.getCurrentRideDetails());
    }

    /** What the server's heartbeat reports for the rider now. */
    private HeartBeatResponse heartBeat(AuthCredentials rider) {
        AtomicReference<HeartBeatResponse> beat = new AtomicReference<>();
        new HeartBeatRequest(rider, rider.getId(), Collections.emptyList(), clientInfo, null, null, false, 10000L,
                beat::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the heartbeat", () -> beat.get() != null);
        return beat.get();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + ";";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
