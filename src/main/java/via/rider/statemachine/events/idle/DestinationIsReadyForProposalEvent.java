package via.rider.statemachine.events.idle;

import java.util.Arrays;
import java.util.List;

import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Origin and destination are set and proposals may be requested; the payload is the core payload.
 */
public class DestinationIsReadyForProposalEvent extends Event<CorePayload> {

    @Override
    public Class getPayloadClassType() {
        return CorePayload.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(IdleState.class, ProposalState.class);
    }
}
