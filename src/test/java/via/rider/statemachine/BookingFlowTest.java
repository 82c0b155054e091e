package via.rider.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import via.rider.AppTestBase;
import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressEntity;
import via.rider.statemachine.events.idle.DestinationIsReadyForProposalEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.loading.MapLoadingState;
import via.rider.statemachine.states.proposal.preschedule.RequestingProposalState;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.StateChangeListener;

/** Job 13: the booking flow on the app's state machine, from the chosen addresses to the proposals. */
public class BookingFlowTest extends AppTestBase {

    private static final LatLng ORIGIN = new LatLng(52.3744, 9.7386);
    private static final LatLng DESTINATION = new LatLng(52.3766, 9.7419);

    @Before
    @After
    public void freshMachine() {
        // the machine is one for the app: leave it as a new app start would find it
        RiderStateMachine.resumeWith(MapLoadingState.class, null);
    }

    /** With origin and destination set in the idle flow, the proposal handlers take the machine to requesting proposals. */
    @Test
    public void destinationReadyInIdleRequestsProposals() {
        StateMachine machine = idleMachineWithOriginAndDestination();
        List<State> entered = new ArrayList<>();
        StateChangeListener listener = (newState, oldState) -> entered.add(newState);
        machine.subscribe(listener);

        machine.dispatch(DestinationIsReadyForProposalEvent.class);

        machine.unsubscribe(listener);
        assertTrue("state is " + machine.getState().getClass().getSimpleName(), machine.getState() instanceof RequestingProposalState);
        assertEquals(1, entered.size());
        assertSame(machine.getState(), entered.get(0));
        ProposalStatePayload payload = (ProposalStatePayload) machine.getState().getPayload();
        assertEquals("Kroepcke, Hannover", payload.getCorePayload().getOriginAddress().getDefaultAddress());
        assertEquals("Hauptbahnhof, Hannover", payload.getCorePayload().getDestinationAddress().getDefaultAddress());
        assertTrue(machine.isPreviousStateInstanceOf(SetDestinationState.class));
    }

    /** The engine's rule: an event that does not support the current state is dropped and the state stays. */
    @Test
    public void eventNotSupportedInStateIsRefused() {
        StateMachine machine = AppStateMachine.getInstance();
        State loading = machine.getState();
        assertTrue(loading instanceof MapLoadingState);
        List<State> entered = new ArrayList<>();
        StateChangeListener listener = (newState, oldState) -> entered.add(newState);
        machine.subscribe(listener);

        // the map is still loading: proposals can't be asked for yet
        machine.dispatch(DestinationIsReadyForProposalEvent.class);

        machine.unsubscribe(listener);
        assertSame(loading, machine.getState());
        assertTrue(entered.isEmpty());
    }

    /** The machine as the app resumes it (AppStateMachine), standing in the idle flow with both addresses chosen. */
    private static StateMachine idleMachineWithOriginAndDestination() {
        CorePayload core = new CorePayload()
                .setOriginAddress(new AddressEntity("Kroepcke, Hannover"))
                .setOriginLatLng(ORIGIN)
                .setDestinationAddress(new AddressEntity("Hauptbahnhof, Hannover"))
                .setDestinationLatLng(DESTINATION);
        IdleStatePayload idle = new IdleStatePayload(core);
        idle.setReadyForProposal(true);
        RiderStateMachine.resumeWith(SetDestinationState.class, idle);
        StateMachine machine = AppStateMachine.getInstance();
        assertNotNull(machine);
        assertTrue(machine.getState() instanceof SetDestinationState);
        return machine;
    }
}
