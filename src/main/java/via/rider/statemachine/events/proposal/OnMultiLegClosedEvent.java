/*
 * Declares a payload-less event for closing the multileg proposal, supported in the multileg
 * proposal state.
 */
package via.rider.statemachine.events.proposal;

import java.util.Arrays;
import java.util.List;


import via.rider.statemachine.states.proposal.MultilegProposalState;
import via.statemachine.Event;
import via.statemachine.State;

/**
 * An event raised when the multileg proposal is closed.
 */
public class OnMultiLegClosedEvent extends Event {

    @Override
    public List<Class<? extends State>> getSupportedCurrentStates() {
        return Arrays.asList(MultilegProposalState.class);
    }

    @Override
    public Class getPayloadClassType() {
        // No payload class is declared; the event carries only the signal itself.
        return null;
    }
}
