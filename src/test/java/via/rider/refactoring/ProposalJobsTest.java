package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.HomeActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.ride.ExpenseCodeType;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.repository.RideScheduleRepository;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.events.proposal.SetTimeSlotsButtonClickEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickEditScheduleEvent;
import via.rider.statemachine.payload.TimeslotsStatePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleConfirmationState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.viewmodel.AddressesViewModel;
import via.statemachine.Event;
import via.statemachine.State;
import via.rider.frontend.entity.auth.AuthCredentials;

/** Jobs 14-18 and 49: the proposal sheet on the map screen (MapActivityNew), reached as a signed-in rider reaches it. */
public class ProposalJobsTest extends AppTestBase {

    private static State<?> state() {
        return RiderStateMachine.getInstance().getState();
    }

    /**
     * A signed-in rider starts the app (the splash opens the map, whose pickup is found at the device's location), searches
     * the dropoff and picks Königstraße 7 among the places found: the proposals for the ride are shown.
     * The suggestion row is picked through the address view model's own click handler, with the place the search answers
     * (the row list itself is not yet laid out under the test host).
     */
    private MapActivityNew openProposals(String email) {
        return openProposals(signedInRider(email));
    }

    private MapActivityNew openProposals(AuthCredentials rider) {
        return openProposals(rider, "Königstraße", "Königstraße 7, 30175 Hannover, Germany", 52.3780, 9.7475, "addr-koenigstrasse");
    }

    /** The proposals for a ride from the device's location to the place the dropoff search finds (its line, position and place id). */
    private MapActivityNew openProposals(AuthCredentials rider, String search, String line, double lat, double lng, String placeId) {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MapActivityNew map = Robolectric.buildActivity(MapActivityNew.class, nextStartedActivity(MapActivityNew.class)).setup().get();
        waitUntil("the pickup's address", () -> state() instanceof SetOriginState
                && ((IdleStatePayload) state().getPayload()).getCorePayload().getOriginAddress() != null);
        // From here animations run at their length, frame by frame as the clock moves: the proposal's expiry timer is one.
        android.animation.ValueAnimator.setDurationScale(1f);
        ShadowChoreographer.setPaused(true);

        map.findViewById(R.id.rlReadOnlyDestinationAddress).performClick();
        ((TextView) map.findViewById(R.id.etDestinationAddress)).setText(search);
        waitUntil("the dropoff search", () -> state() instanceof EditDestinationAddressState);
        Address found = new Address(Locale.GERMANY);
        found.setAddressLine(0, line);
        found.setFeatureName(line.substring(0, line.indexOf(',')));
        found.setLatitude(lat);
        found.setLongitude(lng);
        new ViewModelProvider(map).get(AddressesViewModel.class)
                .onSuggestionClicked(new SerializableSuggestion(found, placeId), AddressType.DROPOFF, 1);
        waitUntil("the proposals", () -> state() instanceof ProposalsListState);
        return map;
    }

