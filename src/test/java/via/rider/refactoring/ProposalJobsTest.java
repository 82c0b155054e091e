package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.HomeActivity;
import via.rider.activities.SearchingForDriverActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.ExpenseCodeType;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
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
import via.rider.statemachine.payload.PrescheduleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.payload.TimeslotsStatePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetOnMapDestinationState;
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.util.DateUtils2;
import via.statemachine.State;

/** Jobs 12-18, 20 and 49: passengers, proposals, the profile switch, booking (ahead, by public transport, with an expense code) and the search for a driver on the map screen (MapActivityNew), from the app's start as a rider does. */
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
        return openMap(false);
    }

    /** As above; with dragged the rider first drags the map to Georgstraße 10, the pickup then (its address looked up). */
    private MapActivityNew openMap(boolean dragged) {
        MapActivityNew map = dropoffStep(dragged);
        click(map.findViewById(R.id.rlReadOnlyDestinationAddress));
        return map;
    }

    /** The map at the dropoff step, the pickup set with "Set pickup" (the dropoff field then opens the dropoff search). */
    private MapActivityNew dropoffStep(boolean dragged) {
        return pickupSet(pickupStep(dragged));
    }

    /** The map at the pickup step, its pickup found (or dragged to Georgstraße 10). */
    private MapActivityNew pickupStep(boolean dragged) {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
        waitUntil("the pickup's address", () -> state() instanceof SetOriginState
                && ((IdleStatePayload) state().getPayload()).getCorePayload().getOriginAddress() != null);
        if (dragged) {
            via.rider.StandInMap.current.drag(new com.google.android.gms.maps.model.LatLng(52.3745, 9.7386));
            waitUntil("the dragged pickup's address", () -> state() instanceof SetOriginState && ((IdleStatePayload) state().getPayload())
                    .getCorePayload().getOriginAddress() != null && "Georgstraße 10".equals(((IdleStatePayload) state().getPayload()).getCorePayload().getOriginAddress().getDefaultAddress()));
        }
        // From here animations run at their length, frame by frame as the clock moves: the proposal's expiry timer is one.
        android.animation.ValueAnimator.setDurationScale(1f);
        ShadowChoreographer.setPaused(true);
        return map;
    }

    /** "Set pickup" pressed: the dropoff step. */
    private static MapActivityNew pickupSet(MapActivityNew map) {
        View setPickup = map.findViewById(R.id.btnConfirmOrigin);
        waitUntil("Set pickup", () -> setPickup.isShown() && setPickup.isEnabled());
        click(setPickup);
        waitUntil("the dropoff step", () -> state() instanceof SetDestinationState && map.findViewById(R.id.rlReadOnlyDestinationAddress).isShown());
        return map;
    }

    /** In the dropoff search the rider types Königstraße and taps the place found: the sheet shows the proposals. */
    private static RecyclerView pickDestination(MapActivityNew map) {
        return pickDestination(map, "Königstraße");
    }

    /** The dropoff searched and its place tapped: the proposals. */
    private static RecyclerView pickDestination(MapActivityNew map, String search) {
        tapPlace(map, search);
        return proposals(map);
    }

    /** The proposals the map asked for, their rows laid out. */
    private static RecyclerView proposals(MapActivityNew map) {
        waitUntil("the proposals", () -> state() instanceof ProposalsListState);
        RecyclerView proposals = (RecyclerView) ((ViewGroup) map.findViewById(R.id.llProposals)).getChildAt(1);
        waitUntil("the proposal rows", () -> proposals.getChildCount() >= 2);
        return proposals;
    }

    /** The dropoff typed in the search and its place tapped. */
    private static void tapPlace(MapActivityNew map, String search) {
        tapPlace(map, R.id.etDestinationAddress, search);
    }

    /** The place typed into the search's field (pickup or dropoff, the search opened by its box) and tapped in the list. */
    private static void tapPlace(MapActivityNew map, int field, String search) {
        TextView input = map.findViewById(field);
        waitUntil("the search field", input::isShown);
        type(input, search);
        RecyclerView suggestions = map.findViewById(R.id.rvAddressSuggestions);
        // the rider scrolls the list to the place found and taps its row
        waitUntil("the suggestion", () -> suggestions.getAdapter().getItemCount() == 2 && suggestions.getChildCount() > 0);
        suggestions.scrollToPosition(1);
        waitUntil("the suggestion's row", () -> suggestions.findViewHolderForAdapterPosition(1) != null
                && suggestions.findViewHolderForAdapterPosition(1).itemView.isShown()
                && texts(suggestions.findViewHolderForAdapterPosition(1).itemView).startsWith(search));
        click(suggestions.findViewHolderForAdapterPosition(1).itemView);
    }

    /** The dialog shown with this text, waited for. */
    private static android.app.Dialog dialog(String text) {
        waitUntil("the dialog: " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    /** The pickup's, or the dropoff's, address now. */
    private static String address(boolean pickup) {
        via.rider.statemachine.payload.CorePayload core = ((via.rider.callbacks.CorePayloadProvider) state().getPayload()).getCorePayload();
        return (pickup ? core.getOriginAddress() : core.getDestinationAddress()).getDefaultAddress();
    }

    /**
     * The state machine's dialogs: a dropoff too close to the pickup shows the server's refusal, whose OK leads back to the
     * dropoff step; Back on the proposals asks whether to cancel them, and yes takes the rider back to the dropoff step, where
     * another dropoff is found. The camera moves the app makes meanwhile leave the pickup the rider dragged the map to.
     */
    @Test
    public void dialogs_serverErrorAndCancelProposal() {
        signedInRider("dialogs@rider.example");
        MapActivityNew map = openMap(true);
        tapPlace(map, "Bahnhofstraße");
        click(((AlertDialog) dialog("Pickup and dropoff are too close")).getButton(DialogInterface.BUTTON_POSITIVE));
        View dropoff = map.findViewById(R.id.rlReadOnlyDestinationAddress);
        waitUntil("the dropoff step", () -> state() instanceof SetDestinationState && dropoff.isShown());
        click(dropoff);
        pickDestination(map);
        assertEquals("Georgstraße 10", address(true));
        map.onBackPressed();
        click(((AlertDialog) dialog(map.getString(R.string.proposal_cancelled))).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("the dropoff step again", () -> state() instanceof SetDestinationState && dropoff.isShown());
        click(dropoff);
        pickDestination(map, "Podbielskistraße");
        assertEquals("Podbielskistraße 160, 30177 Hannover", address(false));
        assertEquals("Georgstraße 10", address(true));
    }

    private static TextView bookButton(MapActivityNew map) {
        return (TextView) ((ViewGroup) map.findViewById(R.id.secondaryButtonLayout)).getChildAt(0);
    }

    /** Jobs 12-14: three more adults in the counter's types sheet, the server's two proposals (no row after them), and the breakdown prices the four. */
    @Test
    public void job12_14_passengersCountedAndPricedInTheBreakdown() {
        signedInRider("breakdown@rider.example");
        MapActivityNew map = dropoffStep(false);
        TextView count = map.findViewById(R.id.tvPassengersCount);
        click(map.findViewById(R.id.ivAddPassenger));
        View root = map.getWindow().getDecorView();
        waitUntil("the server's passenger types", () -> shownText(root, "Adults") != null);
        for (int added = 1; added <= 3; added++) {
            click(((View) shownText(root, "Adults").getParent()).findViewById(R.id.btnPassengerTypeAdd));
        }
        // four is the feature toggles' maximum: the sheet's + stops there, as the counter's does
        assertFalse(((View) shownText(root, "Adults").getParent()).findViewById(R.id.btnPassengerTypeAdd).isEnabled());
        click(shownText(root, map.getString(R.string.confirm)));
        waitUntil("the counter at 4", () -> "4".contentEquals(count.getText()));
        click(map.findViewById(R.id.rlReadOnlyDestinationAddress));
        assertTrue(map.findViewById(R.id.ivRemovePassenger).isEnabled());

        RecyclerView proposals = pickDestination(map);
        assertEquals(2, proposals.getAdapter().getItemCount());
        // the info button of the row not selected: its own breakdown
        click(proposals.getChildAt(1).findViewById(R.id.ivProposalInfo));
        View breakdown = map.findViewById(R.id.pricingBreakdownView);
        waitUntil("the breakdown", () -> breakdown.getVisibility() == View.VISIBLE);
        String texts = texts(breakdown);
        // 2.00 + 1.50 a km for the first passenger, each further one half of it: the server's price for four
        String price = ((TextView) proposals.getChildAt(1).findViewById(R.id.tvProposalPrice)).getText().toString();
        assertTrue(texts, texts.contains("Passengers;4;") && texts.contains("Total;" + price + ";"));

        TextView back = breakdown.findViewById(R.id.btnPricingBreakdownGoToProposals);
        assertEquals("Back to rides", back.getText().toString());
        click(back);
        waitUntil("the proposals again", () -> state() instanceof ProposalsListState && breakdown.getVisibility() == View.GONE
                && proposals.getChildAt(1).isShown());
    }

    /**
     * Job 13 at Robolectric's 320x470 dp: the pickup and the dropoff typed in the searches their boxes open; the sheet's
     * payment row shows the voucher beside the pickup-time row; the other row's breakdown (its info button) and Back to rides
     * keep the row selected, and the immediate proposal booked with Book ride and the voucher is the accepted ride.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void job13_immediateProposalBooked() {
        AuthCredentials rider = riderWithVoucher("book@rider.example");
        MapActivityNew map = pickupStep(false);
        click(map.findViewById(R.id.rlReadOnlyOriginAddress));
        tapPlace(map, R.id.etOriginAddress, "Friedrichswall");
        waitUntil("the typed pickup", () -> state() instanceof SetOriginState && address(true).startsWith("Friedrichswall 15"));
        pickupSet(map);
        click(map.findViewById(R.id.rlReadOnlyDestinationAddress));
        RecyclerView proposals = pickDestination(map);
        assertTrue(address(true), address(true).startsWith("Friedrichswall 15"));
        View row = map.findViewById(R.id.llBottomView);
        TextView payment = row.findViewById(R.id.tvProposalPaymentMethodName);
        waitUntil("the payment row", () -> payment.isShown() && "Voucher HANNOVER-10".contentEquals(payment.getText()));
        waitUntil("the payment row on the screen", () -> seen(payment) && seen(row.findViewById(R.id.tvProposalPayingWithLabel)));

        String price = ((TextView) proposals.getChildAt(1).findViewById(R.id.tvProposalPrice)).getText().toString();
        click(proposals.getChildAt(1).findViewById(R.id.ivProposalInfo));
        View breakdown = map.findViewById(R.id.pricingBreakdownView);
        waitUntil("the row's breakdown", () -> breakdown.getVisibility() == View.VISIBLE && texts(breakdown).contains("Total;" + price + ";"));
        click(breakdown.findViewById(R.id.btnPricingBreakdownGoToProposals));
        waitUntil("the proposals again", () -> state() instanceof ProposalsListState && proposals.getChildAt(0).isShown());
        TextView book = bookButton(map);
        waitUntil("Book ride", () -> book.getVisibility() == View.VISIBLE && book.isEnabled());
        assertEquals("Book ride", book.getText().toString());

        click(book);
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
        long rideId = new RideRepository(RuntimeEnvironment.getApplication()).getRideId().get();
        assertEquals("ACCEPTED", server().rideStatus(rider.getId(), rideId));
        // the row selected, not the pending one whose breakdown was seen: no search for a driver
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(SearchingForDriverActivity.class.getName()));
        }
    }

    /** Job 13 with a pending proposal: the server searches a driver first (SearchingForDriverActivity), then the ride is accepted. */
    @Test
    public void job13_pendingProposalSearchesThenAccepted() {
        riderWithVoucher("pending@rider.example");
        MapActivityNew map = openMap();
        RecyclerView proposals = pickDestination(map);
        click(proposals.getChildAt(1));
        TextView book = bookButton(map);
        waitUntil("the pending proposal selected", () -> book.isEnabled());

        click(book);
        Activity searching = Robolectric.buildActivity(SearchingForDriverActivity.class,
                nextStartedActivity(SearchingForDriverActivity.class)).setup().get();
        waitUntil("the driver found", searching::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(searching).getResultCode());
        waitUntil("the accepted ride", () -> state() instanceof AcceptedState);
    }

    /**
     * Job 20 at a phone's size: while the server searches a driver for the pending booking, the searching screen's close button
     * (its one cancel: no "Cancel ride" text it doesn't wire) cancels it and the rider is back; booking it again opens the
     * searching screen again.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void job20_pendingBookingCancelledWhileSearching() {
        AuthCredentials rider = riderWithVoucher("cancel-search@rider.example");
        MapActivityNew map = openMap();
        click(pickDestination(map).getChildAt(1));
        TextView book = bookButton(map);
        waitUntil("the pending proposal selected", () -> book.isEnabled());
        click(book);
        Intent search = nextStartedActivity(SearchingForDriverActivity.class);
        SearchingForDriverActivity searching = Robolectric.buildActivity(SearchingForDriverActivity.class, search).setup().get();
        View cancel = searching.findViewById(R.id.closeBtn);
        assertNull(shownText(searching.getWindow().getDecorView(), searching.getString(R.string.cancel_ride)));
        // cancelling is offered once the server has the booking (the screen keeps its ride)
        waitUntil("the booking", () -> new RideRepository(RuntimeEnvironment.getApplication()).getRideId().isPresent());

        click(cancel);
        waitUntil("the cancel dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        waitUntil("the screen to finish", searching::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(searching).getResultCode());
        // the map takes the result: the rider is back on the proposals or the map (the booking not sent again)
        shadowOf(map).receiveResult(search, shadowOf(searching).getResultCode(), shadowOf(searching).getResultIntent());
        waitUntil("the rider back", () -> state() instanceof ProposalsListState || state() instanceof IdleState);
        HeartBeatResponse beat = heartBeat(rider);
        assertNull("the server no longer searches", beat.getPendingRideStatus());
        assertNull("nor has a ride", beat.getCurrentRideDetails());
        // no booked message for the ride not accepted
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(texts(shown.getWindow().getDecorView()).contains("Your ride is booked"));
        }
        // booked again, the pending proposal opens the searching screen again
        click(proposals(map).getChildAt(1));
        TextView again = bookButton(map);
        waitUntil("the pending proposal selected again", () -> again.isEnabled());
        click(again);
        nextStartedActivity(SearchingForDriverActivity.class);
    }

    /**
     * Job 17: a long trip (to Podbielskistraße) is also offered by public transport; its row tapped and booked, MultilegRouteActivity
     * shows the server's legs for it, and its dismiss button takes the map back to setting the destination. There the dropoff is
     * set on the map (the search's Set location, the map dragged, Set dropoff), and the van and tram proposal's route is accepted:
     * the map books its van ride.
     */
    @Test
    public void job17_publicTransportRouteIsShownAndDismissed() {
        AuthCredentials rider = riderWithVoucher("transit@rider.example");
        MapActivityNew map = openMap();
        RecyclerView proposals = pickDestination(map, "Podbielskistraße");
        waitUntil("the public-transport row", () -> proposals.getChildCount() >= 3);
        click(proposals.getChildAt(2));
        waitUntil("the route button", bookButton(map)::isEnabled);
        click(bookButton(map));

        Intent route = nextStartedActivity(MultilegRouteActivity.class);
        MultilegRouteActivity legs = Robolectric.buildActivity(MultilegRouteActivity.class, route).setup().get();
        RecyclerView list = legs.findViewById(R.id.routesRecyclerView);
        waitUntil("the route's legs", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        TextView dismiss = legs.findViewById(R.id.btnDismiss);
        assertEquals("Back to the map", dismiss.getText().toString());
        click(dismiss);

        assertTrue(legs.isFinishing());
        shadowOf(map).receiveResult(route, shadowOf(legs).getResultCode(), shadowOf(legs).getResultIntent());
        waitUntil("the map back to setting the destination", () -> state() instanceof SetDestinationState);
        View field = map.findViewById(R.id.rlReadOnlyDestinationAddress);
        waitUntil("the dropoff field", field::isShown);
        // this time the rider sets the dropoff on the map: the search's Set location, the map dragged there, Set dropoff
        click(field);
        setOnMap(map, new com.google.android.gms.maps.model.LatLng(52.3930, 9.7640));
        waitUntil("the dropoff under the pin", () -> state().getClass() == SetOnMapDestinationState.class
                && ((IdleStatePayload) state().getPayload()).getCorePayload().getDestinationAddress() != null
                && address(false).startsWith("Podbielskistraße 160"));
        pressPanelButton(map, "Set dropoff");
        RecyclerView again = proposals(map);
        waitUntil("the van and tram row", () -> again.getChildCount() >= 4);
        click(again.getChildAt(3));
        waitUntil("the route button", bookButton(map)::isEnabled);
        click(bookButton(map));
        Intent vanAndTram = nextStartedActivity(MultilegRouteActivity.class);
        legs = Robolectric.buildActivity(MultilegRouteActivity.class, vanAndTram).setup().get();
        TextView accept = legs.findViewById(R.id.btnDismiss);
        waitUntil("the route's accept", () -> "Book the van".contentEquals(accept.getText()));
        click(accept);
        shadowOf(map).receiveResult(vanAndTram, shadowOf(legs).getResultCode(), shadowOf(legs).getResultIntent());
        waitUntil("the van booked", () -> state() instanceof AcceptedState);
        assertEquals("ACCEPTED", server().rideStatus(rider.getId(), server().currentRideId(rider.getId())));
    }

    /** A business profile of the type added to the rider's personal one (not chosen): its id. */
    private long businessProfile(AuthCredentials rider, PersonaType type) {
        AtomicReference<AddPersonaResponse> added = new AtomicReference<>();
        new AddPersonaRequest(rider, new PersonaInfo(null, "ada@work.example", null, type, null, null), 1L,
                clientInfo, added::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the business profile", () -> added.get() != null);
        return added.get().getNewPersonaId();
    }

    /**
     * Job 16: in the destination search the rider taps the profile in the map's toolbar: the server makes the business profile
     * the rider's, the toolbar shows it and the proposals are the business profile's (expense code optional); tapped again on
     * the proposals, the personal profile is the rider's and the proposals are asked for again (no expense code).
     */
    @Test
    public void job16_profileSwitchedWhileBooking() {
        AuthCredentials rider = riderWithVoucher("switch@rider.example");
        long business = businessProfile(rider, PersonaType.SELF_BUSINESS);
        MapActivityNew map = openMap();
        ViewGroup profilePayment = map.findViewById(R.id.toolbarView).findViewById(R.id.profilePaymentView);
        TextView profile = (TextView) profilePayment.getChildAt(0);
        assertEquals(map.getString(PersonaType.PERSONAL.getTextId()), profile.getText().toString());

        click(profile);
        waitUntil("the business profile shown", () -> map.getString(PersonaType.SELF_BUSINESS.getTextId()).contentEquals(profile.getText()));
        assertEquals(Long.valueOf(business), heartBeat(rider).getActivePersonaId());
        pickDestination(map);
        assertEquals(ExpenseCodeType.OPTIONAL, ((ProposalStatePayload) state().getPayload()).getProposalResponse().getExpenseCodeType());

        click(profile);
        waitUntil("the personal profile's proposals", () -> state() instanceof ProposalsListState
                && ((ProposalStatePayload) state().getPayload()).getProposalResponse().getExpenseCodeType() == ExpenseCodeType.NONE);
        assertEquals(map.getString(PersonaType.PERSONAL.getTextId()), profile.getText().toString());
        assertNotEquals(Long.valueOf(business), heartBeat(rider).getActivePersonaId());
    }

    /** Job 15: a rider on a corporate business profile must give an expense code: Book ride opens its form, and the code typed goes out with the booking. */
    @Test
    public void job15_expenseCodeGoesOutWithTheBooking() {
        AuthCredentials rider = riderWithVoucher("expenses@rider.example");
        long business = businessProfile(rider, PersonaType.CORPORATE_BUSINESS);
        AtomicReference<Object> chosen = new AtomicReference<>();
        new ChoosePersonaRequest(rider, rider.getId(), clientInfo, business, chosen::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the business profile to be chosen", () -> chosen.get() != null);
        MapActivityNew map = openMap();
        pickDestination(map);
        assertEquals(ExpenseCodeType.MANDATORY, ((ProposalStatePayload) state().getPayload()).getProposalResponse().getExpenseCodeType());
        TextView book = bookButton(map);
        waitUntil("Book ride", () -> book.isEnabled());

        click(book);
        waitUntil("the expense code form", () -> state() instanceof ProposalExpenseCodeState
                && map.findViewById(R.id.etExpenseCode).isShown());
        // a mandatory code: Done only once a code is typed
        View done = map.findViewById(R.id.btnExpenseCodeDone);
        type(map.findViewById(R.id.etExpenseNote), "Client visit");
        type(map.findViewById(R.id.etExpenseCode), "  ");
        assertFalse(done.isEnabled());
        type(map.findViewById(R.id.etExpenseCode), "PRJ-42");
        click(done);

        waitUntil("the ride booked with the code", () -> server().currentRideId(rider.getId()) != null);
        assertEquals("PRJ-42", server().rideExpenseCode(rider.getId(), server().currentRideId(rider.getId())));
    }

    /**
     * Job 18: the sheet's pickup-time row gets the server's departure and arrival slots into the time slot picker, shown with
     * a tab for each: the first departure slot turned to and "set time" get the ride validated and proposed for it; the row
     * again, the arrival tab, its first slot and "set time", and Book ride (on the screen of a phone, the picker gone with the
     * slot chosen): the server has the ride booked ahead by arrival in it.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void job18_rideIsBookedAheadByDepartureAndByArrival() {
        AuthCredentials rider = riderWithVoucher("ahead@rider.example");
        MapActivityNew map = openMap();
        pickDestination(map);
        // the sheet's pickup-time row (it has no id: the sheet's binding holds it)
        via.rider.databinding.ProposalBinding2 sheet = androidx.databinding.DataBindingUtil.findBinding(map.findViewById(R.id.rlProposalButtonsContainer));
        long departure = setFirstSlot(sheet, 0, "departure");
        assertEquals("Pickup from " + java.time.format.DateTimeFormatter.ofPattern("HH:mm").withZone(java.time.ZoneId.of("Europe/Berlin"))
                        .format(java.time.Instant.ofEpochSecond(departure)),
                ((PrescheduleStatePayload) state().getPayload()).getValidatePrescheduledRideResponse().getHeaderText());

        long arrival = setFirstSlot(sheet, 1, "arrival");
        TextView book = bookButton(map);
        waitUntil("Book ride", () -> book.isEnabled());
        click(book);
        waitUntil("the booking's confirmation", () -> state() instanceof PrescheduleConfirmationState);
        Map<?, ?> booked = (Map<?, ?>) server().scheduledRides(rider.getId()).get(0).get("prescheduled_recurring_series_ride_details");
        assertEquals(arrival, ((Number) booked.get("opening_time_slots_ts")).longValue());
        assertEquals("arrival", booked.get("timeslot_method"));

        // the confirmation: title, the pickup window filled in, the server's return label; its done button ends the flow at a new booking's start
        android.app.Dialog confirmation = dialog("Ride booked");
        String window = DateUtils2.formatTimeWindow(new Date(arrival * 1000), new Date(((Number) booked.get("closing_time_slots_ts")).longValue() * 1000));
        assertEquals("Ride booked;Your van picks you up " + window + ";Done;Book return;", texts(confirmation.getWindow().getDecorView()));
        click(confirmation.findViewById(R.id.btnGotIt));
        waitUntil("a new booking's start", () -> !confirmation.isShowing() && state() instanceof SetOriginState
                && ((IdleStatePayload) state().getPayload()).getCorePayload().getDestinationAddress() == null);

        // booked ahead again: Book return gets the return's proposals, the two addresses swapped
        click(pickupSet(map).findViewById(R.id.rlReadOnlyDestinationAddress));
        pickDestination(map);
        String pickup = address(true), destination = address(false);
        setFirstSlot(sheet, 1, "arrival");
        waitUntil("Book ride", () -> book.isEnabled());
        click(book);
        waitUntil("the second booking's confirmation", () -> state() instanceof PrescheduleConfirmationState);
        android.app.Dialog again = dialog("Ride booked");
        click(again.findViewById(R.id.btnBookReturn));
        proposals(map);
        assertEquals(destination + ";" + pickup, address(true) + ";" + address(false));
    }

    /** The pickup-time row pressed, the method's tab, the day wheel turned to the first slot's day and "set time": that slot. */
    private static long setFirstSlot(via.rider.databinding.ProposalBinding2 sheet, int tab, String method) {
        waitUntil("the pickup-time row", () -> sheet.rlTopElements.isShown());
        click(sheet.rlTopElements);
        waitUntil("the server's slots", () -> state() instanceof PrescheduleTimeslotsState);
        long slot = ((TimeslotsStatePayload) state().getPayload()).getTimeslotsResponses().get(method).getTimeslotOpeningTs().get(0);
        TabLayout tabs = sheet.proposalsConfirmContainer.findViewById(R.id.tabLayout_departArrive);
        waitUntil("the departure and arrival tabs", () -> !sheet.hasPendingBindings() && tabs.isShown() && tabs.getTabCount() == 2);
        assertEquals("Depart;Arrive", tabs.getTabAt(0).getText() + ";" + tabs.getTabAt(1).getText());
        ViewGroup wheels = sheet.proposalsConfirmContainer.findViewById(R.id.tpSchedulePicker);
        NumberPicker day = (NumberPicker) wheels.getChildAt(0);
        NumberPicker time = (NumberPicker) wheels.getChildAt(1);
        String shown = DateUtils2.formatTime(new Date(slot * 1000));
        // the method's tab (pressed again while the picker still fills), the day after "Now" and its first slot
        waitUntil("the " + method + " slots", () -> (tabs.getSelectedTabPosition() == tab || click(tabs.getTabAt(tab).view))
                && turn(day, 1) && shown.equals(time.getDisplayedValues()[time.getValue()]));
        click(sheet.scheduleButton);
        waitUntil("the proposal for the slot", () -> state() instanceof PrescheduleProposalsListState);
        return slot;
    }

    /** The rider turns the shown wheel to the item: the wheel tells its listener, as after a fling. */
    private static boolean turn(NumberPicker wheel, int to) {
        assertTrue(wheel.isShown() && wheel.isEnabled() && wheel.getMaxValue() >= to);
        int from = wheel.getValue();
        wheel.setValue(to);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, from, to);
        return true;
    }

    /** Job 49: after a booking the app shows the booking's message, then the server's popup that fits (post_book): where and when to meet the van. */
    @Test
    public void job49_popupAfterBooking() {
        riderWithVoucher("popup@rider.example");
        MapActivityNew map = openMap();
        pickDestination(map);
        TextView book = bookButton(map);
        waitUntil("Book ride", () -> book.isEnabled());
        click(book);
        waitUntil("the booking's message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog booked = (AlertDialog) ShadowDialog.getLatestDialog();
        click(booked.getButton(DialogInterface.BUTTON_POSITIVE));

        waitUntil("the popup", () -> ShadowDialog.getLatestDialog() != booked && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("the driver waits two minutes."));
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
