/*
 * Declares an event with a Throwable payload whose single supported current state is
 * ProposalState.
 */
package via.rider.statemachine.events.proposal.error;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * Getting proposals failed: the ride was refused.
 */
public class GetProposalRideRefusedErrorEvent extends Event<Throwable> {

    @Override
    public Class getPayloadClassType() {
        // Nothing ties this raw Class to the Throwable type argument, so both must be changed
        // together.
        return Throwable.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // Collections.singletonList makes a fixed, unmodifiable one-state list.
        return Collections.singletonList(ProposalState.class);
    }
}
