package via.rider.refactoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Locale;

import hannover.rider.R;
import via.rider.AppTestBase;
import via.rider.activities.HomeActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.model.AddressType;
import via.rider.model.SerializableSuggestion;
import via.rider.refactoring.activity.MapActivityNew;
import via.rider.statemachine.RiderStateMachine;
import via.rider.statemachine.events.proposal.ClickConfirmProposalButtonEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterItemEvent;
import via.rider.statemachine.events.proposal.ClickProposalAdapterPricingBreakdownEvent;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.EditDestinationAddressState;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.viewmodel.AddressesViewModel;
import via.statemachine.Event;
import via.statemachine.State;
import via.rider.frontend.entity.auth.AuthCredentials;

/** Jobs 14-18: the proposal sheet on the map screen (MapActivityNew), reached as a signed-in rider reaches it. */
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
}
