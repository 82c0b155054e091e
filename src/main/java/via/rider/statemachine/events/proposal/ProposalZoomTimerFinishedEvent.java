/*
 * Defines a payload-free state machine event whose only supported current state is ProposalState,
 * so both overrides return constant values.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.ProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The proposal zoom timer has finished.
 */
public class ProposalZoomTimerFinishedEvent extends Event {


    @Override
    public Class getPayloadClassType() {
        // Null payload class, matching the raw Event superclass.
        return null;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Collections.singletonList(ProposalState.class);
    }
}
