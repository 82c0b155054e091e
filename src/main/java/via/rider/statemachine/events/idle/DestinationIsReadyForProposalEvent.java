package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Origin and destination are set and proposals may be requested. The payload is optional and of
 * more than one kind: the core payload of the idle flow, or a PublicTransportTimeTableSelectionPayload
 * carrying the chosen station arrival time. The handler reads the addresses from the state, so no
 * single payload class is declared.
 */
public class DestinationIsReadyForProposalEvent extends Event<Object> {

    /**
     * A null payload class lets any payload through the type check.
     */
    @Override
    public Class getPayloadClassType() {
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class, ProposalState.class);
    }
}