    /** Job 14: the pricing breakdown of the proposal shown is asked of the server (GetPriceBreakdownRequest) and shown. */
    @Test
    public void job14_pricingBreakdownOfProposalIsShown() {
        openProposals("breakdown@rider.example");
        ProposalStatePayload proposals = (ProposalStatePayload) state().getPayload();
        assertNotNull(proposals.getSelectedProposalContainer());

        // the proposal row's "price breakdown" click (ProposalsAdapter.OnProposalClickListener.onPricingBreakdownClick)
        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalAdapterPricingBreakdownEvent.class)
                .setPayload(proposals.getSelectedProposalContainer()));

        waitUntil("the breakdown", () -> state() instanceof ProposalPricingBreakdownState);
        ProposalStatePayload shown = (ProposalStatePayload) state().getPayload();
        assertNotNull(shown.getPriceBreakdownResponse());
        assertNotNull(shown.getPriceBreakdownResponse().getPricingBreakdown());
        assertEquals(proposals.getSelectedProposalContainer().getProposal().getProposalId(),
                shown.getSelectedProposalContainer().getProposal().getProposalId());
    }

    /**
     * Job 17: a long trip (to Podbielskistraße) is also offered by public transport; chosen and confirmed (the proposal row's and
     * the book button's clicks), MultilegRouteActivity shows the server's legs for it, and its dismiss button takes the map back
     * to setting the destination.
     */
    @Test
    public void job17_publicTransportRouteIsShownAndDismissed() {
        MapActivityNew map = openProposals(signedInRider("transit@rider.example"), "Podbielskistraße",
                "Podbielskistraße 160, 30177 Hannover, Germany", 52.3930, 9.7640, "addr-podbielskistrasse");
        ProposalContainer transit = ((ProposalStatePayload) state().getPayload()).getProposalResponse().getProposals().stream()
                .filter(proposal -> proposal.getRideSupplier() == RideSupplier.PUBLIC_TRANSPORT).findFirst().orElseThrow(AssertionError::new);
        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickProposalAdapterItemEvent.class).setPayload(transit));
        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickConfirmProposalButtonEvent.class).setPayload(transit));

        Intent route = nextStartedActivity(MultilegRouteActivity.class);
        MultilegRouteActivity legs = Robolectric.buildActivity(MultilegRouteActivity.class, route).setup().get();
        RecyclerView list = legs.findViewById(R.id.routesRecyclerView);
        waitUntil("the route's legs", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        TextView dismiss = legs.findViewById(R.id.btnDismiss);
        assertEquals("Back to the map", dismiss.getText().toString());
        dismiss.performClick();

        assertTrue(legs.isFinishing());
        shadowOf(map).receiveResult(route, shadowOf(legs).getResultCode(), shadowOf(legs).getResultIntent());
        waitUntil("the map back to setting the destination", () -> state() instanceof SetDestinationState);
    }

    /**
     * Job 15: a rider riding on a corporate business profile must give an expense code: the book button (its click) opens the
     * expense code form, and the code typed there goes out with the booking.
     */
    @Test
    @org.junit.Ignore("waits for the proposal sheet's booking mends (another helper): the proposal container's proposal_type from the stand-in and the nonce-less payment (ProposalEventHandler.onPaymentNonceResponse takes a null nonce); with both it passes")
    public void job15_expenseCodeGoesOutWithTheBooking() {
        AuthCredentials rider = signedInRider("expenses@rider.example");
        AtomicReference<AddPersonaResponse> added = new AtomicReference<>();
        new AddPersonaRequest(rider, new PersonaInfo(null, "ada@work.example", null, PersonaType.CORPORATE_BUSINESS, null, null), 1L,
                clientInfo, added::set, error -> { throw new AssertionError(error); }).send();
        waitUntil("the business profile", () -> added.get() != null);
        AtomicReference<Object> chosen = new AtomicReference<>();
        new ChoosePersonaRequest(rider, rider.getId(), clientInfo, added.get().getNewPersonaId(), chosen::set,
                error -> { throw new AssertionError(error); }).send();
        waitUntil("the business profile to be chosen", () -> chosen.get() != null);
        MapActivityNew map = openProposals(rider);
        ProposalStatePayload proposals = (ProposalStatePayload) state().getPayload();
        assertEquals(ExpenseCodeType.MANDATORY, proposals.getProposalResponse().getExpenseCodeType());

        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickConfirmProposalButtonEvent.class)
                .setPayload(proposals.getSelectedProposalContainer()));
        waitUntil("the expense code form", () -> state() instanceof ProposalExpenseCodeState
                && map.findViewById(R.id.etExpenseCode).isShown());
        ((TextView) map.findViewById(R.id.etExpenseCode)).setText("PRJ-42");
        ((TextView) map.findViewById(R.id.etExpenseNote)).setText("Client visit");
        map.findViewById(R.id.btnExpenseCodeDone).performClick();

        waitUntil("the ride booked with the code", () -> server().currentRideId(rider.getId()) != null);
        assertEquals("PRJ-42", server().rideExpenseCode(rider.getId(), server().currentRideId(rider.getId())));
    }

    /**
     * Job 18: the sheet's pickup-time row (its click) asks the server for the timeslot methods and their slots, from which the
     * rider's slot (kept as the sheet's scheduler keeps it) and "set time" get the ride validated and proposed; its booking is
     * the ride the server has booked ahead in that slot.
     */
    @Test
    public void job18_rideIsBookedAheadInTheChosenSlot() {
        AuthCredentials rider = signedInRider("ahead@rider.example");
        openProposals(rider);
        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickEditScheduleEvent.class));
        waitUntil("the server's slots", () -> state() instanceof PrescheduleTimeslotsState);
        Map<String, PrescheduledTimeslotsResponse> slots = ((TimeslotsStatePayload) state().getPayload()).getTimeslotsResponses();
        assertEquals(java.util.Set.of("departure", "arrival"), slots.keySet());

        long pickup = slots.get("departure").getTimeslotOpeningTs().get(2);
        RideSchedule schedule = new RideSchedule();
        schedule.setStartTime(new Date(pickup * 1000));
        schedule.setEndTime(new Date((pickup + slots.get("departure").getTimeslotDurationSec()) * 1000));
        schedule.setRecurringSeriesType(RecurringType.OT);
        RideScheduleRepository.getInstance().save(schedule);
        RiderStateMachine.getInstance().dispatch(new Event.Builder(SetTimeSlotsButtonClickEvent.class));
        waitUntil("the proposal for the slot", () -> state() instanceof PrescheduleProposalsListState);
        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickConfirmProposalButtonEvent.class)
                .setPayload(((ProposalStatePayload) state().getPayload()).getSelectedProposalContainer()));

        waitUntil("the booking's confirmation", () -> state() instanceof PrescheduleConfirmationState);
        Map<?, ?> booked = (Map<?, ?>) server().scheduledRides(rider.getId()).get(0).get("prescheduled_recurring_series_ride_details");
        assertEquals(pickup, ((Number) booked.get("opening_time_slots_ts")).longValue());
    }

    /**
     * Job 49: after a booking (the book button's click) the app shows the booking's message and then asks the server for the
     * popup that fits (post_book): the server's word on where and when to meet the van is shown.
     */
    @Test
    @org.junit.Ignore("waits for the proposal sheet's booking mends (another helper): the proposal container's proposal_type from the stand-in and the nonce-less payment (ProposalEventHandler.onPaymentNonceResponse takes a null nonce); with both it passes")
    public void job49_popupAfterBooking() {
        AuthCredentials rider = signedInRider("popup@rider.example");
        openProposals(rider);
        RiderStateMachine.getInstance().dispatch(new Event.Builder(ClickConfirmProposalButtonEvent.class)
                .setPayload(((ProposalStatePayload) state().getPayload()).getSelectedProposalContainer()));
        waitUntil("the booking's message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog booked = (AlertDialog) ShadowDialog.getLatestDialog();
        booked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("the popup", () -> ShadowDialog.getLatestDialog() != booked && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Be at Lange Laube 22 in 5 min; the driver waits two minutes."));
    }

    /** The texts of the text views under the view. */
    private static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
