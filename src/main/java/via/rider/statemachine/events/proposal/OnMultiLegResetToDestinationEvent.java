/*
 * Event by which the multi-leg screen resets to the destination, carrying a Boolean, declared for
 * MultilegProposalState alone.
 */
package via.rider.statemachine.events.proposal;

import java.util.Collections;
import java.util.List;

import via.rider.statemachine.states.proposal.MultilegProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * The multi-leg screen resets to the destination.
 */
public class OnMultiLegResetToDestinationEvent extends Event<Boolean> {

    @Override
    public Class getPayloadClassType() {
        return Boolean.class;
    }

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        // The immutable one-element list means no other state class is declared for this event.
        return Collections.singletonList(MultilegProposalState.class);
    }
}
